/*
 * Dialog for recovering a password by email: the user enters an email address, asks for a
 * verification code, then submits the code so a new password is mailed. Text watchers copy the two
 * inputs into userID_text and verifycode_text, which the click handler and both request builders
 * read instead of the views. Requests run on new threads. The code-request result shows a toast
 * through the main looper, while a successful recovery goes through handler, which closes all SDK
 * dialogs and reopens the login dialog. Views and strings are looked up by resource name at run
 * time.
 */
package com.renreno.yingsdk.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renreno.yingsdk.SdkConstant;
import com.renreno.yingsdk.YingSDK;
import com.renreno.yingsdk.net.HttpUtil;
import com.renreno.yingsdk.util.LogUtil;
import com.renreno.yingsdk.util.SignUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FindBackPasswdDialog extends Dialog {
	Context context;
	EditText edit_userID,edit_verifycode;
	Button find_pwd,button_close,yanzheng_code;
	
	public static String TAG ="FindBackPasswdDialog"; 
	
	/**
	 * Latest text of the email and code fields, kept current by the watchers in onCreate; null
	 * until the user first types.
	 */
	String userID_text,verifycode_text;
	boolean isAccTrue = false;
	boolean isCodeTrue = false;
	boolean isPswdTrue = false;
	
	/**
	 * Minimum gap in milliseconds between two recovery requests from the submit button.
	 */
	int MIN_CLICK_DELAY_TIME =5000;
	/**
	 * Starting at 0 lets the first click through, since any current time is more than 5000 ms
	 * after it.
	 */
	long lastClickTime = 0; 
	
	public FindBackPasswdDialog(Context context) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar);
		this.context = context;
		
		// The layout is found by name; if the package has none, getIdentifier gives 0 and no
		// content view is set.
		int layout_id = context.getResources().getIdentifier("yingsdk_game_login_find_pwd_dialog","layout",context.getPackageName());
		if (layout_id != 0) {
			View view = View.inflate(context,layout_id,null);
			setContentView(view);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
      
		button_close = (Button) findViewById("yingsdk_dialog_btn_close");
		button_close.setVisibility(View.VISIBLE);
		button_close.setOnClickListener(clickListener);
		
		yanzheng_code = (Button) findViewById("attian_yanzheng_code");
		yanzheng_code.setOnClickListener(clickListener);
		
		find_pwd = (Button) findViewById("yingsdk_dialog_btn_find_pwd");
		find_pwd.setOnClickListener(clickListener);//找回密码
		
		edit_verifycode= (EditText) findViewById("yingsdk_login_edit_verifycode");
		edit_verifycode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				verifycode_text = s.toString();
				
			}
		});


		
		edit_userID= (EditText) findViewById("yingsdk_login_registered_edit_userid");
		edit_userID.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				userID_text = s.toString();
				
			}
		});
		
      //检测账号
		edit_userID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On leaving the email field, a non-empty value is checked against the email
				// pattern; an empty field is left alone here and caught when a code is requested.
				if(!hasFocus){//失去焦点

						if(userID_text != null && userID_text.length()>0){
							
							isAccTrue = Pattern.matches(SdkConstant.Regular_email,userID_text);
							
							if(!isAccTrue){
								Toast.makeText(context, languageTips("account_error"),Toast.LENGTH_SHORT).show();

							}
						}

				}	
			}
		});
	}
	
	/**
	 * Validates the email the same way as the focus check; only a valid address starts the
	 * countdown and the code request, which run together without waiting for the server's answer.
	 */
	private void ToAttainVerify(){
		if(userID_text != null && userID_text.length()>0){
			isAccTrue = Pattern.matches(SdkConstant.Regular_email,userID_text);
			if(!isAccTrue){
				Toast.makeText(context, languageTips("yingsdk_novalid_email_address"),Toast.LENGTH_SHORT).show();
				
			}else{
				
				countDownTimer();
				new Thread(attainEmainTask).start();//发送邮件
			}
		}else{
			Toast.makeText(context, languageTips("yingsdk_email_cannot_null"),Toast.LENGTH_SHORT).show();
		}
	}

	private void countDownTimer() {
		// Counts 60000 ms in 1000 ms ticks; for example 42500 ms left shows "42" since the
		// division truncates, and the button stays disabled until onFinish restores its label.
		new CountDownTimer(60000,1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				yanzheng_code.setEnabled(false);
				yanzheng_code.setText(""+millisUntilFinished/1000);
			}

			@Override
			public void onFinish() {
				yanzheng_code.setEnabled(true);
				yanzheng_code.setText(languageTips("yingsdk_register_valicode"));
			}
		}.start();
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			boolean isVerifyCodeEmpty = TextUtils.isEmpty(verifycode_text);
			if(v == find_pwd){
				if (isVerifyCodeEmpty) {
					Log.d(TAG, "请输入验证码");
					Toast.makeText(context, languageTips("yingsdk_input_yanzhengcode"),Toast.LENGTH_SHORT).show();
					
				} else {
					
						long currentTime = Calendar.getInstance().getTimeInMillis();
		                // A click at time t sends the request and stores t; a second click at
		                // t+3000 is ignored and leaves lastClickTime at t, so the next request
		                // goes through only after t+5000.
		                if(currentTime - lastClickTime > MIN_CLICK_DELAY_TIME){
		                   // 超过点击间隔后再将lastClickTime重置为当前点击时间
		                	lastClickTime = currentTime;
		                	Log.d(TAG, "aaa");
		                	new Thread(findbackTask).start();
		                }
					
				}
				
			}else if(v == button_close){
				dismiss();
			}else if(v== yanzheng_code){
				ToAttainVerify();
			}
			
		}
	};
	Runnable attainEmainTask = new Runnable() {
		
		@Override
		public void run() {
			 // An exception during the post yields an empty string, which fails to parse and is
			 // only logged.
			 String str = attainEmainRequest();
			 LogUtil.d(TAG, "获取验证码服务器返回数据 str="+str);
	        	if(str.length()>=0){
	        		
					try {
		        		  JSONObject jsonobject=new JSONObject(str);
		        		  int code = jsonobject.getInt("code");
		        		  if(jsonobject != null && code == 1){
		        		  String msg= jsonobject.getString("msg");
		        		  // Only code 1 with msg "Success" produces the toast; any other answer
		        		  // shows the user nothing.
		        		  if("Success".equals(msg)){
		        			// Toasts must be shown from the main thread
		        			new Handler(Looper.getMainLooper()).post(new Runnable() {
		        				@Override
		        				public void run() {
		        					Toast.makeText(context, languageTips("yingsdk_yanzhengcode_send"),Toast.LENGTH_SHORT).show();
		        				}
		        			});
		        		 }
			
					} } catch (JSONException e) {
						e.printStackTrace();
					}
	        	}	
		}
	};
	
	// 发送验证码到邮箱
	private String attainEmainRequest(){
			
			// Signs username, app_id and timestamp; sign is added after it is computed, so it is
			// not part of its own input.
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("username", userID_text);
			
			SharedPreferences mPrefs = context.getSharedPreferences("APID", Context.MODE_PRIVATE);
		    String appid = mPrefs.getString("appid", "");
		    
			hashMap.put("app_id", ""+appid);
			hashMap.put("timestamp", ""+System.currentTimeMillis());

			String sign = SignUtils.getMd5Sign(context,hashMap);
			hashMap.put("sign", sign);

			String url = SdkConstant.OverSea_Verify_reset_code;
			String str = "";
			
			try {
				str = HttpUtil.postRequset(url,hashMap);
				
			} catch (Exception e1) {

				e1.printStackTrace();
			}
		return str;
	}
	
	//找回密码
	Runnable findbackTask = new Runnable() {
		@Override
		public void run() {
			// Same empty-string-on-failure result as the code request; only code 1 with msg
			// "Success" reaches handler.
			String str = getpwdback();
			LogUtil.d(TAG, "找回密码服务器返回数据 str="+str);
        	if(str.length()>=0){
				try {
	        		  JSONObject jsonobject=new JSONObject(str);
	        		  int code = jsonobject.getInt("code");
	        		  if(jsonobject != null && code == 1){
		
	        			  String msg= jsonobject.getString("msg");
	        			  Log.d(TAG, "msg="+msg);
		        		  if(msg.equals("Success")){
		        			  Log.d(TAG, "aaaa");
		        			  // The result goes through handler because this runs on a worker
		        			  // thread, while the toast and dialog changes need the thread that
		        			  // owns the handler.
		        			  Message message = handler.obtainMessage();
		        			  message.what = 1;
		        			  handler.sendMessage(message);
		        		  }
	        		  }
				} catch (JSONException e) {
					e.printStackTrace();
				}
        	}
			
		}
	};
	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the dialog,
	 * which must have a Looper.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(context, languageTips("yingsdk_new_pwd_send_mail"),Toast.LENGTH_LONG).show();
				// Closes every dialog the SDK manager tracks, this one included, before showing
				// the login dialog.
				YingSDK.getInstance().getDialogManager().DismissAll();
				YingSDK.getInstance().getDialogManager().loginYingDialog_show();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Sends the email and the typed code with app_id, timestamp and a sign computed over those
	 * four fields.
	 */
	private String getpwdback(){
		
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("username", userID_text);
		hashMap.put("captcha", verifycode_text);
		SharedPreferences mPrefs = context.getSharedPreferences("APID", Context.MODE_PRIVATE);
	    String appid = mPrefs.getString("appid", "");
		hashMap.put("app_id", ""+appid);
		hashMap.put("timestamp", ""+System.currentTimeMillis());

		String sign = SignUtils.getMd5Sign(context,hashMap);
		hashMap.put("sign", sign);
		String url = SdkConstant.OverSea_get_pwd_back;
		Log.d(TAG, "找回密码url==="+url);
		Log.d(TAG, "找回密码hashMap==="+hashMap.toString());
		String str = "";
		
		try {
			str = HttpUtil.postRequset(url,hashMap);
			
		} catch (Exception e1) {

			e1.printStackTrace();
		}
	return str;
}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses the dialog, yet false is returned, so the key is still reported as not
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
		}
		return false;
	}
	
	/**
	 * @param name 多语言字符串资源名，在 strings 中定义
	 * @return 对应的文字
	 */
	public String languageTips(String name){
		
		// A name missing from the package resolves to 0, and getString then throws
		// Resources.NotFoundException.
		int myid = context.getResources().getIdentifier(name, "string",context.getPackageName());
		return context.getResources().getString(myid);
	}
	
	/**
	 * Resolves an id by resource name; an unknown name gives 0, which matches no view, so null is
	 * returned.
	 */
	public View findViewById(String name) {
		return super.findViewById(getContext().getResources().getIdentifier(name, "id",getContext().getPackageName()));
	}
}
