/*
 * Keeps the Context the SDK runs against in a static field and does start-up work around it. init
 * stores the context, then asks MPermissionUtils for phone-state and storage permissions; when
 * they are granted it collects device info through PhoneUtils, and when they are denied it shows a
 * tips dialog. onRequestPermissionsResult passes the host's permission results on to
 * MPermissionUtils, where init registered that listener. initFluer reads the AppsFlyer dev key
 * from manifest meta-data and starts AppsFlyer tracking.
 */
package com.renreno.yingsdk.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.renreno.yingsdk.util.LogUtil;
import com.renreno.yingsdk.util.MPermissionUtils;
import com.renreno.yingsdk.util.PhoneUtils;
import com.renreno.yingsdk.util.SignUtils;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

/**
 *
 * 包含初始化所需
 *
 */

public class BaseApplication extends Application {

    /**
     * This field is set only by init, so getApp returns null until init has run with a non-null
     * context.
     */
    private static Context application;
    private static BaseApplication applications;

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs only when Android creates this class as the process Application, not for
        // instances made by getInstance.
        LogUtil.showLogEnabled = false;
    }

    public static BaseApplication getInstance() {
        if (applications == null) {
            applications = new BaseApplication();
        }
        return applications;
    }

    /**
     * 初始化当前资源
     */
    public void init(Context context){
        // A null context is ignored, and any context stored earlier stays in place.
        if (context ==null){
            return ;
        }
        // The context must be an Activity, because the next call casts getApp() to Activity and
        // that cast throws ClassCastException for any other Context.
        application = context;
        //动态权限及获取基本信息
        MPermissionUtils.requestPermissionsResult((Activity) BaseApplication.getApp(), 1, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE","android.permission.READ_EXTERNAL_STORAGE"},
                new MPermissionUtils.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        Log.d("BaseApplication","aaa");
                        //获取手机基本信息
                        PhoneUtils.getPhoneBaseInfo(application);
                    }

                    @Override
                    public void onPermissionDenied() {
                        Log.d("BaseApplication","bbb");
                        MPermissionUtils.showTipsDialog(BaseApplication.getApp());
                    }
                });
    }

    /**
     * 初始化AppsFlyer
     */
    public  void initFluer(Context context){
        Log.d("BaseApplication","initFluer");
        String af_dev_key =SignUtils.getMetaDataValue(context,"AF_DEV_KEY");
        Log.d("BaseApplication","af_dev_key loaded");
        // All four callbacks are empty, so attribution results arrive but are ignored.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> map) {}
            @Override
            public void onInstallConversionFailure(String s) {
            }
            @Override
            public void onAppOpenAttribution(Map<String, String> map) {

            }

            @Override
            public void onAttributionFailure(String s) {

            }
        };
        Log.d("BaseApplication","AppsFlyerLib init");
        // init runs before startTracking, and tracking starts on context.getApplicationContext(),
        // which must be an Application or the cast fails.
        AppsFlyerLib.getInstance().init(af_dev_key,conversionListener, context);
        Log.d("BaseApplication","AppsFlyerLib startTracking");
        AppsFlyerLib.getInstance().startTracking((Application) context.getApplicationContext());
        Log.d("BaseApplication","AppsFlyerLib stop");
    }
    /**
     * 获取当前保存的Context
     */
    public static Context getApp() {
        return application;
    }

    /**
     * 请求权限结果，对应onRequestPermissionsResult()方法
     *
     * @param requestCode  请求码
     * @param permissions  权限
     * @param grantResults 授予权限结果
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions
            , int[] grantResults) {
        MPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
