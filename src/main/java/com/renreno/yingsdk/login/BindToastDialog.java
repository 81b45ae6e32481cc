/*
 * A rules notice for account binding, shown by BindAccountDialog through DialogManager before the
 * first bind. Its one button and the back key both dismiss it. Returning true from onKeyDown marks
 * back as consumed, and refresh does nothing.
 */
package com.renreno.yingsdk.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

@SuppressLint("HandlerLeak")
public class BindToastDialog extends Dialog {
public BindToastDialog(Context context) {
	super(context, android.R.style.Theme_Translucent_NoTitleBar);

	// The layout is found by name. If it is missing (id 0), no content view is set and the button
	// lookup in onCreate finds nothing.
	this.context = context;
	int layout_id = context.getResources().getIdentifier(
			"yingsdk_game_login_bind_toast_dialog", "layout",
			context.getPackageName());
	if (layout_id != 0) {
		view = View.inflate(context, layout_id, null);
		setContentView(view);
	}

}

public static String TAG = "BindToastDialog";
Context context;
View view;
Button bind_tips;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// This is valid only after setContentView in the constructor, because the button is found by
	// resource name in that layout.
	bind_tips = (Button) findViewById("yingsdk_dialog_ying_btn_bind");
	bind_tips.setOnClickListener(clickListener);
	
	
}

public void refresh(){
	
	
}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		dismiss();
	}
	return true;
}
View.OnClickListener clickListener = new View.OnClickListener() {
	@Override
	public void onClick(View view) {
	
	if (view == bind_tips ) {
		dismiss();	
	}
	}
};
public View findViewById(String viewName) {
	return super.findViewById(getContext().getResources().getIdentifier(
			viewName, "id", getContext().getPackageName()));
}
}
