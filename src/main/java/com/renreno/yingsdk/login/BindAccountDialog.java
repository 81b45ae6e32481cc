/*
 * A translucent dialog that binds a typed account and password to one login channel. The user
 * picks the channel with radio buttons (guest 1, Facebook 2, Google 3) and presses confirm. The
 * first confirm only shows the bind-rules dialog. A later confirm with valid input saves both
 * values in the "bind_sp" preferences and starts that channel's login with a true flag. A call to
 * Message then makes handler start bingAccountTask on a worker thread. That task posts the request
 * built by getBind and sends the outcome back to handler, which shows a toast and reports to
 * YingSDK.
 */
package com.renreno.yingsdk.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

@SuppressLint("HandlerLeak")
public  class BindAccountDialog extends Dialog {
	/**
	 * Lazily filled by getInstance and kept for later calls. It is a separate object from any
	 * dialog made with the constructor directly, such as the one DialogManager holds.
	 */
	private static BindAccountDialog s_instance = null;
public BindAccountDialog(Context context) {
	super(context, android.R.style.Theme_Translucent_NoTitleBar);

	this.context = context;
	// The layout is found by name at run time. If it is missing (id 0), no content view is set,
	// and the view lookups in onCreate rely on it being there.
	int layout_id = context.getResources().getIdentifier(
			"yingsdk_game_bind_account_dialog", "layout",
			context.getPackageName());
	if (layout_id != 0) {
		View view = View.inflate(context, layout_id, null);
		setContentView(view);
	}

}

public static String TAG = "BindAccountDialog";
Context context;
Button button_close;
RadioButton button_facebook, button_guest,button_google;
RadioGroup radio_gp;
Button confirm_bind_account;
EditText edit_userID;
EditText edit_password;
/**
 * Both texts are kept in step by the afterTextChanged watchers. They start empty so the
 * Pattern.matches calls in clickListener never get null.
 */
String userID_text = "";
String password_text = "";
/**
 * Set by the focus-loss checks, but clickListener sets both again on every click, so their values
 * at click time decide the outcome.
 */
boolean isAccTrue = false;
boolean isPswdTrue = false;
/**
 * Starts at 2, matching the Facebook button; the checked-change listener sets 1, 2 or 3.
 */
int bindType = 2;

/**
 * Static, so it is shared by every instance. It becomes true after the rules dialog is shown once,
 * and refresh sets it back to false.
 */
public static boolean is_read_bind_tips = false;

public static BindAccountDialog getInstance(Context context){
	if(s_instance == null){
		s_instance = new BindAccountDialog(context);
	}
	return s_instance;
}

public String userID ;
public String token;
public String logintype;


@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	button_close = (Button) findViewById("yingsdk_dialog_btn_close");
	button_close.setOnClickListener(clickListener);
	button_facebook = (RadioButton) findViewById("yingsdk_rb_fb");
	button_facebook.setOnClickListener(clickListener);
	button_guest = (RadioButton) findViewById("yingsdk_rb_guest");
	button_guest.setOnClickListener(clickListener);
	button_google = (RadioButton) findViewById("yingsdk_rb_google");
	button_google.setOnClickListener(clickListener);
	radio_gp =(RadioGroup) findViewById("yingsdk_rd_gp");
	// Ignores checkedId and tests the buttons in a fixed order: Facebook, then guest, then Google.
	// The first checked one sets bindType.
	radio_gp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if(button_facebook.isChecked()){
				bindType = 2;
				Log.d(TAG, "aaa");
			}else if(button_guest.isChecked()){
				bindType = 1;
				Log.d(TAG, "bbb");
			}else if(button_google.isChecked()){
				bindType = 3;
				Log.d(TAG, "ccc");
			}
			
		}
	});
	
	
	confirm_bind_account = (Button) findViewById("yingsdk_dialog_btn_bing_account");
	confirm_bind_account.setOnClickListener(clickListener);
	edit_userID = (EditText) findViewById("yingsdk_login_registered_edit_userid");
	edit_userID.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence charSequence, int start,
				int before, int count) {

		}
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start,
				int count, int after) {

		}
		@Override
		public void afterTextChanged(Editable editable) {
			userID_text = editable.toString();
		}
	});
	
	// On focus loss, a non-empty account is checked against Regular_email. The click handler
	// checks against Regular_userID instead, so the two checks can disagree.
	edit_userID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus){
				if(userID_text!= null && userID_text.length() > 0){
			isAccTrue = Pattern.matches(SdkConstant.Regular_email, userID_text);
				if(!isAccTrue){
		  			Toast.makeText(context, languageTips("account_error"), Toast.LENGTH_SHORT).show();
				}
			}
				}
		}
	});
	
	
	
	
	edit_password = (EditText) findViewById("yingsdk_login_registered_edit_password");
	edit_password.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence charSequence, int start,
				int before, int count) {

		}
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start,
				int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			password_text = editable.toString();
		}
	});
	
	// On focus loss, a non-empty password is checked against Regular_passwd and a toast shows if
	// it does not match.
	edit_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(!hasFocus){
				if(password_text!= null && password_text.length() > 0){
			isPswdTrue = Pattern.matches(SdkConstant.Regular_passwd, password_text);
				if(!isPswdTrue){
		  			Toast.makeText(context, languageTips("pwd_style_error"), Toast.LENGTH_SHORT).show();
				}
			}
				}
		}
	});
	
	
	
}
/**
 * Posts message 0 with ret=1 and JSON data, e.g. ("123","2") gives
 * {"userID":"123","logintype":"2"}. handler reads only ret from it and then starts
 * bingAccountTask. If building the data throws, the exception is caught and nothing is sent.
 */
