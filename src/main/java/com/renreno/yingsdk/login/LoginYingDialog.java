/*
 * Shows a full-screen translucent dialog for account-and-password sign-in, looking up its layout,
 * views and tip strings by resource name at runtime. onCreate routes every button to one shared
 * click listener and keeps userID_text and password_text in step with the two edit fields through
 * text watchers. A login click re-checks both fields against regular expressions, then runs
 * networkTask on a new thread. networkTask sends a signed POST built by LoginRequest, parses the
 * JSON reply, stores the user id, token, login type and typed credentials in YingSP, and reports
 * the outcome through YingSDK.Message. refresh reads the edit fields, so it works only after
 * onCreate has found them.
 */
package com.renreno.yingsdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.renreno.yingsdk.SdkConstant;
import com.renreno.yingsdk.YingSDK;
import com.renreno.yingsdk.net.HttpUtil;
import com.renreno.yingsdk.util.LogUtil;
import com.renreno.yingsdk.util.SignUtils;
import com.renreno.yingsdk.util.sharepre.YingSP;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号登录dialog界面类
 *
 */
public class LoginYingDialog extends Dialog{

    /**
     * Tag passed to both LogUtil and Log for this dialog's messages.
     */
    public static String TAG = "LoginYingDialog";
    Context context;
    Button button_close;
    Button btn_login;
    Button btn_clear;//清除账号
    ImageView btn_passVisible;//清空密码
    Button btn_registered;//注册账号



    Button button_facebook;//Facebook
    Button button_google;//google 登录
    Button button_guest;//游客登录
    Button account_manager;//账户管理
    String userID_text="";
    String password_text="";
    EditText edit_userID;
    EditText edit_password;

    /**
     * Both flags are written by the focus listeners and again by every click, so the click
     * handler's values are the ones that decide login.
     */
    boolean isAccTrue=false;//账号输入时格式正确
    boolean isPswdTrue=false;//密码输入时格式正确

