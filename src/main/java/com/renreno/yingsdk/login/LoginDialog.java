/*
 * Main login chooser: each button starts one login path, either guest through GuestLogin, Facebook
 * through FaceBookLogin with YingSDK's callbackManager, Google through GoogleLogin, or the account
 * dialog through the dialog manager, or else closes the dialog. Buttons are found by resource name
 * in onCreate, so the layout supplied by the host app has to contain all five ids. The guest,
 * Facebook and Google paths each pass false as the binding flag.
 */
package com.renreno.yingsdk.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.renreno.yingsdk.YingSDK;
import com.renreno.yingsdk.util.LogUtil;

public class LoginDialog extends Dialog {

    Context context;

    Button button_close;
    Button button_guest;
    Button button_facebook;
    Button button_ying;
    Button google_login;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == button_guest) {
                // getInstance also hands this dialog's Context to the shared GuestLogin.
                GuestLogin.getInstance(context).login(false);
            } else if (v == button_facebook) {
                LogUtil.d("login", "button_facebook");
                Log.d("login", "YingSDK.getInstance().callbackManager=" + YingSDK.getInstance().callbackManager);
                FaceBookLogin.getInstance(context).login(YingSDK.getInstance().callbackManager, false);
            } else if (v == google_login) {
                GoogleLogin.getInstance(context).login(false);
            } else if (v == button_ying) {
                LogUtil.d("login", "button_ying");
                YingSDK.getInstance().getDialogManager().loginYingDialog_show();
            } else if (v == button_close) {
                LoginDialog.this.dismiss();
            }


        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        button_close = (Button) findViewById("yingsdk_dialog_btn_close");
        button_close.setOnClickListener(clickListener);

        button_guest = (Button) findViewById("yingsdk_login_btn_guest");
        button_guest.setOnClickListener(clickListener);


        button_facebook = (Button) findViewById("yingsdk_login_btn_facebook");
        button_facebook.setOnClickListener(clickListener);

        google_login = (Button) findViewById("yingsdk_login_btn_googlelogin");
        google_login.setOnClickListener(clickListener);

        button_ying = (Button) findViewById("yingsdk_login_btn_ying");
        button_ying.setOnClickListener(clickListener);
    }

    @SuppressLint("Override")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses the dialog without calling super; every other key is ignored because
        // false is returned without super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 点击返回键关闭对话框
            dismiss();
        }
        return false;
    }

    public LoginDialog(Context context) {

        // The translucent no-title theme makes the dialog cover the whole window.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;

        // 0 if the layout name is not found, and then no content view is set.
        int mLayoutId = context.getResources().getIdentifier("yingsdk_game_login_dialog", "layout", context.getPackageName());
        if (mLayoutId != 0) {
            View view = View.inflate(context, mLayoutId, null);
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

}
