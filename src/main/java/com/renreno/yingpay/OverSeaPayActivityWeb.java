/*
 * Shows a hosted payment page in a WebView and reports the outcome to YingSDK. onCreate finds its
 * layout and views by resource name, builds a sorted parameter map from the OverSeaPayParam passed
 * under the PAY_KEY extra, serializes it with PayBase.serializeTreeMap, signs it and loads the
 * resulting URL. Results come back through onActivityResult, which reads a pay_result extra, or
 * through onKeyDown, which reports YEC_PAY_FINISH once the page cannot go back any further. Both
 * paths pass the code to YingSDK.getInstance().onPayResult.
 */
package com.renreno.yingpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.renreno.yingpay.paybean.OverSeaPayParam;
import com.renreno.yingsdk.SdkConstant;
import com.renreno.yingsdk.YingErrorCode;
import com.renreno.yingsdk.YingSDK;
import com.renreno.yingsdk.util.LogUtil;
import com.renreno.yingsdk.util.SignUtils;

import java.util.TreeMap;

public class OverSeaPayActivityWeb extends Activity {
	
	private String LOG_TAG = "OverSeaPayActivityWeb";
	private PayBase payBase = new PayBase();
	private WebView pay_webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Because IDs are looked up by name, the layout pay_activity_web and the views pay_webview
		// and pay_progressbar must exist under those names in this package; getIdentifier returns
		// 0 for a missing name.
		int res_activity_web_id = this.getResources().getIdentifier("pay_activity_web", "layout", this.getPackageName());
		this.setContentView(res_activity_web_id);
		final int pay_webview_id = this.getResources().getIdentifier("pay_webview", "id", this.getPackageName());
		final int pay_progressbar_id = this.getResources().getIdentifier("pay_progressbar", "id", this.getPackageName());
		pay_webview = (WebView)this.findViewById(pay_webview_id);
		ProgressBar pay_progressbar = (ProgressBar)this.findViewById(pay_progressbar_id);
		// The progress bar is hidden at start, and nothing below shows it again.
		pay_progressbar.setVisibility(View.GONE);
		WebSettings webSettings = pay_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setBuiltInZoomControls(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		pay_webview.setWebViewClient(new WebViewClient() {
			// Keeps every link inside this WebView instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			//ssl证书验证出错时回调，弹窗告知用户，不继续加载
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// Both buttons cancel the handler, so the page never loads over a failed
				// certificate; the two buttons differ only in their labels.
				AlertDialog.Builder builder = new AlertDialog.Builder(OverSeaPayActivityWeb.this);
				builder.setMessage("ssl证书验证失败");
				builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();	//证书无效，取消加载
						}
					}
				);
				builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							handler.cancel();	//取消加载，为默认方式
						}
					}
				);
				
				// Releasing the back key while the dialog is open also cancels the load and closes
				// the dialog, so the handler is not left waiting.
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if(event.getAction()==KeyEvent.ACTION_UP && keyCode==KeyEvent.KEYCODE_BACK){
							handler.cancel();
							dialog.dismiss();
							return true;
						}
						return false;
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		// The caller must put an OverSeaPayParam under PAY_KEY; without it the toString call below
		// throws and the activity does not start.
		OverSeaPayParam overSeaPayParam = this.getIntent().getParcelableExtra("PAY_KEY");
		LogUtil.d(LOG_TAG,"overSeaPayParam: "+overSeaPayParam.toString());
		LogUtil.d(LOG_TAG,"拿到以上参数后，真正调用H5支付");
		
		// Unlike the Google Play check, this map has no platform or iap_data entries, and the
		// signature below covers exactly these eleven keys.
		TreeMap<String, String> treeMap = new TreeMap<String, String>();
		treeMap.put("user_id", overSeaPayParam.getUser_id());
		treeMap.put("server_id", overSeaPayParam.getServer_id());
		treeMap.put("app_id", overSeaPayParam.getApp_id());
		treeMap.put("product_id", overSeaPayParam.getProduct_id());
		treeMap.put("amount", overSeaPayParam.getAmount()+"");
		treeMap.put("currency", overSeaPayParam.getCurrency());
		treeMap.put("trade_no", overSeaPayParam.getTrade_no());
		treeMap.put("subject", overSeaPayParam.getSubject());
		treeMap.put("body", overSeaPayParam.getBody());
		treeMap.put("timestamp", overSeaPayParam.getTimestamp());
		treeMap.put("nonce_str", overSeaPayParam.getNonce_str());
		// Joins the key=value pairs with & in key order, without URL encoding, giving for instance
		// amount=6&app_id=1 for two entries.
		String queryStr = payBase.serializeTreeMap(treeMap);
		// The signature is computed over the same sorted map and appended as the last query
		// parameter.
		String sign = SignUtils.getMd5Sign(OverSeaPayActivityWeb.this, treeMap); 
		String url = SdkConstant.OverSea_H5_Pay_URL+"?"+queryStr+"&sign="+sign;
		LogUtil.d(LOG_TAG,"H5url==="+url);
		pay_webview.loadUrl(url);
		// The chrome client only forwards progress changes to the default handler.
		pay_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		LogUtil.d(LOG_TAG, "requestCode=" + requestCode);
		LogUtil.d(LOG_TAG, "resultCode=" + resultCode);
		LogUtil.d(LOG_TAG, "data=" + data);
		
		// When no result Intent is returned, nothing is reported and the activity stays open.
		if (data != null)
		{
			YingErrorCode retCode = YingErrorCode.YEC_PAY_FAILED;
			
			// pay_result is compared case-insensitively: success maps to YEC_SUCCESS, cancel maps
			// to YEC_PAY_USER_CANCEL, and fail or any other value stays YEC_PAY_FAILED.
			String str = data.getExtras().getString("pay_result");
			if(str.equalsIgnoreCase("success"))
			{
				// result_data 读取后不做验签
				if (data.hasExtra("result_data")) {
					data.getExtras().getString("result_data");
				}
				retCode = YingErrorCode.YEC_SUCCESS;
			}
			else if(str.equalsIgnoreCase("fail"))
				retCode = YingErrorCode.YEC_PAY_FAILED;
			else if(str.equalsIgnoreCase("cancel"))
				retCode = YingErrorCode.YEC_PAY_USER_CANCEL;
			
			// The activity finishes right after reporting, so this path reports a result at most
			// once.
			YingSDK.getInstance().onPayResult(retCode);
			
			finish();
		}		
	}
	@Override
	protected void onResume()
	{
		LogUtil.d(LOG_TAG,"onResume called.");
		super.onResume();
	}
	
	@Override
	public void onStop ()
	{
		super.onStop();
		
		LogUtil.d(LOG_TAG,"onStop called.");
		
		super.onResume();
	}
	@Override
	public void onDestroy() {
		LogUtil.d(LOG_TAG, "onDestroy");	
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		LogUtil.d(LOG_TAG, "onKeyDown界面取消");
		// Back first walks the WebView history; only when there is no earlier page, or for any
		// other key, is the SDK told YEC_PAY_FINISH and the default handling run, which for back
		// closes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK && pay_webview.canGoBack()){
			pay_webview.goBack();
			Log.d(LOG_TAG, "aaa");
			return true;
		}else{
			Log.d(LOG_TAG, "bbb");
			YingErrorCode keydown = YingErrorCode.YEC_PAY_FINISH;
			YingSDK.getInstance().onPayResult(keydown);
			return super.onKeyDown(keyCode, event);
		}
		
	}
	
}
