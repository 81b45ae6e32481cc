/*
 * Signs a user in through Facebook and trades the Facebook access token for this SDK's own user id
 * and token. login() registers the Facebook callbacks, then either reuses a still-valid current
 * access token or opens the Facebook login screen. After a successful login, a ProfileTracker
 * waits for the profile before updateUI() takes the token. Both paths store the token in
 * input_token and run networkTask on a new thread. That task posts the token through
 * networkRequest() and reports the outcome through YingSDK.Message, carrying the goBinding flag
 * given to login().
 */
package com.renreno.yingsdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.renreno.yingsdk.SdkConstant;
import com.renreno.yingsdk.YingSDK;
import com.renreno.yingsdk.net.HttpUtil;
import com.renreno.yingsdk.util.LogUtil;
import com.renreno.yingsdk.util.SignUtils;
import com.renreno.yingsdk.util.sharepre.YingSP;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceBookLogin {
	/**
	 * Replaced on every getInstance call; login() casts it to Activity to open the login screen,
	 * and networkRequest() reads shared preferences through it.
	 */
	Context context;
	private static FaceBookLogin s_instance = null;// 登录单例
	/**
	 * Facebook access token handed from login() or updateUI() to networkRequest(); it is set on
	 * the calling thread and read later on the worker thread.
	 */
	String input_token;
	public static String TAG  ="FaceBook";
	
	/**
	 * Flag from the latest login() call, passed unchanged as the last argument of every
	 * YingSDK.Message report, including the cancel and error callbacks.
	 */
	Boolean mgoBinding;
	
	private ProfileTracker mProfileTracker;//跟踪用户的资料
	/**
	 * Profile chosen by the tracker in onSuccess; updateUI() only goes on to the server when this
	 * is non-null.
	 */
	Profile mProfile;
	
    public final String LOG_TAG ="FaceBook";
    
	/**
	 * One instance for the process; each call hands it the caller's Context, so the login UI
	 * starts from the Activity that asks for it.
	 */
	public static FaceBookLogin getInstance(Context context) {
		if (s_instance == null) {
			s_instance = new FaceBookLogin(context);
		}
		s_instance.context = context;
		return s_instance;
	}
	

	
	public FaceBookLogin(Context context) {
		this.context = context;
		
	}
	
	
	
	/**
	 * The CallbackManager must receive the host Activity's onActivityResult calls, otherwise none
	 * of the callbacks registered below fire.
	 */
	public void login(final CallbackManager callbackManager,Boolean goBinding){
		
		mgoBinding = goBinding;
		
		String imei = YingSP.getImei();
		String userID = YingSP.getUserId();
		String token = YingSP.getToken();
		LogUtil.d(LOG_TAG, "imei="+imei);
		LogUtil.d(LOG_TAG, "userID="+userID);
		LogUtil.d(LOG_TAG, "token=***");

		Log.d(TAG, "callbackManager="+callbackManager);
		// Registers the callbacks before any login starts so a result from the login screen has a
		// receiver; each call registers them again on the shared LoginManager.
		faceBookLogin(callbackManager);
		boolean isLoggedIn;

		//先取令牌，如果令牌没有过期，直接登录
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A non-null, unexpired token skips the Facebook screen entirely: the token goes straight
        // to the server and onSuccess is not involved.
        isLoggedIn = accessToken != null && !accessToken.isExpired();
	
        if(isLoggedIn){//令牌没有过期
        	 input_token = AccessToken.getCurrentAccessToken().getToken();//最新的令牌
        	 Log.d(TAG, "accessToken=***");
        	 new Thread(networkTask).start();
        	 
        }else{//过期的，重新登录
        	// The cast requires context to be an Activity; the result arrives later in onSuccess,
        	// onCancel or onError.
        	LoginManager.getInstance().logInWithReadPermissions((Activity)context,Arrays.asList("public_profile"));
        }

		
	}
	
	public FacebookCallback facebookCallback;
	public void faceBookLogin(final CallbackManager callbackManager) {
		LoginManager.getInstance().registerCallback(callbackManager,new FacebookCallback<LoginResult>()
				{
					@Override
					public void onSuccess(LoginResult loginResult) {
						Log.d(TAG, "loginResult.toString()------" + loginResult.toString());
						Log.d(TAG, "loginResult.getAccessToken()------="+ loginResult.getAccessToken());
				
						 // The profile may not be loaded yet when onSuccess runs, so the server
						 // step waits until the tracker sees a profile change.
						 mProfileTracker = new ProfileTracker(){//初始化Profile对象
				           @Override
				           protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
							   // On a first login oldProfile is null and currentProfile is set, so
							   // the new profile is kept; when both are non-null, the old one is
							   // kept instead.
							   if (currentProfile != null && oldProfile == null) {//首次登录时旧资料为空，取跟踪到的最新资料
								   mProfile = currentProfile;
							   }else{
								   mProfile = oldProfile;
							   }
							   // Stops after the first change, so updateUI(), and with it the
							   // server request, runs once per successful login.
							   mProfileTracker.stopTracking();
							   Log.d(TAG, "oldProfile="+oldProfile);
							   Log.d(TAG, "currentProfile="+currentProfile);
				              updateUI();
				           }
				         };
				  
				         mProfileTracker.startTracking();
				       
				         
					}

					@Override
					public void onCancel() {
						Log.d(TAG, "onCancel");
		
							    // Clears every WebView cookie before reporting status 0 with
							    // message "cancel"; CookieSyncManager is created first because its
							    // getInstance() requires a prior createInstance().
							    CookieSyncManager.createInstance(context);
					 
							    CookieManager cookieManager = CookieManager.getInstance();  					
							    cookieManager.removeAllCookie();
							    CookieSyncManager.getInstance().sync();
						
							    YingSDK.getInstance().Message( 0, "", "", "cancel", "",mgoBinding);

							    return ;

					}

					@Override
					public void onError(FacebookException e) {
						 // Reports status 0 with the exception's text as the message.
						 YingSDK.getInstance().Message( 0, "", "", e.toString(), "",mgoBinding);
						Log.d(TAG, "FacebookException=" +e);
					}
				});

	}
	
	/**
	 * Posts input_token to the server. On code 1 it stores userId, token and login type "2" and
	 * reports status 1. Any other code reports status 0 with the server's msg.
	 */
	Runnable    networkTask = new Runnable() {  
	        @Override  
	        public void run() {  
	            // 网络请求：用 Facebook 令牌在服务器登录
	        	 String msg = null;
	        	 // networkRequest() returns an empty string when the post throws; parsing that
	        	 // fails with JSONException, and the catch below reports status 0.
	        	 String str = networkRequest();
	        	 LogUtil.d(LOG_TAG, "注册服务器返回数据 str="+str);
	        	if(str.length()>=0){

	        		try {
	        		  JSONObject jsonobject=new JSONObject(str);
	        		  int code = jsonobject.getInt("code");
	        		  if(jsonobject != null && code == 1){

	        		  msg= jsonobject.getString("msg");
        			  JSONObject data= jsonobject.getJSONObject("data");
        			  String userID= data.getString("userId");
        			  String token= data.getString("token");
        				Log.d(LOG_TAG, "msg="+msg);
        				Log.d(LOG_TAG, "userID="+userID);
        				Log.d(LOG_TAG, "token=***");
        		
        				// Credentials are saved before the success report, so they are already
        				// stored when YingSDK.Message runs.
        				YingSP.saveUserID(userID);
        				YingSP.saveToken(token);
        				YingSP.saveLoginType("2");//记录用户登录类型
        				YingSDK.getInstance().Message( 1, userID, token, msg, "2",mgoBinding);
        		  
        		  }else{
        			  YingSDK.getInstance().Message( 0, "", "", jsonobject.optString("msg", null), "",mgoBinding);
        		  }
        			  
        		} catch (JSONException e) {
        			// msg is still null here unless the failure came after it was read, such as a
        			// missing data, userId or token field.
        			YingSDK.getInstance().Message( 0, "", "", msg, "",mgoBinding);
        			e.printStackTrace();
        		}
	  
	        }  
	    }}; 
	    
	    /**
	     * Builds the signed form for the overseas login endpoint and returns the raw response
	     * text, or an empty string if the post throws.
	     */
	    private String networkRequest(){
			
	    	
			SharedPreferences mPrefs = context.getSharedPreferences("APID", Context.MODE_PRIVATE);
		    // An app id never saved under "APID" is sent as an empty string.
		    String appid = mPrefs.getString("appid", "");
		    
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("imei", ""+YingSP.getImei());
			hashMap.put("app_id", ""+appid);
			hashMap.put("type", "3");
			hashMap.put("tp", "fb");
			hashMap.put("tpToken", input_token);
			hashMap.put("timestamp", ""+System.currentTimeMillis());
			
			// The signature is computed over the map before sign itself is added, so the sign
			// field is not part of its own input.
			String sign = SignUtils.getMd5Sign(context,hashMap);
			hashMap.put("sign", sign);
			
			String url = SdkConstant.OverSea_Login;
			LogUtil.d(LOG_TAG, "url="+url);
			
			String res = "";
			try {

			    res = HttpUtil.postRequset(url,hashMap);
			
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		return res;
	}
	

	/**
	 * Called from the profile tracker; it needs both a current access token and a chosen profile
	 * before starting the server request, otherwise it only logs.
	 */
	private void updateUI() {

		 boolean enableButtons = AccessToken.getCurrentAccessToken() != null;
		 Log.d(TAG, "enableButtons=" + enableButtons);
		 	if(enableButtons && mProfile != null){
		 		 String userId = mProfile.getId();
		 		 input_token = AccessToken.getCurrentAccessToken().getToken();//最新的令牌
				 String userName = mProfile.getName();
				 String linkUri = mProfile.getProfilePictureUri(100, 100).toString();
		 		
				 Log.d(TAG, "getToken------------------***");
		 		
				 Log.d(TAG, "getUserId------------------" + AccessToken.getCurrentAccessToken().getUserId());
		 		
				 Log.d(TAG, "getFirstName------------------" + mProfile.getFirstName());
				 Log.d(TAG, "getId------------------" + mProfile.getId());
				 Log.d(TAG, "getLastName------------------" + mProfile.getLastName());
				 Log.d(TAG, "getMiddleName------------------" + mProfile.getMiddleName());
				 Log.d(TAG, "getName------------------" + mProfile.getName());					 
				 Log.d(TAG, "getProfilePictureUri(50, 50)------------------" + mProfile.getProfilePictureUri(50, 50));
				 Log.d(TAG, "getCurrentProfile------------------" + Profile.getCurrentProfile().toString());
				
				new Thread(networkTask).start();
				
		 	}else{
		 		Log.d(TAG, "登录失败");
		 		return;
		 	}
	}
	

}
