/*
 * Shows a full-screen translucent dialog with the saved account and logs that account in
 * automatically after a delay, unless the user switches accounts. refresh sets the name and
 * schedules delay_operation. When the delay ends, the dialog is dismissed and, if the change
 * button was not pressed, networkTask posts the stored user id and token to SdkConstant.Login_URL
 * on a worker thread. A ret of 0 saves the returned account through JsonListUtil and reports
 * success through YingSDK Message. Other ret values are sent to pHandler, which shows a toast on
 * the thread that built the dialog. Pressing change sets isSwtich, clears stored data and calls
 * YingSDK logout.
 */
package com.renreno.yingsdk.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renreno.yingsdk.SdkConstant;
import com.renreno.yingsdk.YingSDK;
import com.renreno.yingsdk.net.HttpUtil;
import com.renreno.yingsdk.util.JsonListUtil;
import com.renreno.yingsdk.util.LogUtil;
import com.renreno.yingsdk.util.PhoneUtils;
import com.renreno.yingsdk.util.SignUtils;
import com.renreno.yingsdk.util.sharepre.SPUtils;
import com.renreno.yingsdk.util.sharepre.YingSP;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class LoginChoseDialog extends Dialog {

    public static String TAG = "LoginChoseDialog";

    Context context;
    View view;

    /**
     * Set by the change button, read when the delayed task fires, and reset by refresh; while
     * true, the automatic login is skipped.
     */
    boolean isSwtich = false;


    Button btn_change;
    TextView yingsdk_login_textview_accountname;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Setting the flag here stops the pending delayed task from starting a login, as long
            // as the delay has not yet run out.
            if (v == btn_change) {
                LoginChoseDialog.this.dismiss();
                isSwtich = true;
                SPUtils spUtils = SPUtils.getInstance();
                // Stored data is cleared before getPhoneBaseInfo and logout run.
                spUtils.clearData();
                PhoneUtils.getPhoneBaseInfo(context);

                YingSDK.getInstance().logout();
            }

        }
    };

    /**
     * Runs on the first show, so the views used by refresh exist only after the dialog has been
     * shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
        // Uses the name-based findViewById overload below.
        yingsdk_login_textview_accountname = (TextView) findViewById("yingsdk_login_textview_accountname");
        btn_change = (Button) findViewById("yingsdk_dialog_ying_btn_changetype");
        btn_change.setOnClickListener(clickListener);
    }

    /**
     * Call only after the dialog has been shown, because the text view is looked up in onCreate.
     * Each call posts its own 3000 ms task, so two calls start two logins.
     */
    public void refresh() {
        isSwtich = false;
        // A null user id is shown as "usernull".
        yingsdk_login_textview_accountname.setText("user" + YingSP.getUserId());
        delay_operation(3000);
    }

    /**
     * new Handler() binds to the calling thread's looper, so the caller must run on a thread with
     * a looper, and the task runs there.
     */
    public void delay_operation(long time) {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //执行的方法体
                LoginChoseDialog.this.dismiss();
                // Read only when the task fires, so a press of change at any point during the
                // delay cancels the login.
                if (!isSwtich) {
                    Thread networkThread = new Thread(networkTask);
                    networkThread.start();
                }
            }
        }, time);//延缓操作
    }


    @SuppressLint("Override")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽所有按键，包括返回键
        return false;
    }


    /**
     * The translucent no-title theme makes the dialog cover the screen; the layout is looked up by
     * name in the host package.
     */
    public LoginChoseDialog(Context context) {

        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        int mLayoutId;

        mLayoutId = context.getResources().getIdentifier("yingsdk_game_login_chose_dialog", "layout", context.getPackageName());
        if (mLayoutId != 0) {
            view = View.inflate(context, mLayoutId, null);
            setContentView(view);
        }

    }

    /**
     * Resolves the view id from its resource name in the host package at run time.
     */
    public View findViewById(String name) {
        int id = getContext().getResources().getIdentifier(name, "id", getContext().getPackageName());
        return super.findViewById(id);
    }

    /**
     * Shows the dialog at the top of the window with a transparent background and the animations
     * from the "yingsdk_style" style.
     */
    public void onshow() {
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.TOP);

        int id = context.getResources().getIdentifier("yingsdk_style", "style", context.getPackageName());
        window.setWindowAnimations(id);

        show();
    }

    /**
     * Handles only what == 0 messages that carry a bundle; it maps ret to a toast text, and any
     * code it does not list gets the generic text.
     */
    private Handler pHandler = new Handler() {//接受网络返回的数据线程

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                Bundle bundle = msg.getData();
                if (msg.what == 0 && bundle != null) {

                    int ret = bundle.getInt("ret");

                    if (ret == 111) {
                        Toast.makeText(context,
                                "登录失败，用户名或密码错误", Toast.LENGTH_SHORT).show();
                    } else if (ret == 112) {
                        Toast.makeText(context,
                                "登录失败，过期请使用账号密码重新登录", Toast.LENGTH_SHORT).show();

                        // Code 112 also reopens the main login dialog through the dialog manager.
                        YingSDK.getInstance().getDialogManager().loginDialog_show();
                    } else if (ret == 114) {
                        Toast.makeText(context,
                                "登录失败，手机号不存在", Toast.LENGTH_SHORT).show();
                    } else if (ret == 116) {
                        Toast.makeText(context,
                                "登录失败，稍后再登录", Toast.LENGTH_SHORT).show();
                    } else if (ret == 117) {
                        Toast.makeText(context,
                                "登录失败，帐号非法不符合规则", Toast.LENGTH_SHORT).show();
                    } else if (ret == 118) {
                        Toast.makeText(context,
                                "登录失败，签名错误", Toast.LENGTH_SHORT).show();
                    } else if (ret == 120) {
                        Toast.makeText(context,
                                "登录失败，帐号不存在", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context,
                                "登录失败，请检查账号密码", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Logs in with the stored account; ret 0 saves it and reports success, and any other ret
     * becomes a toast through pHandler.
     */
    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            //在这里进行 http request.网络请求相关操作
            String str = LoginRequest();
            LogUtil.d(TAG, "networkTask: " + str);
            // An empty reply from a failed request ends here with no callback and no toast, as
            // does a JSONException.
            if (str != null && str.length() > 0) {
                try {

                    JSONObject json = new JSONObject(str);
                    // ret and accountType arrive as strings and are parsed to int.
                    int ret = Integer.parseInt(json.getString("ret"));
                    String msg = json.getString("msg");

                    //=========================================================
                    if (ret == 0) {
                        String token = json.getString("token");
                        int accountType = Integer.parseInt(json.getString("accountType"));
                        String userID = json.getString("userID");
                        // The value is dropped, but getString throws when yingID is missing, so
                        // such a reply ends in the catch with no callback.
                        json.getString("yingID");
                        JsonListUtil.saveUserID_Data(context, userID, token, accountType, null);

                        LoginChoseDialog.this.dismiss();

                        // The login type is read from storage, and the binding flag is always
                        // false here.
                        YingSDK.getInstance().Message(1, userID, token, msg,
                                YingSP.getLoginType(), false);
                        return;//结束
                    }

                    //=========================================================
                    else {
                        // Toasts must be shown on a looper thread, so only the code is passed to
                        // pHandler.
                        Message msg1 = new Message();
                        msg1.what = 0;
                        Bundle bundle = new Bundle();
                        bundle.putInt("ret", ret);
                        msg1.setData(bundle);
                        pHandler.sendMessage(msg1);
                    }
                    //=========================================================

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Sends app_id, imei, timestamp, userID and token, signed before "sign" is added; returns ""
     * if the post throws.
     */
    private String LoginRequest() {
        String res = "";
        SharedPreferences sharedPreferences = context.getSharedPreferences("APID",
                Context.MODE_PRIVATE);
        String app_id = sharedPreferences.getString("appid", "");

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("app_id", app_id);
        hashMap.put("imei", YingSP.getImei());
        hashMap.put("timestamp", System.currentTimeMillis() + "");
        hashMap.put("userID", YingSP.getUserId());
        hashMap.put("token", YingSP.getToken());
        String sign = SignUtils.getMd5Sign(context, hashMap);
        hashMap.put("sign", sign);

        String url = SdkConstant.Login_URL;
        LogUtil.d(TAG, "url=" + url);
        try {
            res = HttpUtil.postRequset(url, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