public void Message(String userid, String logintype) {
	Message message = handler.obtainMessage();
	message.what = 0;
	try {
		JSONObject data = new JSONObject();
		data.put("userID", userid);
		data.put("logintype", logintype);
		Bundle bundle = new Bundle();
		bundle.putInt("ret", 1);
		bundle.putString("data", data.toString());
		message.setData(bundle);
		handler.sendMessage(message);
		Log.d(TAG, data.toString());
	} catch (Exception e) {

	}
}

/**
 * Called by DialogManager right after show, so each time the dialog opens, the next confirm shows
 * the rules dialog first.
 */
public void refresh(){
	is_read_bind_tips = false;

}
/**
 * Back closes the dialog, but false is returned, so the key event is not reported as consumed.
 */
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		this.dismiss();
	}
	return false;
}
/**
 * Both validity flags are set again before the view is checked, so this runs even when close is
 * pressed.
 */
View.OnClickListener clickListener = new View.OnClickListener() {
	@Override
	public void onClick(View view) {
	 isAccTrue = Pattern.matches(SdkConstant.Regular_userID, userID_text);
	 isPswdTrue = Pattern.matches(SdkConstant.Regular_passwd, password_text);
	
	if (view == confirm_bind_account ) {
		// The first confirm only opens the rules dialog and sets the flag; the user must press
		// confirm again to bind.
		if(!is_read_bind_tips)
		{
			YingSDK.getInstance().getDialogManager().BindToastDialog_show();
			is_read_bind_tips = true;
			Log.d(TAG, "还没阅读账号绑定规则");
			

		}else{
			Log.d(TAG, "已经阅读绑定账号规则");
			// The values are saved before the channel login starts because getBind later reads
			// them back from "bind_sp". commit writes them synchronously.
			if(isAccTrue && isPswdTrue ){

			SharedPreferences spName = context.getSharedPreferences("bind_sp",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spName.edit();
			editor.putString("username", userID_text);
			editor.putString("password", password_text);
			editor.commit();
			Log.d(TAG, "目前绑定账号类型bindType:"+bindType);
				switch (bindType) {
				case 1:
					GuestLogin.getInstance(context).login(true);
					break;
				case 2:
					FaceBookLogin.getInstance(context).login(YingSDK.getInstance().callbackManager,true);
					break;
				case 3:
					GoogleLogin.getInstance(context).login(true);
					break;
				default:
					break;
				}
			}else{
			// The account is tested first, so at most one toast appears per click.
			if (!isAccTrue) {
				Toast.makeText(context, languageTips("check_account"),
						Toast.LENGTH_SHORT).show();
			} else if (!isPswdTrue) {
				Toast.makeText(context, languageTips("check_pwd"),
						Toast.LENGTH_SHORT).show();
			}
				}
		}
	
	
		

	}else if(view == button_close){
		dismiss();	
	}
	}
};

/**
 * Created with no Looper argument, so it runs on the thread that builds the dialog. The message
 * codes are: what 0 with ret 1 starts the bind task, what 1 is bind success, and what 5 is bind
 * failure.
 */
@SuppressLint("HandlerLeak")
Handler handler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg != null) {
			Bundle data = msg.getData();
			if (msg.what == 0 && data != null) {
				int ret = data.getInt("ret");
				if (ret == 1) {
					Log.d(TAG, "渠道登录成功");
	        		Log.d(TAG, "userID_text"+userID_text);
	        		Log.d(TAG, "password_text length="+password_text.length());
					new Thread(bingAccountTask).start();

				}else {
					Log.d(TAG, "登录失败");
					
				}
			}else if (msg.what == 1) {

				Toast.makeText(context, languageTips("yingsdk_bing_account_success"), Toast.LENGTH_SHORT).show();
				 Log.d(TAG, "绑定账号成功");
				 // The user id, token and login type come from YingSP and are passed on with code
				 // 1.
				 userID = YingSP.getUserId();
				 token = YingSP.getToken();
				 logintype = YingSP.getLoginType();
				 YingSDK.getInstance().Message(1, userID, token, "Bing Account Success", logintype, false);
				
			}else if ( msg.what == 5) {
				// When the task failed to parse JSON, it set no bundle, so msgdata is null here.
				String msgdata = data.getString("msg");
				YingSDK.getInstance().Message(0, "", "" ,msgdata , "", false);
				Log.d(TAG, "绑定账号失败="+msgdata);
			Toast.makeText(context, languageTips("yingsdk_bing_account_failed"), Toast.LENGTH_SHORT).show();
		
			}
			
		}
	}
};

