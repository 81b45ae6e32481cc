/*
 * Creates each login-flow dialog once, with the same context, and offers show and dismiss methods
 * for each. Several show methods call refresh after show, so refresh runs after onCreate, which
 * happens on the first show, has wired the views. The chooser dialog is opened through its own
 * onshow. DismissAll closes every dialog it holds.
 */
package com.renreno.yingsdk.login;

import android.content.Context;

public class DialogManager {
	LoginDialog loginDialog;
	RegisteredDialog registeredDialog;
	LoginYingDialog loginYingDialog;
	LoginChoseDialog loginChoseDialog;
	FixPasswdDialog fixPasswdDialog;
	BindToastDialog bindToastDialog;
	AccountManagerDialog accountManagerDialog;
	FindBackPasswdDialog findBackPasswdDialog;
	BindAccountDialog bindAccountDialog;
	Context context;
/**
 * All dialogs are built up front in the constructor, so their constructors inflate layouts before
 * any of them is shown.
 */
public DialogManager(Context thiscontext) {
	this.context = thiscontext;
	loginDialog = new LoginDialog(context);
	registeredDialog = new RegisteredDialog(context);
	loginYingDialog = new LoginYingDialog(context);
	loginChoseDialog = new LoginChoseDialog(context);
	fixPasswdDialog = new FixPasswdDialog(context);
	bindToastDialog = new BindToastDialog(context);
	accountManagerDialog = new AccountManagerDialog(context);
	findBackPasswdDialog = new FindBackPasswdDialog(context);
	bindAccountDialog = new BindAccountDialog(context);
}
public void loginDialog_show(){
	loginDialog.show();
}
public void loginDialog_dismiss(){
	loginDialog.dismiss();
}
public void loginYingDialog_show(){
	loginYingDialog.show();
	loginYingDialog.refresh();

}
public void loginYingDialog_dismiss(){
	loginYingDialog.dismiss();
}
public void registeredDialog_show(){
	registeredDialog.show();
	registeredDialog.refresh();

}
public void registeredDialog_dismiss(){
	registeredDialog.dismiss();
}
public void loginChoseDialog_show(){
	loginChoseDialog.onshow();
	loginChoseDialog.refresh();
			
}
public void loginChoseDialog_dismiss(){
	loginChoseDialog.dismiss();
}
public void FixPasswdDialog_show(){
	fixPasswdDialog.show();
	fixPasswdDialog.refresh();
}
public void FixPasswdDialog_dismiss(){
	fixPasswdDialog.dismiss();
}
public void BindToastDialog_show(){
	bindToastDialog.show();
	bindToastDialog.refresh();
}
public void BindToastDialog_dismiss(){
	bindToastDialog.dismiss();
}
public void AccountManagerDialog_show(){
	accountManagerDialog.show();
}
public void AccountManagerDialog_dismiss(){
	accountManagerDialog.dismiss();
}
public void FindBackpasswordDialog_show(){
	findBackPasswdDialog.show();
}
public void FindBackpasswordDialog_dismiss(){
	findBackPasswdDialog.dismiss();
}
/**
 * Show comes first, then refresh resets the static bind-tips flag, so the next confirm opens the
 * rules dialog again.
 */
public void BingAccountDialog_show(){
	bindAccountDialog.show();
	bindAccountDialog.refresh();
}
public void BingAccountDialog_dismiss(){
	bindAccountDialog.dismiss();
}
/**
 * Calls dismiss on each held dialog, shown or not.
 */
public void DismissAll(){
	loginDialog.dismiss();
	registeredDialog.dismiss();
	loginYingDialog.dismiss();
	registeredDialog.dismiss();
	loginChoseDialog.dismiss();
	fixPasswdDialog.dismiss();
	bindToastDialog.dismiss();
	accountManagerDialog.dismiss();
	findBackPasswdDialog.dismiss();
	bindAccountDialog.dismiss();
}



}
