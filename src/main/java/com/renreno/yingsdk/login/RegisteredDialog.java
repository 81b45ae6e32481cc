/*
 * Shows a registration dialog that collects an email-style account, a password and an emailed
 * verification code, then registers the account over HTTP. Text watchers copy each field into
 * string fields, and the click and focus handlers read those strings to set the shared validity
 * flags. Asking for a code starts a 60-second countdown on the code button and a worker thread
 * that posts the request. Registering starts another worker thread, which saves the returned user
 * id and token through YingSP and passes every outcome to YingSDK.Message. Views and strings are
 * found by resource name at run time.
 */
package com.renreno.yingsdk.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renreno.yingsdk.SdkConstant;
import com.renreno.yingsdk.YingSDK;
import com.renreno.yingsdk.net.HttpUtil;
import com.renreno.yingsdk.util.LogUtil;
import com.renreno.yingsdk.util.SignUtils;
import com.renreno.yingsdk.util.sharepre.YingSP;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteredDialog extends Dialog {

    public static String TAG = "RegisteredDialog";
    Context context;
    EditText edit_userID, edit_password ,edit_verifycode;
    Button btn_clear, btn_registered,button_close, back_login, yanzheng_code,account_manager;
    ImageView btn_passVisible;
    TextView agreementText;
    CheckBox checkBox;

    /**
     * Copies of the field text kept by the watchers in onCreate, so the click handler and worker
     * threads read these strings, not the views.
     */
    String userID_text = "";
    String password_text = "";
    /**
     * Starts null until the code field is first edited; TextUtils.isEmpty treats null and ""
     * alike, so register stops either way.
     */
    String verifycode_text;

    /**
     * Starts true, so agreement counts as given until the box is unchecked; only the checkbox
     * listener changes it.
     */
    boolean  isAgreement = true;  //检查协议同意与不同意
    /**
     * Shared by the click handler, ToAttainVerify and the focus listener, each of which overwrites
     * it with its own regex result.
     */
    boolean isAccTrue = false;    //检查协议账号是否合法
    boolean isPswdTrue = false;   //检查密码是否合法

    public RegisteredDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        // Looks the layout up by name; if getIdentifier finds none it returns 0 and no content
        // view is set, though onCreate still expects the layout's ids.
        int resId = context.getResources().getIdentifier("yingsdk_game_login_registered_dialog", "layout", context.getPackageName());
        if (resId != 0) {
            View view = View.inflate(context, resId, null);
            setContentView(view);
        }

    }

    /**
     * One listener serves every button and tells them apart by comparing the clicked view with the
     * stored fields.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Pattern pattern;
            Matcher matcher;

            // Both flags are recomputed from the current text on every click, whichever view was
            // clicked, so the register branch never depends on a stale focus-change result.
            pattern = Pattern.compile(SdkConstant.Regular_userID);// 编译正则表达式
            matcher = pattern.matcher(userID_text);// 指定要匹配的字符串
            isAccTrue = matcher.matches();//此处为再次匹配

            pattern = Pattern.compile(SdkConstant.Regular_passwd);
            matcher = pattern.matcher(password_text);
            isPswdTrue = matcher.matches();

            boolean isVerifyCodeEmpty = TextUtils.isEmpty(verifycode_text);

            // Checks run in order: a non-empty code first, then agreement, then account and
            // password; only when all pass does registration start, on a new thread.
            if (v == btn_registered) {         //注册

                if(isVerifyCodeEmpty){
                    Log.d(TAG, "请输入验证码");
                    Toast.makeText(context, languageTips("yingsdk_input_yanzhengcode"), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(isAgreement){
                    if(isAccTrue && isPswdTrue ){
                        new Thread(networkTask).start();
                    }else {
                        Toast.makeText(context, languageTips("yingsdk_check_account_pwd"), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(context, languageTips("yingsdk_agree_tips"), Toast.LENGTH_SHORT).show();
                }

            } else if(v == btn_clear) {    //清除信息
                // setText also fires the field's watcher, which sets userID_text to the same empty
                // string.
                userID_text = "";
                edit_userID.setText(userID_text);
            }else if(v == btn_passVisible) {
                // The password-visibility view empties the password field here rather than
                // toggling visibility.
                password_text = "";
                edit_password.setText(password_text);
            } else if (v == button_close) {

                dismiss();
            } else if (v == back_login) {    //返回登录界面
                // Hands control back to the dialog manager so this dialog closes before the login
                // dialog opens.
                YingSDK.getInstance().getDialogManager().registeredDialog_dismiss();
                YingSDK.getInstance().getDialogManager().loginYingDialog_show();
            } else if (v == yanzheng_code) {  //发送邮箱验证到邮箱
               ToAttainVerify();
            }else if(v == account_manager){

                YingSDK.getInstance().getDialogManager().AccountManagerDialog_show();
            }
        }
    };

    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            JSONObject json;
            // Runs on the thread started by the register click, so the HTTP call blocks only this
            // thread.
            String responseStr = registerRequest();
            String msg = null;
            LogUtil.d(TAG, "注册服务器返回数据 str="+responseStr);
            if (responseStr.length() >= 0) {

                try {
                    // If the request failed, responseStr is "", the JSONObject constructor throws
                    // and the catch reports code 0 with a null message.
                    json = new JSONObject(responseStr);
                    int code = json.getInt("code");
                    // On other codes the server's msg, when there is one, goes to Message.
                    if (json != null && code == 1) {
                        // getString and getJSONObject throw when a key is missing; a missing msg
                        // reaches the catch with msg still null, a missing data or userId reaches
                        // it with the server's msg, and in both cases nothing is saved.
                        msg = json.getString("msg");
                        JSONObject data = json.getJSONObject("data");
                        String userID = data.getString("userId");
                        String token = data.getString("token");
                        Log.d(TAG, "msg=" + msg);
                        Log.d(TAG, "userID=" + userID);
                        YingSP.saveUserID(userID);
                        YingSP.saveToken(token);
                        // Login type "4" is saved with the user id and token and passed to
                        // Message, so later code can tell how this session was created.
                        YingSP.saveLoginType("4");
                        YingSDK.getInstance().Message(1,userID,token,msg,"4",false);
                    } else if (json != null && code == 5) {
                        YingSDK.getInstance().Message(5,"","",json.optString("msg", null),"",false);
                    } else {
                        YingSDK.getInstance().Message(0,"","",json.optString("msg", null),"",false);
                    }

                } catch (JSONException e) {
                    YingSDK.getInstance().Message(0,"","",msg,"",false);
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Reports only success: the toast appears when code is 1 and msg is exactly "Success"; any
     * other reply, an empty response or bad JSON is printed or ignored without telling the user.
     */
    Runnable attainEmainTask = new Runnable() {

        @Override
        public void run() {
            JSONObject json;
            String responseStr = attainEmainRequest();

            LogUtil.d(TAG, "获取验证码服务器返回数据 str=" + responseStr);

            if (responseStr.length() >= 0) {

                try {
                    json = new JSONObject(responseStr);
                    int code = json.getInt("code");
                    if (json != null && code == 1) {
                        String msg = json.getString("msg");
                        if ("Success".equals(msg)) {
                            // Toasts must be shown from the main thread
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, languageTips("yingsdk_new_pwd_send_mail"), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Builds and posts the request for a registration code to the address typed as the account,
     * and returns the raw body or "" if the post throws.
     */
    private String attainEmainRequest(){
        String responseStr = "";
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("username", userID_text);
        SharedPreferences sp = context.getSharedPreferences("APID",
                Context.MODE_PRIVATE);
        // appid comes from the "APID" preferences file; if none was saved it is sent as an empty
        // string.
        String appid = sp.getString("appid", "");
        hashMap.put("app_id", ""+appid);
        hashMap.put("timestamp", "" + System.currentTimeMillis());
        // The signature covers username, app_id and timestamp only, since sign is added to the map
        // after getMd5Sign reads it.
        String sign = SignUtils.getMd5Sign(context, hashMap);
        hashMap.put("sign", sign);
        String url = SdkConstant.OverSea_Verify_register_code;

        try {
            responseStr = HttpUtil.postRequset(url, hashMap);
            Log.d(TAG, url);
            Log.d(TAG, "hashMap:" + hashMap);
        }  catch (Exception e) {
            e.printStackTrace();
        }

        return responseStr;
    }

    /**
     * Builds the signed registration request; it is called only after the click handler has
     * checked that the code is non-empty, so captcha is never null here.
     */
    private String registerRequest(){

        String responseStr = "";
        SharedPreferences sp = context.getSharedPreferences("APID",
                Context.MODE_PRIVATE);
        String appid = sp.getString("appid", "");
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("username", userID_text);
        hashMap.put("password", password_text);
        hashMap.put("app_id", appid);
        hashMap.put("captcha", verifycode_text);//接收邮箱验证码
        hashMap.put("imei", YingSP.getImei());
        // The timestamp is in milliseconds and, like every other field, is included in the signed
        // map before the sign is added.
        hashMap.put("timestamp", "" + System.currentTimeMillis());
        String sign = SignUtils.getMd5Sign(context, hashMap);
        hashMap.put("sign", sign);
        String url = SdkConstant.OverSea_Register;

        try {
            responseStr = HttpUtil.postRequset(url, hashMap);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return responseStr;
    }

    /**
     * Asks for a code only when the account text is non-empty and matches the email pattern;
     * otherwise it shows one of two toasts and sends nothing.
     */
    private void ToAttainVerify() {

        Pattern pattern = Pattern.compile(SdkConstant.Regular_email);// 编译正则表达式
        Matcher matcher;
        if(userID_text != null && userID_text.length()>0){
            matcher = pattern.matcher(userID_text);
            isAccTrue = matcher.matches();
            if(!isAccTrue){
                Toast.makeText(context, languageTips("yingsdk_novalid_email_address"), Toast.LENGTH_SHORT).show();
                return;
            } else {
                // The countdown starts before the request thread and does not wait for the
                // server's reply.
                countDownTimer();
                new Thread(attainEmainTask).start();
            }
        }else {
            Toast.makeText(context,languageTips("yingsdk_email_cannot_null"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts 60000 ms in 1000 ms steps; the first tick disables the button and each label shows
     * whole seconds left, so 59980 ms left displays "59".
     */
    private void countDownTimer() {
        CountDownTimer timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                yanzheng_code.setEnabled(false);
                // Runs on the main thread because the timer is created from the click handler, so
                // the button can be changed directly.
                yanzheng_code.setText(millisUntilFinished/1000 + "");
            }

            @Override
            public void onFinish() {
                // Re-enables the button and restores its label, allowing a new code request after
                // the full 60 seconds.
                yanzheng_code.setEnabled(true);
                yanzheng_code.setText(languageTips("yingsdk_register_valicode"));
            }
        };
        timer.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each lookup uses the name-based findViewById below, so a renamed id in the layout yields
        // null here.
        button_close = (Button) findViewById("yingsdk_dialog_btn_close");
        button_close.setVisibility(View.VISIBLE);
        button_close.setOnClickListener(clickListener);

        btn_clear = (Button) findViewById("yingsdk_login_btn_clear");
        btn_clear.setOnClickListener(clickListener);

        btn_passVisible = (ImageView) findViewById("yingsdk_login_btn_passVisible");
        btn_passVisible.setOnClickListener(clickListener);

        btn_registered = (Button) findViewById("yingsdk_dialog_btn_registered");
        btn_registered.setVisibility(View.VISIBLE);
        btn_registered.setOnClickListener(clickListener);

        back_login = (Button) findViewById("yingsdk_denglu_ziti");
        back_login.setOnClickListener(clickListener);

        yanzheng_code = (Button) findViewById("attian_yanzheng_code");
        yanzheng_code.setOnClickListener(clickListener);

        account_manager = (Button) findViewById("yingsdk_dialog_ying_btn_accountmanager");
        account_manager.setOnClickListener(clickListener);

        agreementText = (TextView) findViewById("yingsdk_registered_act_agreement");
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v == agreementText){
                    Intent in = new Intent();
                    in.setClassName(context, "com.renreno.yingsdk.AgreementActivity");
                    context.startActivity(in);
                }
            }
        });

        checkBox = (CheckBox) findViewById("yingsdk_registered_agreement_check_box");
        // Keeps isAgreement in step with the box; it fires only on changes, so the initial true
        // value stands until the user toggles it.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isAgreement = isChecked;
            }
        });

        // The textWatcher variable is reused for three fields; each call to addTextChangedListener
        // keeps its own watcher object, so reassigning the variable later does not affect earlier
        // fields.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                verifycode_text = s.toString();
            }
        };
        edit_verifycode = (EditText) findViewById("yingsdk_login_edit_verifycode");
        edit_verifycode.addTextChangedListener(textWatcher);

        edit_userID = (EditText) findViewById("yingsdk_login_registered_edit_userid");
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                userID_text = s.toString();
            }
        };
        edit_userID.addTextChangedListener(textWatcher);
        edit_userID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Pattern pattern;
                Matcher matcher;
                // Validates when the account field loses focus; an empty field is skipped and
                // leaves isAccTrue unchanged.
                if (!hasFocus) {
                    if (userID_text != null && userID_text.length() > 0){
                        // On blur the account is checked against the email pattern, while the
                        // register click checks it against Regular_userID.
                        pattern = Pattern.compile(SdkConstant.Regular_email);
                        matcher = pattern.matcher(userID_text);
                        isAccTrue = matcher.matches();
                        if (!isAccTrue) {
                            Toast.makeText(context, languageTips("account_error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        edit_password = (EditText) findViewById("yingsdk_login_registered_edit_password");
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                password_text = s.toString();
            }
        };
        edit_password.addTextChangedListener(textWatcher);
        edit_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Pattern pattern;
                Matcher matcher;
                // Same blur rule as the account field: empty text is skipped, otherwise isPswdTrue
                // is updated and a toast shows on mismatch.
                if (!hasFocus) {
                    if (password_text != null && password_text.length() > 0){
                        pattern = Pattern.compile(SdkConstant.Regular_passwd);// 编译正则表达式
                        matcher = pattern.matcher(password_text);
                        isPswdTrue = matcher.matches();
                        if (!isPswdTrue) {
                            Toast.makeText(context, languageTips("pwd_style_error"), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Needs onCreate to have run first, since the EditText fields are set only there; the setText
     * calls also fire the watchers.
     */
    public void refresh(){
        userID_text = "";
        password_text = "";
        edit_userID.setText(userID_text);
        edit_password.setText(password_text);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            dismiss();
        }
        return false;
    }

    /**
     * Looks a string resource up by name; if none exists getIdentifier returns 0 and getString
     * throws Resources.NotFoundException.
     */
    public String languageTips(String name) {
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getResources().getString(resId);
    }

    /**
     * Overloads findViewById with a resource name, turning it into an id through getIdentifier in
     * the dialog context's package.
     */
    public View findViewById(String name) {
        return super.findViewById(getContext().getResources().getIdentifier(name, "id", getContext().getPackageName()));
    }
}
