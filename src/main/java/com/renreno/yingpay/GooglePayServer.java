/*
 * Sends a completed Google Play purchase to the payment server for checking and reports the
 * outcome to the caller on the UI thread. pay stores the parameters, activity and listener in
 * fields of the one shared instance, then starts a background thread that runs payTask. payTask
 * calls networkRequest to post a signed, name-sorted parameter map, parses the JSON reply, records
 * an AppsFlyer purchase event when code is 20000, and hands the result to onPayResult. pay must
 * run first, because networkRequest and onPayResult read the fields it sets.
 */
package com.renreno.yingpay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.renreno.yingpay.paybean.OverSeaPayParam;
import com.renreno.yingsdk.SdkConstant;
import com.renreno.yingsdk.YingErrorCode;
import com.renreno.yingsdk.net.HttpUtil;
import com.renreno.yingsdk.util.LogUtil;
import com.renreno.yingsdk.util.SignUtils;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class GooglePayServer {
	
	private static GooglePayServer s_instance = null;
	public static String TAG = "GooglePayServer";
	private Activity m_context = null;
	private PayBase payBase = new PayBase();
	public OverSeaPayParam m_payParam = null;
	public PayListener paylistener = null;
	
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static GooglePayServer getInstance() {
		if (s_instance == null) {
			s_instance = new GooglePayServer();
		}
		return s_instance;
	}
	
	/**
	 * Returns at once; the result arrives later through plistener.onFinish.
	 */
	public void pay(OverSeaPayParam overSeaPayParam,Activity con,PayListener plistener){
		this.m_payParam = overSeaPayParam;
		this.m_context = con;
		this.paylistener = plistener;
		new Thread(payTask).start();
	}
	
	
	// 后台线程中向服务器校验谷歌支付结果
	Runnable payTask = new Runnable() {
		public void run() {
		    	String str = networkRequest();
		    	LogUtil.d(TAG, "谷歌支付返回 str="+str);
		    	if(str.length()<0){
		    		onPayResult(YingErrorCode.YEC_PAY_FAILED);
		    	}else{
			    	JSONObject json;
					try {
						// A reply that is not JSON lands in the catch below and is reported as a
						// failure; this includes the empty string networkRequest returns when the
						// request threw.
						json = new JSONObject(str);
						// getInt throws JSONException when code is missing, which is also reported
						// as a failure; only the value 20000 counts as success.
						int status = json.getInt("code");
						if(json!=null&&status == 20000){
							Log.d(TAG,"m_payParam.getAmount():"+m_payParam.getAmount());
							Map<String, Object> eventValues =new HashMap<String, Object>();
							// Revenue is sent with a fixed CNY currency, whatever currency the pay
							// parameters carry.
							eventValues.put("af_revenue", m_payParam.getAmount());
							eventValues.put("af_currency", "CNY");
							AppsFlyerLib.getInstance().trackEvent(m_context.getApplicationContext(),"af_purchase" , eventValues);
							onPayResult(YingErrorCode.YEC_SUCCESS);
						}else{
							onPayResult(YingErrorCode.YEC_PAY_FAILED);
						}
					} catch (JSONException e) {
						onPayResult(YingErrorCode.YEC_PAY_FAILED);
						e.printStackTrace();
					}
		    	}
	}};
	
	public String networkRequest() {
		// TreeMap keeps keys in ascending order, so both the signature and the posted body see the
		// parameters sorted by name, for example amount before app_id.
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		treeMap.put("user_id", m_payParam.getUser_id());
		treeMap.put("server_id", m_payParam.getServer_id());
		treeMap.put("app_id", m_payParam.getApp_id());
		treeMap.put("product_id", m_payParam.getProduct_id());
		treeMap.put("amount", m_payParam.getAmount()+"");
		treeMap.put("currency", m_payParam.getCurrency());
		treeMap.put("trade_no", m_payParam.getTrade_no());
		treeMap.put("subject", m_payParam.getSubject());
		treeMap.put("body", m_payParam.getBody());
		treeMap.put("platform", m_payParam.platform);
		treeMap.put("timestamp", m_payParam.getTimestamp());
		treeMap.put("iap_data", m_payParam.iap_data);
		treeMap.put("nonce_str", m_payParam.getNonce_str());
		// The signature is computed before sign is added, so the sign entry is not part of the
		// signed data.
		String sign = SignUtils.getMd5Sign(m_context, treeMap); 
		treeMap.put("sign", sign);
		String url = SdkConstant.GOOGLEPAY_CHECKSERVER;
		Log.d(TAG, treeMap.toString());
		String res = "";
		LogUtil.d(TAG, "url=" + url);
		// Any request exception is swallowed and res stays empty, which payTask then reports as a
		// failure.
		try {
			res = HttpUtil.postRequset(url, treeMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Maps YEC_SUCCESS to 0, YEC_PAY_FAILED to 2 and any other code to 1, and calls the listener
	 * on the UI thread through m_context.
	 */
	public void onPayResult(final YingErrorCode ret)
	{		
		m_context.runOnUiThread(new Runnable() {
			public void run(){
				int code = YingErrorCode.YEC_SUCCESS == ret ? 0 : 
					(YingErrorCode.YEC_PAY_FAILED == ret ? 2 : 1);
							
				if (paylistener != null) {
					paylistener.onFinish(code);
				}
			}
		});
	}
}
