/* Stand-in for the U8 aggregation SDK's centre, U8SDK (an outside framework not served by any
 * registry); not the real framework. Written from its callers: it holds the channel config read
 * by U8Application, creates the channel's plug-ins on init, hands lifecycle calls to the channel's
 * activity callback and results to the game's listener. The U8 server's login check can't be had:
 * onLoginResult makes the UToken from the reply's own userid and token. */
package com.u8.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;
import com.u8.sdk.verify.UToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Properties;

public class U8SDK {

	private static U8SDK instance;

	private SDKParams sdkParams = new SDKParams(new Properties());
	private Activity context;
	private Handler mainThreadHandler;
	private IU8SDKListener listener;
	private ActivityCallbackAdapter activityCallback;

	public static U8SDK getInstance() {
		if (instance == null)
			instance = new U8SDK();
		return instance;
	}

	// U8Application 读取 assets 中的 developer_config.properties 后设置
	void setConfig(Properties config) {
		sdkParams = new SDKParams(config);
	}

	public SDKParams getSDKParams() {
		return sdkParams;
	}

	public int getCurrChannel() {
		return Integer.parseInt(sdkParams.getString("U8_Channel"));
	}

	public void init(Activity activity) {
		this.context = activity;
		this.mainThreadHandler = new Handler(Looper.getMainLooper());
		U8User.getInstance().init();
		U8Pay.getInstance().init();
	}

	public Activity getContext() {
		return context;
	}

	public void setSDKListener(IU8SDKListener listener) {
		this.listener = listener;
	}

	public void setActivityCallback(ActivityCallbackAdapter callback) {
		this.activityCallback = callback;
	}

	public void runOnMainThread(Runnable runnable) {
		mainThreadHandler.post(runnable);
	}

	public void onResult(int code, String msg) {
		if (listener != null)
			listener.onResult(code, msg);
	}

	public void onLoginResult(String result) {
		if (listener == null)
			return;
		listener.onLoginResult(result);
		// 代替 U8 服务器的登录验证：取渠道返回的 userid 和 token
		String userid = "";
		String token = "";
		try {
			JSONObject json = new JSONObject(result);
			userid = json.optString("userid");
			token = json.optString("token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (userid.length() > 0 && token.length() > 0) {
			listener.onAuthResult(new UToken(userid, token));
		} else {
			listener.onResult(5, "auth failed");
		}
	}

	public void onCreate() {
		if (activityCallback != null)
			activityCallback.onCreate();
	}

	public void onStart() {
		if (activityCallback != null)
			activityCallback.onStart();
	}

	public void onResume() {
		if (activityCallback != null)
			activityCallback.onResume();
	}

	public void onPause() {
		if (activityCallback != null)
			activityCallback.onPause();
	}

	public void onStop() {
		if (activityCallback != null)
			activityCallback.onStop();
	}

	public void onRestart() {
		if (activityCallback != null)
			activityCallback.onRestart();
	}

	public void onDestroy() {
		if (activityCallback != null)
			activityCallback.onDestroy();
	}

	public void onNewIntent(Intent intent) {
		if (activityCallback != null)
			activityCallback.onNewIntent(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityCallback != null)
			activityCallback.onActivityResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		if (activityCallback != null)
			activityCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
	}

}
