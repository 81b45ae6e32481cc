/*
 * Single entry object the game calls to set up, log in, pay and report roles. onCreate must run
 * first: it keeps the Activity, stores the appid in the "APID" preferences that the pay switch and
 * role report read back, and creates the dialog manager and Facebook callback manager the other
 * methods use. Login flows end in Message, which moves to the UI thread and reports to the last
 * LoginListener; pay runs the server switch check on a worker thread, then opens the H5 page or a
 * Play purchase, and results reach the last PayListener through onPayResult or GooglePayServer.
 */
package com.renreno.yingsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.renreno.yingpay.GooglePayServer;
import com.renreno.yingpay.OverSeaPayActivityWeb;
import com.renreno.yingpay.PayListener;
import com.renreno.yingpay.paybean.OverSeaPayParam;
import com.renreno.yingsdk.base.BaseApplication;
import com.renreno.yingsdk.login.BindAccountDialog;
import com.renreno.yingsdk.login.DialogManager;
import com.renreno.yingsdk.login.GoogleLogin;
import com.renreno.yingsdk.net.HttpUtil;
import com.renreno.yingsdk.util.LogUtil;
import com.renreno.yingsdk.util.SignUtils;
import com.renreno.yingsdk.util.sharepre.YingSP;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 入口：初始化、登录、支付、角色上报和 Activity 生命周期
 */
public class YingSDK {

    public static String TAG = "YingSDK";

    /**
     * Created lazily by getInstance and held in a static field, so the Activity and listeners
     * persist between calls.
     */
    private static YingSDK s_instance = null;

    private Activity activity;
    private DialogManager dialogManager;
    /**
     * Replaced on each login call; Message reports to whichever listener was set last.
     */
    private LoginListener loginListener;
    /**
     * Replaced on each pay call; onPayResult and the purchase callback both report to the latest
     * one.
     */
    private PayListener payListener;

    /**
     * Facebook 登录结果经 onActivityResult 交给它
     */
    public CallbackManager callbackManager;

    public static YingSDK getInstance() {
        if (s_instance == null) {
            s_instance = new YingSDK();
        }
        return s_instance;
    }

    /**
     * 初始化，在 UI 线程调用
     */
    public void onCreate(Activity activity, String appid) {
        this.activity = activity;

        // 所有请求都从 "APID" 里读取 appid
        SharedPreferences sharedPreferences = activity.getSharedPreferences("APID", Context.MODE_PRIVATE);
        // commit writes before returning, so the worker threads that pay and submitExtraData start
        // later find the appid under key "appid".
        sharedPreferences.edit().putString("appid", appid).commit();

        // 动态权限，授权后保存 IMEI
        BaseApplication.getInstance().init(activity);
        // AppsFlyer
        BaseApplication.getInstance().initFluer(activity);

        dialogManager = new DialogManager(activity);
        callbackManager = CallbackManager.Factory.create();
    }

    /**
     * 登录过的账号自动登录（3 秒内可切换），否则显示登录界面
     */
    public void login(LoginListener listener) {
        this.loginListener = listener;
        if (YingSP.getIsLogin() && !TextUtils.isEmpty(YingSP.getUserId())) {
            dialogManager.loginChoseDialog_show();
        } else {
            dialogManager.loginDialog_show();
        }
    }

