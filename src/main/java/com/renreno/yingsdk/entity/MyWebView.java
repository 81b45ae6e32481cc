/*
 * A WebView subclass that adds no behaviour; both constructors pass straight through, the second
 * serving layout inflation.
 */
package com.renreno.yingsdk.entity;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 用户协议页面的 WebView（布局 yingsdk_activity_agreement 中的 wbView）
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
