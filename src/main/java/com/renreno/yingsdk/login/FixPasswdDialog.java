/*
 * Shows a full-screen translucent dialog where the user enters an account, the old password and a
 * new password twice, then submits a password change to the server. Text watchers copy each field
 * into a string field. Focus-loss listeners check the account against SdkConstant.Regular_email
 * and the passwords against SdkConstant.Regular_passwd, and show a toast when a check fails. The
 * submit click re-runs every check and then starts networkTask on a new thread. That task posts a
 * signed form through modifyPwdRequest and hands the returned code and msg to pHandler, which
 * shows toasts and reopens the login dialog.
 */
package com.renreno.yingsdk.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renreno.yingsdk.SdkConstant;
import com.renreno.yingsdk.YingSDK;
import android.util.Log;
import com.renreno.yingsdk.net.HttpUtil;
import com.renreno.yingsdk.util.LogUtil;
import com.renreno.yingsdk.util.SignUtils;
import com.renreno.yingsdk.vologin.Vo_UserID_Data;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码弹出框
 *
 */
@SuppressLint("HandlerLeak")
public class FixPasswdDialog extends Dialog {

    public static String TAG = "FixPasswdDialog";

    Context context;

    EditText edit_account;
    EditText edit_old_password;
    EditText edit_new_password;
    EditText edit_comfim_password;


    Button button_close;
    Button btn_fix;

    List<Vo_UserID_Data> userIDList;

    /**
     * Latest text of each field, kept current by the text watchers in onCreate; they start empty
     * so the click checks and the request never see null.
     */
    String account_text = "";
    String old_password_text = "";
    String new_password_text = "";
    String confirm_password_text = "";
    boolean is_pwd_equal;

    /**
     * Results of the last format checks; the focus listeners set them, but the click handler
     * recomputes all four before using them, so a stale value never decides a submission.
     */
    boolean isAccTrue = false;
    boolean isOldPswdTrue = false;
    boolean isNewPswdTrue = false;
    boolean isComformPswdTrue = false;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // These checks run on every click, the close button included, because they sit before
            // the test of which view was clicked.
            isAccTrue = Pattern.matches(SdkConstant.Regular_email, account_text);
            isOldPswdTrue = Pattern.matches(SdkConstant.Regular_passwd, old_password_text);
            isNewPswdTrue = Pattern.matches(SdkConstant.Regular_passwd, new_password_text);
            isComformPswdTrue = Pattern.matches(SdkConstant.Regular_passwd, confirm_password_text);

            is_pwd_equal = new_password_text.equals(confirm_password_text);

