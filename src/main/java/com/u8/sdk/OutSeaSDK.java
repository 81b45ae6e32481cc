/*
 * Bridges the U8 framework to YingSDK. initSDK must run first: it stores the current Activity and
 * the app id from SDKParams, registers a callback that forwards Activity lifecycle events to
 * YingSDK, and starts YingSDK. Login and pay report code 0 when the network is down; otherwise
 * they call YingSDK and turn its results into U8SDK.onResult codes and a login JSON. The app id
 * kept by initSDK is reused by pay.
 */
package com.u8.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.renreno.yingpay.PayListener;
import com.renreno.yingpay.paybean.OverSeaPayParam;
import com.renreno.yingsdk.LoginListener;
import com.renreno.yingsdk.YingSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class OutSeaSDK {

	public Activity mactivity;

	private static OutSeaSDK instance;
	public static String TAG = "OutSeaSDK";

	public static OutSeaSDK getInstance() {
		if (instance == null)
			instance = new OutSeaSDK();
		return instance;
	}

	public String appid;

	/**
	 * Only the app id is kept in a field; the Google and Facebook values are read just to be
	 * logged, and the secret is logged only as whether it is present.
	 */
	private void parseParams(SDKParams params) {
		appid = params.getString("OVERSEA_APPID");
		Log.d(TAG, "appid=" + appid);
		String appSecret = params.getString("OVERSEA_APPSECRET");
		// 密钥本身不写入日志
		Log.d(TAG, "OVERSEA_APPSECRET set=" + (appSecret != null));
		String googleClientid = params.getString("GOOGLE_CLIENTID");
		Log.d(TAG, "GOOGLE_CLIENTID=" + googleClientid);
		String googleBase64Rsa = params.getString("GOOGLE_BASE64RSA");
		Log.d(TAG, "GOOGLE_BASE64RSA=" + googleBase64Rsa);
		String fb_client = params.getString("FACEBOOK_APPID");
		Log.d(TAG, "FB_APPID=" + fb_client);
		String fb_protocil_id = params.getString("FACEBOOK_PROTOCOL_SCHEME");
		Log.d(TAG, "FB_Login_ProtocilID=" + fb_protocil_id);

	}

	public void initSDK(SDKParams params) {
		mactivity = U8SDK.getInstance().getContext();
		parseParams(params);
		initSDK();
	}

	private void initSDK() {
		try {
			// Registers the forwarder before YingSDK.onCreate, so lifecycle events that arrive
			// after start-up already reach YingSDK; onStart and onBackPressed forward nothing.
			U8SDK.getInstance().setActivityCallback(
					new ActivityCallbackAdapter() {
						@Override
						public void onStop() {
							YingSDK.getInstance().onStop();
						}

						@Override
						public void onStart() {

						}

						@Override
						public void onResume() {
							YingSDK.getInstance().onResume();
						}

						@Override
						public void onRestart() {
							YingSDK.getInstance().onRestart();
						}

						@Override
						public void onPause() {
							YingSDK.getInstance().onPause();
						}

						@Override
						public void onNewIntent(Intent intent) {
							YingSDK.getInstance().onNewIntent(intent);
						}

						@Override
						public void onDestroy() {
							YingSDK.getInstance().onDestroy();
						}

						@Override
						public void onBackPressed() {
						}

						@Override
						public void onActivityResult(int requestCode,
								int resultCode, Intent data) {
							YingSDK.getInstance().onActivityResult(requestCode,
									resultCode, data);
						}

						@Override
						public void onRequestPermissionResult(int requestCode,
								String[] permissions, int[] grantResults) {
							// Runs the adapter's own handling first, then passes the permission
							// result to YingSDK.
							super.onRequestPermissionResult(requestCode,
									permissions, grantResults);
							YingSDK.getInstance().onRequestPermissionsResult(
									requestCode, permissions, grantResults);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
			U8SDK.getInstance().onResult(2,
					"init failed. exception:" + e.getMessage());
		}
		YingSDK.getInstance().onCreate(mactivity, appid);

		U8SDK.getInstance().onResult(1, "init success");
	}

	public void login() {
		if (!SDKTools.isNetworkAvailable(U8SDK.getInstance().getContext())) {
			U8SDK.getInstance().onResult(0, "The network now is unavailable");
		} else {
			try {
				YingSDK.getInstance().login(new LoginListener() {
					@Override
					public void onFinish(int ret, String data) {
						Log.d(TAG, " LoginListener: ret:=== " + ret
								+ " , data: " + data);
						try {

							// The payload is parsed before ret is checked, so a failure whose data
							// is not JSON throws here and code 5 is never sent.
							JSONObject object = new JSONObject(data);
							if (ret == 1) {
								// Code 4 is sent before the token and userID fields are read, so
								// if either is missing, the JSONException skips onLoginResult
								// after success was already reported.
								U8SDK.getInstance().onResult(4,
										"login success");
								String token, userid;
								token = object.getString("token");
								userid = object.getString("userID");
								// Repackages the result for U8SDK as {"token": ..., "userid":
								// ...}, renaming YingSDK's userID key to lowercase.
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("token", token);
								jsonObject.put("userid", userid);
								U8SDK.getInstance().onLoginResult(
										jsonObject.toString());
								Log.d(TAG, "上传服务器");
							} else {
								Log.d(TAG, "登录失败");
								U8SDK.getInstance().onResult(5, "login failed");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void pay(PayParams params) {
		if (!SDKTools.isNetworkAvailable(U8SDK.getInstance().getContext())) {
			U8SDK.getInstance().onResult(0, "The network now is unavailable");
		} else {
			try {
				// Copies the order from PayParams into YingSDK's parameter object, adding the
				// stored appid and fixed values for currency and platform.
				OverSeaPayParam tmpParam = new OverSeaPayParam();
				tmpParam.setRole_id(params.getRoleId());
				tmpParam.server_id = params.getServerId();
				tmpParam.app_id = appid;
				tmpParam.product_id = params.getProductId();
				tmpParam.amount = params.getPrice();
				tmpParam.currency = "USD";
				tmpParam.trade_no = params.getOrderID();
				tmpParam.subject = params.getProductName();
				tmpParam.body = params.getProductName();
				tmpParam.platform = "android";
				// At a clock reading of 1000 ms, timestamp would be "1000" and nonce_str
				// "1000123", the millisecond count with 123 appended; the two readings are taken
				// separately.
				tmpParam.timestamp = System.currentTimeMillis() + "";
				tmpParam.nonce_str = System.currentTimeMillis() + "123";

				Log.d("MainActivity", "start pay");
				YingSDK.getInstance().pay(tmpParam, new PayListener() {

					@Override
					public void onFinish(int result) {

					}
				});
			} catch (Exception e) {
				U8SDK.getInstance().onResult(11,
						"pay failed. exception:" + e.getMessage());
				e.printStackTrace();
			}
		}

	}

	public void exit(){
		// The U8SDK context must be an Activity, since the dialog is built on it and finish() is
		// called on it below.
		AlertDialog.Builder builder =new AlertDialog.Builder(U8SDK.getInstance().getContext());
		builder.setTitle("退出确认");
		builder.setMessage("主公，现在还早，要不要再玩一会？");
		builder.setCancelable(true);
		// The positive button only closes the dialog, so the game keeps running.
		builder.setPositiveButton("好吧", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				U8SDK.getInstance().getContext().finish();
				System.exit(0);
			}
		});
		builder.show();
	}

	public void submitExtraData(UserExtraData data) {
		// Only data type 4 is forwarded to YingSDK, with the role id, name and level; every other
		// type is dropped.
		switch (data.getDataType()) {
		// 4：角色升级
		case 4:
			Log.d(TAG, "准备上报等级");
			YingSDK.getInstance().submitExtraData(
					4, data.getRoleID(),
					data.getRoleName(), data.getRoleLevel());
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a JSON string with username, uin and token keys; if put throws, the keys added so far
	 * are still returned.
	 */
	private String encodeLoginResult(String name, String uid, String token) {
		JSONObject json = new JSONObject();
		try {
			json.put("username", name);
			json.put("uin", uid);
			json.put("token", token);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

}