/**
 * Runs on a worker thread. The reply is parsed as {code, msg}. Code 1 with msg exactly "Success."
 * sends what 1. Code 1 with any other msg sends nothing. Any other code sends what 5 with msg,
 * e.g. {"code":0,"msg":"exists"} gives what 5 with "exists". A reply that cannot be parsed,
 * including the empty string getBind returns on a request error, sends what 5 with no msg.
 */
Runnable bingAccountTask = new Runnable() {
	@Override
	public void run() {
		String  str = getBind();
		LogUtil.d(TAG, "绑定服务器返回数据 str="+str);
		// A single Message is obtained here and is sent at most once.
		Message message = handler.obtainMessage();
			if (str.length()>=0) {
			try {
			
				JSONObject json = new JSONObject(str);
				int code = json.getInt("code");
				String msg = json.getString("msg");

				if (json != null && code == 1) {
					Log.d(TAG,"msg="+msg);
					
					if (msg.equals("Success.")) {
						Log.d(TAG, "aaaa");
						message.what = 1;
						
						handler.sendMessage(message);
					
					}
				}else{
					message.what = 5;
					Bundle bundle = new Bundle();
					bundle.putString("msg", msg);
					message.setData(bundle);
					handler.sendMessage(message);
				} 

				
			} catch (JSONException e) {
				message.what = 5;
				handler.sendMessage(message);
				e.printStackTrace();
			}

		}
	}
};

/**
 * Builds the request from the stored login type. Type "1" sends type 1 and the IMEI. Type "2"
 * sends type 3 with tp fb and the Facebook token. Type "3" sends type 3 with tp gp and the Google
 * token. Any other type adds no type key. After that come the saved credentials, app_id from
 * "APID" (empty if absent), a timestamp in milliseconds and the sign. Returns "" if the post
 * throws.
 */
private String getBind() {
	HashMap<String, String> hashMap = new HashMap<String, String>();
	
	String type = YingSP.getLoginType();
	if(type.equals("1")){
		hashMap.put("type", "1");
		hashMap.put("imei", YingSP.getImei());
		Log.d(TAG, YingSP.getImei());
	}else if(type.equals("2")){
		String fbtoken = FaceBookLogin.getInstance(context).input_token;
		hashMap.put("type", "3");
		hashMap.put("tp", "fb");
		hashMap.put("tpToken", fbtoken);
	}
	else if(type.equals("3")){
		String ggtoken = GoogleLogin.getInstance(context).input_token;
		hashMap.put("type", "3");
		hashMap.put("tp", "gp");
		hashMap.put("tpToken", ggtoken);
	}
	SharedPreferences spName = context.getSharedPreferences("bind_sp",
			Context.MODE_PRIVATE);
	String username = spName.getString("username", null);
	String password = spName.getString("password", null);
	// The password is removed once read, so a later call with no new confirm sends a null
	// password.
	spName.edit().remove("password").commit();
	
	hashMap.put("username", username);
	hashMap.put("password", password);

	SharedPreferences sharedPreferences = context.getSharedPreferences("APID",
			Context.MODE_PRIVATE);
	String appid = sharedPreferences.getString("appid", "");
	hashMap.put("app_id", "" + appid);
	hashMap.put("timestamp", System.currentTimeMillis() + "");
	// The sign covers every key put so far, so "sign" must be added last and no key may be added
	// after it.
	String sign = SignUtils.getMd5Sign(context, hashMap);
	hashMap.put("sign", sign);
	Log.d(TAG, hashMap.keySet().toString());
	String url = SdkConstant.OverSea_bind_account;
	String res = "";
	try {
		res = HttpUtil.postRequset(url, hashMap);
	} catch (Exception e) {
		e.printStackTrace();
	}
	return res;
}


/**
 * Looks up a string resource by name. An unknown name gives id 0, and getString then throws
 * Resources.NotFoundException.
 */
public String languageTips(String str) {
	int strId = context.getResources().getIdentifier(str, "string",
			context.getPackageName());
	return context.getResources().getString(strId);
}
/**
 * Looks up a view by resource name rather than by int id.
 */
public View findViewById(String viewName) {
	return super.findViewById(getContext().getResources().getIdentifier(
			viewName, "id", getContext().getPackageName()));
}
}
