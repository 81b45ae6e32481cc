/*
 * Shows the user agreement web page in a full-screen activity with a close button. onCreate
 * resolves the layout and view ids by resource name at runtime, makes the close button finish the
 * activity and starts loading SdkConstant.User_Protocol_URL in the web view. It also installs a
 * client that, on a certificate error, asks the user in a dialog whether to continue or cancel the
 * load.
 */
package com.renreno.yingsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.renreno.yingsdk.entity.MyWebView;

public class AgreementActivity extends Activity {

    ImageView close;
    MyWebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name in the running package rather than through a generated R
        // constant, and an unknown name yields 0.
        int layoutId = getResources().getIdentifier("yingsdk_activity_agreement", "layout", getPackageName());
        setContentView(layoutId);

        //返回按钮
        close = (ImageView) findViewById(getResources().getIdentifier("yingsdk_agreement_back", "id", getPackageName()));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is attached only to close, so this check passes on every click.
                if (view == close) {
                    finish();
                }
            }
        });

        // The view whose id name is wbView must be a MyWebView, or this cast throws
        // ClassCastException.
        myWebView = (MyWebView) findViewById(getResources().getIdentifier("wbView", "id", getPackageName()));
        //链接在当前WebView中打开
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        //加载用户协议页面
        myWebView.loadUrl(SdkConstant.User_Protocol_URL);
        //证书校验失败时由用户选择继续或取消
        WebViewClient mWebviewclient = new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The handler is kept in a final local so the anonymous dialog listeners below can
                // reach it, and each error gets its own dialog holding its own handler.
                final SslErrorHandler mHandler = handler;
                AlertDialog.Builder builder = new AlertDialog.Builder(AgreementActivity.this);
                String message = "ssl\u8bc1\u4e66\u9a8c\u8bc1\u5931\u8d25";
                builder.setMessage(message);
                builder.setPositiveButton("\u7ee7\u7eed", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHandler.proceed();
                    }
                });
                builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHandler.cancel();

                    }
                });
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode, KeyEvent event) {
                        // This acts only on key release, so one back press cancels the handler
                        // once rather than on both its down and up events. Returning true consumes
                        // the key, and other keys fall through to the default dialog handling.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            mHandler.cancel();
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        };
        myWebView.setWebViewClient(mWebviewclient);
    }
}