            if (view == btn_fix) {
                // Checks run in a fixed order and stop at the first failure, so only one toast
                // shows; for example, differing new and confirm passwords are reported even when
                // the account is also malformed.
                if (!is_pwd_equal) {
                    Log.d(TAG, "新密码与确认密码不一致");
                    Toast.makeText(context, languageTips("yingsdk_new_and_old_pwd_not_equal"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isAccTrue) {
                    Log.d(TAG, "账号格式错误");
                    Toast.makeText(context, languageTips("account_error"), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isOldPswdTrue) {
                    Log.d(TAG, "旧密码格式错误");
                    Toast.makeText(context, languageTips("pwd_style_error"), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isNewPswdTrue) {
                    Log.d(TAG, "新密码格式错误");
                    Toast.makeText(context, languageTips("pwd_style_error"), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isComformPswdTrue) {
                    Log.d(TAG, "确认密码密码格式错误");
                    Toast.makeText(context, languageTips("pwd_style_error"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The request does blocking network I/O, so it runs on its own thread, and its
                // result comes back through pHandler.
                new Thread(networkTask).start();


            } else if (view == button_close) {
                dismiss();
            }
        }
    };

    public FixPasswdDialog(Context context) {
        // Uses a full-screen translucent theme without a title bar; the layout is looked up by
        // name at run time, and if that name resolves to 0 no content view is set.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        int modify_pwd_id = context.getResources().getIdentifier("yingsdk_game_login_fixpwd_phone_dialog", "layout", context.getPackageName());
        if (modify_pwd_id != 0) {
            View contentView = View.inflate(context, modify_pwd_id, null);
            setContentView(contentView);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views are resolved through the string-based findViewById below, using their resource
        // names in the host app.
        button_close = (Button) findViewById("yingsdk_dialog_btn_close");
        button_close.setOnClickListener(clickListener);

        btn_fix = (Button) findViewById("yingsdk_modify_pwd_comfirm");
        btn_fix.setOnClickListener(clickListener);

        edit_account = (EditText) findViewById("yingsdk_modify_account_tips");
        edit_account.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Copies the whole text after each edit, so account_text always mirrors the field,
            // including clearing it to empty.
            public void afterTextChanged(Editable s) {
                account_text = s.toString();
            }
        });

        edit_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validates only when focus leaves a non-empty field, so an untouched field raises
                // no toast.
                if (!hasFocus && account_text != null && account_text.length() > 0) {
                    isAccTrue = Pattern.matches(SdkConstant.Regular_email, account_text);
                    if (!isAccTrue) {
                        Toast.makeText(context, languageTips("account_error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        edit_old_password = (EditText) findViewById("yingsdk_modify_oldpwd_tips");
        edit_old_password.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                old_password_text = s.toString();
            }
        });
        edit_old_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && old_password_text != null && old_password_text.length() > 0) {
                    isOldPswdTrue = Pattern.matches(SdkConstant.Regular_passwd, old_password_text);
                    if (!isOldPswdTrue) {
                        Toast.makeText(context, languageTips("pwd_style_error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        edit_new_password = (EditText) findViewById("yingsdk_modify_newpwd_tips");
        edit_new_password.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                new_password_text = s.toString();
            }
        });
        edit_new_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && new_password_text != null && new_password_text.length() > 0) {
                    isNewPswdTrue = Pattern.matches(SdkConstant.Regular_passwd, new_password_text);
                    if (!isNewPswdTrue) {
                        Toast.makeText(context, languageTips("pwd_style_error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        edit_comfim_password = (EditText) findViewById("yingsdk_modify_comfirmpwd_tips");
        edit_comfim_password.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {
                confirm_password_text = s.toString();

            }

        });
        edit_comfim_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && confirm_password_text != null && confirm_password_text.length() > 0) {
                    isComformPswdTrue = Pattern.matches(SdkConstant.Regular_passwd, confirm_password_text);
                    if (!isComformPswdTrue) {
                        Toast.makeText(context, languageTips("pwd_style_error"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * the dialog; this lets the worker thread pass results back for toasts and dialog calls.
     */
    private Handler pHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            Bundle b = msg.getData();
            switch (msg.what) {
                // Carries the change-password result: code 1 shows a success toast and reopens the
                // login dialog, any other code logs the server msg and shows a failure toast.
                case 0://修改密码
                    if (b != null) {
                        int code = b.getInt("code");
                        if (code == 1) {
                            Log.d(TAG, "修改密码成功");
                            Toast.makeText(context, languageTips("yingsdk_modify_pwd_success"), Toast.LENGTH_SHORT).show();
                            YingSDK.getInstance().getDialogManager().loginYingDialog_show();
                        } else {
                            Log.d(TAG, b.getString("msg"));
                            Toast.makeText(context, languageTips("yingsdk_modify_pwd_failed"), Toast.LENGTH_SHORT).show();
                        }

                    }
                default:
                    break;
            }
        }

    };

    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // An empty response from a failed request makes the JSONObject constructor throw, so
            // no message reaches the handler and no toast appears.
            String responseStr = modifyPwdRequest();
            LogUtil.d(TAG, "modify pwd Task: " + responseStr);
            JSONObject json;
            try {
                json = new JSONObject(responseStr);

                if (null != json) {
                    int code = json.getInt("code");
                    String msg = json.getString("msg");
                    if (code == 1) {
                        // On success all SDK dialogs are dismissed here on the worker thread,
                        // before the handler shows the success toast and reopens login.
                        YingSDK.getInstance().getDialogManager().DismissAll();
                    }
                    Message tomsg = new Message();
                    tomsg.what = 0;
                    Bundle b = new Bundle();
                    b.putInt("code", code);
                    b.putString("msg", msg);
                    tomsg.setData(b);
                    pHandler.sendMessage(tomsg);
                }
            } catch (
                    JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private String modifyPwdRequest() {
        // Builds the form from the four field texts, a millisecond timestamp and the app_id saved
        // in the APID preferences (empty if none was saved); the sign is computed over those
        // entries and added last, so it is not part of its own input.
        final String timestamp = String.valueOf(System.currentTimeMillis());
        // 参数准备
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", account_text);
        map.put("oldPassword", old_password_text);
        map.put("password", new_password_text);
        map.put("confirmPassword", confirm_password_text);
        map.put("timestamp", timestamp);
        String appid = context.getSharedPreferences("APID", Context.MODE_PRIVATE).getString("appid", "");
        map.put("app_id", "" + appid);
        String sign = SignUtils.getMd5Sign(context, map);
        map.put("sign", sign);

        // 访问服务器
        String url = SdkConstant.OverSea_change_pwd;

        // Any exception from the POST is printed and leaves an empty response string.
        String res = "";
        try {
            res = HttpUtil.postRequset(url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;

    }

    public void refresh() {
        // Clearing the fields also resets the cached strings through the watchers; this needs
        // onCreate to have run, because the EditText fields are null before that.
        edit_account.setText("");
        edit_comfim_password.setText("");
        edit_new_password.setText("");
        edit_old_password.setText("");
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog, but the method still returns false, reporting the key as not
        // handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
        }
        return false;
    }

    /**
     * 显示多语言的提示语
     */
    public String languageTips(String name) {
        // Resolves a string resource by name; a name that is not found gives id 0, and getString
        // then throws Resources.NotFoundException.
        int tipsId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return context.getResources().getString(tipsId);
    }

    public View findViewById(String id) {
        // Overloads the int version so views are found by their names in the host app's resources
        // rather than by compiled ids.
        int idInt = getContext().getResources().getIdentifier(id, "id", getContext().getPackageName());
        return super.findViewById(idInt);
    }
}