    public LoginYingDialog(Context context) {
        //可以使用Theme_Translucent_NoTitleBar来设置Title和修饰
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context=context;
        int layout_id =
                context.getResources().getIdentifier(
                        "yingsdk_game_login_ying_dialog",
                        "layout", context.getPackageName());

        // getIdentifier returns 0 when no layout of that name exists in the package, and then no
        // content view is set.
        if (0 != layout_id) {
            View view = View.inflate(context,
                    layout_id, null);
            this.setContentView(view);
        }


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // ------------------------账号管理------------------------
        account_manager = (Button) findViewById("yingsdk_dialog_ying_btn_accountmanager");
        // Every button shares clickListener, which tells them apart by comparing the clicked view
        // with these fields.
        account_manager.setOnClickListener(clickListener);
        // -----------------关闭按钮----------------------------
        button_close = (Button) findViewById("yingsdk_dialog_ying_btn_close");
        button_close.setVisibility(View.VISIBLE);
        button_close.setOnClickListener(clickListener);
        // ----------------------清除账户按钮--------------------
        btn_clear = (Button) findViewById("yingsdk_login_btn_clear");
        btn_clear.setOnClickListener(clickListener);
        //------------------------登录-----------------------
        btn_login = (Button) findViewById("yingsdk_dialog_ying_btn_login");
        btn_login.setOnClickListener(clickListener);
        //------------------------清空密码-----------------
        btn_passVisible = (ImageView)findViewById("yingsdk_login_btn_passVisible");
        btn_passVisible.setOnClickListener(clickListener);
        //----------------------注册按钮--------------------------------
        btn_registered = (Button) findViewById("yingsdk_dialog_ying_btn_registered");
        btn_registered.setOnClickListener(clickListener);
        //-----------------------facebook按钮------------------------------
        button_facebook = (Button) findViewById("yingsdk_login_btn_facebook");
        button_facebook.setOnClickListener(clickListener);
        //----------------------游客模式---------------------------------------
        button_guest = (Button) findViewById("yingsdk_login_btn_guest");
        button_guest.setOnClickListener(clickListener);
		//----------------------google 帐号-------------------------
        button_google=(Button) findViewById("yingsdk_login_btn_googlelogin");
        button_google.setOnClickListener(clickListener);

        edit_userID = (EditText)findViewById("yingsdk_login_registered_edit_userid");
        // 添加TextChangedListener监听TextView内容改变事件
        edit_userID.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the field on every edit, including setText calls from refresh and the
                // clear buttons, so userID_text never lags the visible text.
                userID_text = s.toString();
            }
        });
        edit_userID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // Checks only when focus leaves and the field is non-empty; an empty field shows
                // no toast and leaves isAccTrue as it was.
                if (!hasFocus){
                    if(userID_text != null && userID_text.length() > 0){

                        // This focus check uses the email pattern, while the click handler
                        // re-checks with the user-id pattern, and only the click result gates
                        // login.
                        isAccTrue = Pattern.matches(SdkConstant.Regular_email, userID_text);
                        if(!isAccTrue){
                            Toast.makeText(context, getTips("account_error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        //-------------edit_password----------------------
        edit_password = (EditText)findViewById("yingsdk_login_registered_edit_password");
        // 添加TextChangedListener监听TextView内容改变事件
        edit_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same mirroring as userID_text, so LoginRequest sends exactly what is in the
                // field.
                password_text = s.toString();

            }
        });

        edit_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    if (password_text != null && password_text.length() > 0) {
                        // A bad password format shows a toast here but does not block typing;
                        // login is blocked later in onClick.
                        isPswdTrue = Pattern.matches(SdkConstant.Regular_passwd, password_text);
                        if (!isPswdTrue){
                            Toast.makeText(context, getTips("pwd_style_error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });


    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            //先获取验证结果,再判断
            isAccTrue = Pattern.matches(SdkConstant.Regular_userID, userID_text);//判断账号格式是否正确
            isPswdTrue = Pattern.matches(SdkConstant.Regular_passwd,password_text);//判断密码格式是否正确

            // 登录
            if (view == btn_login) {

                // Only one toast appears: an account error is reported before a password error, so
                // with both wrong the user sees only check_account.
                if(isAccTrue && isPswdTrue)
                {
                    // The request blocks until the server replies, so it runs off the main thread,
                    // where Android forbids network calls.
                    new Thread(networkTask).start();
                }else if(!isAccTrue)
                {
                    Toast.makeText(context, getTips("check_account"), Toast.LENGTH_SHORT).show();
                }else if(!isPswdTrue)
                {
                    Toast.makeText(context, getTips("check_pwd"), Toast.LENGTH_SHORT).show();
                }


            }
            //清空账号信息
            else if (view == btn_clear) {

                userID_text="";
                // setText fires the watcher, which writes the same empty string back into
                // userID_text.
                edit_userID.setText(userID_text);

            }
            //清空密码
            else if (view == btn_passVisible) {
                password_text ="";
                edit_password.setText(password_text);

            }

            //btn_close
            else if (view == button_close) {
                dismiss();
            }
            //btn_registered
            else if (view == btn_registered) {
                // Opens the registration dialog through the SDK's dialog manager; this dialog
                // stays open.
                YingSDK.getInstance().getDialogManager().registeredDialog_show();
            }
            //facebook 登录
            else if (view == button_facebook) {

                FaceBookLogin.getInstance(context).login(YingSDK.getInstance().callbackManager,false);

            }
			//Google Login 
			else if (view == button_google) {

				GoogleLogin.getInstance(context).login(false);

			}
            //游客登录
            else if (view == button_guest) {

                GuestLogin.getInstance(context).login(false);

            }
            else if(view==account_manager)
            {
                YingSDK.getInstance().getDialogManager().AccountManagerDialog_show();

            }
        }
    };

    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // LoginRequest returns an empty string when the POST throws; new JSONObject("") then
            // throws JSONException, so the catch reports failure with msg still null.
            String loginResultStr = LoginRequest();

            LogUtil.d(TAG, "networkTask: "+loginResultStr );
            String msg=null;
            LogUtil.d(TAG, "注册服务器返回数据 str=" + loginResultStr);
            if (loginResultStr.length() >= 0) {
                try {

                    JSONObject result = new JSONObject(loginResultStr);
                    // getInt throws JSONException if code is missing or not numeric, which also
                    // ends in the failure report.
                    int code = result.getInt("code");
                    // Only code 1 counts as success; any other code reports failure with the
                    // server's msg, or null when it has none.
                    if (result != null && code == 1) {

                        msg = result.getString("msg");
                        JSONObject data = result.getJSONObject("data");
                        String userID = data.getString("userId");
                        String token = data.getString("token");

                        Log.d(TAG, "msg=" + msg);
                        Log.d(TAG, "userID=" + userID);
                        YingSP.saveUserID(userID);
                        YingSP.saveToken(token);
                        // The stored login type "4" differs from the type 2 that LoginRequest
                        // sends; "4" is also what Message receives on success.
                        YingSP.saveLoginType("4");//登录方式 账号密码登录
                        //登录成功后  保存sp数据
                        YingSP.savaAccount(userID_text);
                        YingSP.savaPassword(password_text);

                        // The first argument is 1 on success and 0 in both failure branches; the
                        // last four carry user id, token, message and login type.
                        YingSDK.getInstance().Message(1, userID, token, msg, "4", false);

                    } else {

                        YingSDK.getInstance().Message(0, "", "", result.optString("msg", null), "", false);
                    }

                } catch (JSONException e) {

                    YingSDK.getInstance().Message(0, "", "", msg, "", false);
                    e.printStackTrace();
                }


            }

        }
    };

    /*
    登陆
    * */
    private String LoginRequest() {
        String loginresp = "";


        // The app id comes from the "APID" preferences; if it was never stored, an empty string is
        // sent.
        SharedPreferences appidPref = context.getSharedPreferences("APID",Context.MODE_PRIVATE);
        String appid=appidPref.getString("appid", "");

        final HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", userID_text);// 用户名
        map.put("password", password_text);// 密码

        map.put("imei", YingSP.getImei());// 手机序列号
        map.put("app_id", appid);

        // The request always sends type 2, whatever the user typed.
        int logintype = 2;
        map.put("type", logintype + "");// 登录类型
        // Millisecond timestamp, for example 1700000000000, sent as a decimal string and included
        // in the signature.
        map.put("timestamp", System.currentTimeMillis() + ""); // 时间戳
        // The signature is computed over all other parameters before sign itself is added, so sign
        // is never part of its own input.
        String sign = SignUtils.getMd5Sign(context, map);//签名参数
        map.put("sign", sign);// 签名
        final String url = SdkConstant.OverSea_Login;
        LogUtil.d(TAG, "url=" + url);

        try {
            // Any exception from the POST is only printed, and the method returns the initial
            // empty string.
            loginresp = HttpUtil.postRequset(url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return loginresp;
    }

    /**
     * Fields are cleared first so that, when nothing is saved, both end empty instead of keeping
     * text from the last session.
     */
    public void refresh()
    {
        //恢复已保存的账号、密码
        userID_text="";
        password_text="";
        edit_userID.setText(userID_text);
        edit_password.setText(password_text);

        String account = YingSP.getAccount();
        String password = YingSP.getPassword();
        if (!TextUtils.isEmpty(account)) {
            // setText fires the watchers, so userID_text and password_text take the trimmed saved
            // values without being assigned here.
            edit_userID.setText(account.trim());
        }
        if (!TextUtils.isEmpty(password)) {
            edit_password.setText(password.trim());
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // android虚拟返回键监听

        if (keyCode == KeyEvent.KEYCODE_BACK) {//KEYCODE_BACK=4


            // The back key closes the dialog; returning false leaves the event to the default
            // handling.
            this.dismiss();
        }
        return false;
    }

    /**
     * Looks up a string resource by name in the app package; if no such name exists the id is 0
     * and getString throws Resources.NotFoundException.
     */
    public String getTips(String key) {
        int confirm_id = context.getResources()
                .getIdentifier(
                        key,
                        "string", context.getPackageName());
        return context.getResources().getString(confirm_id);
    }


    /**
     * Overload that resolves a view id by its resource name in the dialog context's package and
     * delegates to Dialog.findViewById; an unknown name resolves to 0.
     */
    public View findViewById(String id) {
        return super.findViewById(getContext().getResources().getIdentifier(
                id, "id", getContext().getPackageName()));

    }
}