    /**
     * 各种登录方式的结果回调，常在子线程调用，所以都放到 UI 线程处理。ret 1 为成功。
     */
    public void Message(final int ret, final String userID, final String token, final String msg,
                        final String loginType, final Boolean goBinding) {
        // Callers may be on any thread; everything after this touches dialogs, Toasts and the
        // listener, so it runs on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 绑定账号：渠道登录成功后再去绑定
                if (Boolean.TRUE.equals(goBinding) && ret == 1) {
                    BindAccountDialog.getInstance(activity).Message(userID, loginType);
                    return;
                }

                // Built for both outcomes, so a failure still passes userID, token, msg and
                // loginType to the listener.
                JSONObject json = new JSONObject();
                try {
                    json.put("userID", userID);
                    json.put("token", token);
                    json.put("msg", msg);
                    json.put("loginType", loginType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                LogUtil.d(TAG, "Message ret=" + ret + " loginType=" + loginType);

                // Only ret 1 saves the login flag and closes the dialogs; any other value, for
                // example 0 or -1, shows msg or a default text and passes ret to the listener
                // unchanged.
                if (ret == 1) {
                    YingSP.saveIsLogin(true);
                    dialogManager.DismissAll();
                    if (loginListener != null) {
                        loginListener.onFinish(1, json.toString());
                    }
                } else {
                    Toast.makeText(activity, msg != null ? msg : "登录失败", Toast.LENGTH_SHORT).show();
                    if (loginListener != null) {
                        loginListener.onFinish(ret, json.toString());
                    }
                }
            }
        });
    }

    /**
     * 切换账号：重新显示登录界面
     */
    public void logout() {
        dialogManager.loginDialog_show();
    }

    /**
     * 支付：先问服务器是否开启应用内支付。关闭时用 H5 支付页面，开启时用 Google Play 购买后到服务器校验。
     */
    public void pay(final OverSeaPayParam param, PayListener listener) {
        this.payListener = listener;
        // Always overwrites any user_id the caller set with the saved one.
        param.user_id = YingSP.getUserId();
        LogUtil.d(TAG, "pay " + param.toString());

        // isInAppPayEnabled makes a blocking HTTP call, which must not run on the UI thread;
        // opening the page or purchase then goes back to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean inAppPay = isInAppPayEnabled();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!inAppPay) {
                            Intent intent = new Intent(activity, OverSeaPayActivityWeb.class);
                            intent.putExtra("PAY_KEY", param);
                            activity.startActivity(intent);
                        } else {
                            BillingClient.purchase(activity, param.product_id, new BillingClient.PurchaseListener() {
                                @Override
                                public void onPurchaseResult(String productId, String purchaseData) {
                                    // A null purchaseData means nothing was bought; it is reported
                                    // as YEC_PAY_FAILED, which the listener receives as 2.
                                    if (purchaseData != null) {
                                        param.iap_data = purchaseData;
                                        // GooglePayServer checks the purchase with the server and
                                        // reports to payListener itself.
                                        GooglePayServer.getInstance().pay(param, activity, payListener);
                                    } else {
                                        onPayResult(YingErrorCode.YEC_PAY_FAILED);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 应用内支付开关，读不到时按关闭处理
     */
    private boolean isInAppPayEnabled() {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("APID", Context.MODE_PRIVATE);
        String app_id = sharedPreferences.getString("appid", "");

        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("app_id", app_id);
        hashMap.put("timestamp", System.currentTimeMillis() + "");
        // The sign covers app_id and timestamp and is added last, so it never signs itself.
        String sign = SignUtils.getMd5Sign(activity, hashMap);
        hashMap.put("sign", sign);

        try {
            String str = HttpUtil.postRequset(SdkConstant.OverSea_Switch, hashMap);
            LogUtil.d(TAG, "OverSea_Switch str=" + str);
            JSONObject json = new JSONObject(str);
            // Enabled only when code is 20000 and data.enable is true; a missing key or non-JSON
            // reply throws, and the catch turns every failure into the H5 path.
            return json.getInt("code") == 20000 && json.getJSONObject("data").getBoolean("enable");
        } catch (Exception e) {
            LogUtil.e(TAG, "OverSea_Switch failed, use H5 pay: " + e);
            return false;
        }
    }

    /**
     * 支付结果：0 成功，2 失败，其它 1
     */
    public void onPayResult(YingErrorCode ret) {
        // Example: YEC_SUCCESS gives 0, YEC_PAY_FAILED 2, and YEC_PAY_USER_CANCEL or
        // YEC_PAY_FINISH 1; with no listener set the result is dropped.
        int code = YingErrorCode.YEC_SUCCESS == ret ? 0 :
                (YingErrorCode.YEC_PAY_FAILED == ret ? 2 : 1);
        if (payListener != null) {
            payListener.onFinish(code);
        }
    }

    /**
     * 角色信息上报
     */
    public void submitExtraData(final int type, final String roleId, final String roleName, final String roleLevel) {
        // Runs off the UI thread for the blocking post; the reply is only logged and failures only
        // printed, so the caller never learns the outcome.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = activity.getSharedPreferences("APID", Context.MODE_PRIVATE);
                String app_id = sharedPreferences.getString("appid", "");

                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("app_id", app_id);
                hashMap.put("userID", YingSP.getUserId());
                hashMap.put("type", type + "");
                // Null role values are left out of the posted body, since HttpUtil skips null
                // entries.
                hashMap.put("roleID", roleId);
                hashMap.put("roleName", roleName);
                hashMap.put("roleLevel", roleLevel);
                hashMap.put("timestamp", System.currentTimeMillis() + "");
                String sign = SignUtils.getMd5Sign(activity, hashMap);
                hashMap.put("sign", sign);

                try {
                    String str = HttpUtil.postRequset(SdkConstant.Updata_Info_URL, hashMap);
                    LogUtil.d(TAG, "submitExtraData str=" + str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public DialogManager getDialogManager() {
        return dialogManager;
    }

    /**
     * Every result goes to the Facebook CallbackManager, which exists only after onCreate; a
     * result is also read as a Google account only when its request code matches
     * GoogleLogin.RC_SIGN_IN.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook 登录
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Google 登录
        if (requestCode == GoogleLogin.RC_SIGN_IN) {
            GoogleLogin.getInstance(activity).handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passed to BaseApplication, whose init call in onCreate asked for the permissions.
        BaseApplication.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onDestroy() {
    }
}
