/*
 * Presents a translucent, title-less account management dialog with a close button and three
 * buttons, each of which opens another dialog through YingSDK's dialog manager. The constructor
 * inflates the layout by resource name. onCreate then finds the buttons by id name through the
 * string overload of findViewById and attaches one shared listener, which tells the buttons apart
 * by reference.
 */
package com.renreno.yingsdk.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.renreno.yingsdk.YingSDK;

/**
 * 帐号管理对话框
 */

public class AccountManagerDialog extends Dialog {

    // Views
    public static String TAG = "AccountManagerDialog";
    Button button_close ;
    View view;
    Button find_pwd;
    Button change_pwd;
    Button account_bind;
    Context context;

    public  AccountManagerDialog(Context context){
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context=context;
        // getIdentifier returns 0 when no layout has this name; in that case no content view is
        // set, the button lookups in onCreate return null, and setOnClickListener throws.
        int dialog_layout_id = context.getResources().getIdentifier("yingsdk_game_account_manager_dialog", "layout",context.getPackageName());
        if (dialog_layout_id != 0) {
            view = View.inflate(context, dialog_layout_id, null);
            setContentView(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 关闭按钮
        button_close = (Button) findViewById("yingsdk_dialog_btn_close");
        button_close.setOnClickListener(clickListener);
        //找回密码
        find_pwd = (Button) findViewById("yingsdk_bt_forgot_pwd");
        find_pwd.setOnClickListener(clickListener);
        //修改密码
        change_pwd = (Button) findViewById("yingsdk_bt_change_pwd");
        change_pwd.setOnClickListener(clickListener);
        //账号绑定
        account_bind = (Button) findViewById("yingsdk_bt_bind_account");
        account_bind.setOnClickListener(clickListener);
    }

    // 点击事件
    View.OnClickListener clickListener =new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The check compares view references, so each branch fires only for the button stored
            // in its field. The three branches other than close leave this dialog showing.
            if (v ==button_close){
                dismiss();
            }else if (v ==find_pwd){
                //找回密码
                YingSDK.getInstance().getDialogManager().FindBackpasswordDialog_show();
            }else if (v ==change_pwd){
                //修改密码
                YingSDK.getInstance().getDialogManager().FixPasswdDialog_show();
            } else if (v ==account_bind){
               //绑定账号
                YingSDK.getInstance().getDialogManager().BingAccountDialog_show();
            }
        }
    };

    // 返回键关闭对话框
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return false;
    }

    //根据资源名获取控件
    public View findViewById(String id) {
        // This overloads rather than overrides Dialog.findViewById(int): it resolves the name to
        // an id in the app's package, and an unknown name gives 0 and so a null view.
        return super.findViewById(getContext().getResources().getIdentifier(id, "id",
                getContext().getPackageName()));
    }
}
