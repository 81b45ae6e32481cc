/*
 * Adapter between the game and the U8 SDK: it turns JSON messages into U8 data objects, runs login
 * and logout on the UI thread, and forwards each lifecycle event to U8SDK. onCreate stores the
 * activity, reads the channel id into pid, starts the SDK and installs the listener that reports
 * back through AppActivity callbacks. Login results go out as a string built by SDKTools from a
 * map: result 0 on authentication, result 1 for code 5.
 */
package org.cocos2dx.javascript.Middleware;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.u8.sdk.IU8SDKListener;
import com.u8.sdk.InitResult;
import com.u8.sdk.PayParams;
import com.u8.sdk.PayResult;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.verify.UToken;

import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

class SDKProxy {
    private static SDKProxy instance = null;
    /**
     * Set only in onCreate; logout and the exit dialog depend on it.
     */
    protected   Activity mActivity = null;
    /**
     * Channel id read in onCreate; it stays 0 before that.
     */
    private int pid = 0;

    public static SDKProxy getInstance(){
        if(instance==null){
            instance = new SDKProxy();
        }
        return instance;
    }

    /**
     * Texts come from string resources found by name through AppActivity.getStringId. Confirm
     * finishes the stored activity; the other button just lets the dialog close.
     */
    private void showExitGameDialog() {

        AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
        b.setMessage(mActivity.getResources().getString( AppActivity.getStringId(mActivity, "exitDialog1")));
        b.setTitle(mActivity.getResources().getString(AppActivity.getStringId(mActivity, "exitDialog2")));

        // 退出
        b.setPositiveButton(mActivity.getResources().getString(AppActivity.getStringId(mActivity, "exitDialog3")),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.finish();
            }
        });

        // 继续游戏
        b.setNegativeButton(mActivity.getResources().getString(AppActivity.getStringId(mActivity, "exitDialog4")),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        b.create().show();

    }



    public void exitGame() {
        Log.i("1", "exitGame: ");
        // Uses the SDK's own exit flow when the current channel supports it; otherwise it shows
        // the local confirm dialog.
        if(U8User.getInstance().isSupport("exit")){
            U8User.getInstance().exit();
        }
        else {
            showExitGameDialog();
        }

    }
    public String getPid(){
        // Turned into text, e.g. channel 7 gives "7"; before onCreate it gives "0".
        return this.pid+"";
    }
    public void  logout(){
        Log.i("1", "logout: ");
        // When the channel has no logout, the game is told at once through the same callback the
        // listener uses for an SDK logout.
        if(U8User.getInstance().isSupport("logout")){
            Runnable run=new Runnable() {
                @Override
                public void run() {
                    U8User.getInstance().logout();
                }
            };
            // The SDK logout runs on the UI thread of the activity stored in onCreate.
            mActivity.runOnUiThread(run);
        }
        else {
            AppActivity.logoutCallback();
        }

    }
    public void  onlogin(Activity activity){
        Log.i("1", "onlogin: ");
        Runnable run=new Runnable() {
            @Override
            public void run() {
                U8User.getInstance().login();
            }
        };
        // Uses the activity passed in rather than the stored one, so login runs on whichever
        // activity the caller hands over.
        activity.runOnUiThread(run);
    }

    /**
     * Every key must be present: a missing one throws JSONException, which is only logged, and
     * since the submit is the last step nothing is sent. Non-numeric text throws
     * NumberFormatException, which this catch does not handle.
     */
    public void ReportUserData(JSONObject msg){

        UserExtraData data = new UserExtraData();

        try {

            // 数据类型
            String dataType = msg.getString("dataType");
            // Text such as "3" becomes 3. dataType, roleMoney and serverID must be int text, while
            // both time fields must parse as long.
            data.setDataType(Integer.parseInt(dataType));

            // 拥有的虚拟币
            String roleMoney = msg.getString("roleMoney");
            data.setMoneyNum(Integer.parseInt(roleMoney));

            // 服id
            String serverID = msg.getString("serverID");
            data.setServerID(Integer.parseInt(serverID));

            // 角色id
            String roleID = msg.getString("roleID");
            data.setRoleID(roleID);

            // 角色名字
            String roleName = msg.getString("roleName");
            data.setRoleName(roleName);

            // 角色等级
            String roleLevel = msg.getString("roleLevel");
            data.setRoleLevel(roleLevel);

            // 服务器名字
            String serverName = msg.getString("serverName");
            data.setServerName(serverName);

            // 角色创建时间
            String roleCreateTime = msg.getString("roleCreateTime");
            data.setRoleCreateTime(Long.parseLong(roleCreateTime));

            // 角色升级时间
            String roleLevelUpTime = msg.getString("roleLevelUpTime");
            data.setRoleLevelUpTime(Long.parseLong(roleLevelUpTime));
            U8User.getInstance().submitExtraData(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Reads all twelve fields before building anything, so any missing key stops the payment
     * before U8Pay is called. Its keys differ from ReportUserData's, e.g. ser_id, roleId and
     * server_name.
     */
    public  void  pay(JSONObject msg){

        PayParams p = new PayParams();


        // buy_num, price and roleLevel arrive as strings and are parsed to int, e.g. "600" becomes
        // 600; non-numeric text throws NumberFormatException, which this catch does not handle.
        try {
            // 订单号
            String order = msg.getString("order");

            // 回调透传参数
            String extension = msg.getString("extension");

            // 购买道具的数量
            int buy_num = Integer.parseInt(msg.getString("buy_num"));

            // 购买道具的价格
            int price = Integer.parseInt(msg.getString("price"));

            // 服id
            String ser_id = msg.getString("ser_id");

            //  购买道具的iD
            String product_id = msg.getString("product_id");

            // 商品名字
            String product_name = msg.getString("product_name");

            //  商品描述
            String product_desc = msg.getString("product_desc");

            // 角色名字
            String roleName = msg.getString("roleName");

            // 角色id
            String roleId = msg.getString("roleId");

            // 角色等级
            int roleLevel = Integer.parseInt(msg.getString("roleLevel"));

            // 服名字
            String server_name = msg.getString("server_name");


            Log.i("1", "AppPay order:" + order);
            Log.i("1", "AppPay extension:" + extension);
            Log.i("1", "AppPay buy_num:" + buy_num);
            Log.i("1", "AppPay price:" + price);
            Log.i("1", "AppPay ser_id:" + ser_id);
            Log.i("1", "AppPay product_id:" + product_id);
            Log.i("1", "AppPay product_name:" + product_name);
            Log.i("1", "AppPay product_desc:" + product_desc);
            Log.i("1", "AppPay roleName:" + roleName);
            Log.i("1", "AppPay roleId:" + roleId);
            Log.i("1", "AppPay roleLevel:" + roleLevel);
            Log.i("1", "AppPay server_name:" + server_name);



            // 以下是参数说明
            p.setOrderID(order); // 订单号
            p.setExtension(extension);  // 回调透传参数
            p.setBuyNum(buy_num); // 购买道具的数量
            p.setPrice(price); //  购买道具的价格
            p.setServerId(ser_id);  // 服id
            p.setProductId(product_id);  //购买道具的iD
            p.setProductName(product_name); //商品名字
            p.setProductDesc(product_desc); // 商品描述
            p.setRoleName(roleName);  //角色名字
            p.setRoleId(roleId);     //角色id
            p.setRoleLevel(roleLevel); //角色等级
            p.setServerName(server_name);  //服名字

            // Reached only when every key has been read and parsed.
            U8Pay.getInstance().pay(p);

        } catch (JSONException e) {
            e.printStackTrace();
        }




    }

    protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
        U8SDK.getInstance().onActivityResult(requestCode, resultCode, data);

        Log.i("1", "onActivityResult: ");
    }

    /**
     * Stores the activity and channel id first, then starts the SDK and forwards onCreate, and
     * finally attaches the listener.
     */
    protected  void onCreate(Activity activity) {

        Log.i("1", "onCreate: ");
        this.mActivity = activity;
        this.pid = U8SDK.getInstance().getCurrChannel();
        U8SDK.getInstance().init(activity);
        U8SDK.getInstance().onCreate();
        U8SDK.getInstance().setSDKListener(new IU8SDKListener() {
            @Override
            public void onSwitchAccount(String s) { }
            @Override
            public void onAuthResult(UToken uToken) {
                // result参数0为登陆成功
                Map<String, String> userInfo = new HashMap<String, String>();
                // The map holds result 0, the channel id as pid, the user id as openId, the token
                // with a "token=" prefix, and the user name; SDKTools turns it into the string
                // handed to LoginCallback.
                userInfo.put("result","0");
                userInfo.put("pid",""+ pid);
                userInfo.put("openId",String.valueOf(uToken.getUserID()));
                userInfo.put("token","token="+uToken.getToken());
                userInfo.put("UserName",uToken.getUsername());
                String result = SDKTools.getInstance().ToString(userInfo);
                AppActivity.LoginCallback(result);
            }

            @Override
            public void onInitResult(InitResult initResult) { }

            @Override
            public void onLoginResult(String s) { }

            @Override
            public void onLogout() {
                // An SDK-side logout reaches the game through the same callback used when the
                // channel has no logout.
                AppActivity.logoutCallback();
            }

            @Override
            public void onPayResult(PayResult payResult) { }

            @Override
            public void onResult(int code, String s) {
                //请查阅SDK接入手册，不同渠道code会有不同含义。
                Log.i("1", "onResult: "+code);
                // Only code 5 is acted on: it sends a map holding just result 1 through the login
                // callback. Any other code is only logged.
                if(code == 5) {
                    Map<String, String> userInfo = new HashMap<String, String>();
                    userInfo.put("result","1");

                    String result = SDKTools.getInstance().ToString(userInfo);
                    AppActivity.LoginCallback(result);
                }

            }

            @Override
            public void onSwitchAccount() { }

        });

    }
    /**
     * Like the other lifecycle methods below, this forwards to U8SDK and then logs.
     */
    protected  void onDestroy() {
        U8SDK.getInstance().onDestroy();
        Log.i("1", "onDestroy: ");

    }
    protected  void onNewIntent(Intent intent) {
        U8SDK.getInstance().onNewIntent(intent);
        Log.i("1", "onNewIntent: ");

    }
    protected  void onPause() {
        U8SDK.getInstance().onPause();
        Log.i("1", "onPause: ");

    }
    protected  void onRestart() {
        U8SDK.getInstance().onRestart();
        Log.i("1", "onRestart: ");

    }
    protected  void onResume() {
        U8SDK.getInstance().onResume();
        Log.i("1", "onResume: ");

    }
    protected  void onStart() {
        U8SDK.getInstance().onStart();
        Log.i("1", "onStart: ");

    }
    protected  void onStop() {
        U8SDK.getInstance().onStop();
        Log.i("1", "onStop: ");

    }


}
