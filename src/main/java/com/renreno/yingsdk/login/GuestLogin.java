/*
 * Logs the device in as a guest on a worker thread and reports the outcome through
 * YingSDK.getInstance().Message. login stores the binding flag and picks a path from the saved
 * token. With a token, QuickLoginTask posts it to SdkConstant.OverSea_Check to be verified.
 * Without one, networkTask posts the imei to SdkConstant.OverSea_Login to create an account, then
 * saves the returned user id, the token and login type "1". Both requests read the app id from the
 * "APID" preferences and are signed by SignUtils.getMd5Sign. Both threads read the shared
 * mGuestgoBinding when they report, so a second login call made before a thread finishes changes
 * the flag that thread reports.
 */
package com.renreno.yingsdk.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.renreno.yingsdk.SdkConstant;
import com.renreno.yingsdk.YingSDK;
import com.renreno.yingsdk.net.HttpUtil;
import com.renreno.yingsdk.util.LogUtil;
import com.renreno.yingsdk.util.PhoneUtils;
import com.renreno.yingsdk.util.SignUtils;
import com.renreno.yingsdk.util.sharepre.SPUtils;
import com.renreno.yingsdk.util.sharepre.YingSP;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function    : 游客登陆
 */

public class GuestLogin {

    public final String LOG_TAG = "GuestLogin";

    /**
     * Process-wide instance created lazily by getInstance.
     */
    private static GuestLogin s_instance = null;

    /**
     * Used for the "APID" preferences, request signing and PhoneUtils; getInstance replaces it on
     * every call.
     */
    Context context;

    /**
     * Passed unchanged as the last argument of every Message callback; it is null until login has
     * been called.
     */
    Boolean mGuestgoBinding;

    public GuestLogin(Context activity) {
        context = activity;
    }

    /**
     * The instance lives for the whole process; each call hands it the caller's Context.
     */
    public static GuestLogin getInstance(Context activity) {
        if (s_instance == null) {
            s_instance = new GuestLogin(activity);
        }
        s_instance.context = activity;
        return s_instance;
    }

    /**
     * Returns at once; the result arrives later through YingSDK Message, called on the worker
     * thread.
     */
    public void login(Boolean goBinding) {

        mGuestgoBinding = goBinding;

        String imei = YingSP.getImei();
        String userID = YingSP.getUserId();
        String token = YingSP.getToken();

        LogUtil.d(LOG_TAG, "imei=" + imei);
        LogUtil.d(LOG_TAG, "userID=" + userID);
        LogUtil.d(LOG_TAG, "token=" + (TextUtils.isEmpty(token) ? "" : "***"));

        // A saved token means an account was created earlier, so only verification is needed; a
        // null or empty token sends the call to registration.
        if (!TextUtils.isEmpty(token)) {//已经注册，判断是否过期
            LogUtil.d(LOG_TAG, "之前已经游客登陆过，验证token去登录就行");
            Thread mthread = new Thread(QuickLoginTask);
            mthread.start();
        } else {
            LogUtil.d(LOG_TAG, "创建游客账号");
            Thread mthread = new Thread(networkTask);
            mthread.start();
        }

    }

    /**
     * Registers a new guest account; on code 1 it saves the account and reports 1 with type "1",
     * and on any other code or an unparsable reply it reports 0.
     */
    Runnable networkTask = new Runnable() {

        @Override
        public void run() {

            String str = networkRequest();//注册

            LogUtil.d(LOG_TAG, "注册服务器返回数据 str=" + str);

            if (str.length() >= 0) {
                // Only the success branch assigns this, so failure reports carry a null message.
                String message = null;
                try {
                    // When the request failed, networkRequest returns "", this constructor throws,
                    // and the catch reports failure.
                    JSONObject json = new JSONObject(str);
                    int code = json.getInt("code");
                    if (json != null && code == 1) {

                        message = json.getString("msg");
                        JSONObject data = json.getJSONObject("data");
                        String userID = data.getString("userId");
                        String token = data.getString("token");

                        Log.d(LOG_TAG, "msg=" + message);
                        Log.d(LOG_TAG, "userID=" + userID);
                        Log.d(LOG_TAG, "token=" + (TextUtils.isEmpty(token) ? "" : "***"));

                        // Saved before the callback, so the next login finds the token and goes
                        // through QuickLoginTask.
                        YingSP.saveUserID(userID);
                        YingSP.saveToken(token);
                        YingSP.saveLoginType("1");//辨别游客登录

                        //====================================================
                        //游客登录成功
                        YingSDK.getInstance().Message(
                                1, userID, token, message,
                                "1", mGuestgoBinding);
                        //====================================================


                        return;
                    } else {
                        YingSDK.getInstance().Message(
                                0, "", "", message, "", mGuestgoBinding);
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    YingSDK.getInstance().Message(0, "", "", message, "", mGuestgoBinding);

                    return;
                }
            }
        }
    };

    /**
     * Verifies the saved token: code 1 reports 1, code 2 reports 2, and any other code or a parse
     * failure reports 0; every non-success path also clears the stored preferences.
     */
    Runnable QuickLoginTask = new Runnable() {

        @Override
        public void run() {

            String str = QuickLoginRequest();//验证token
            LogUtil.d(LOG_TAG, "游客验证token服务器返回" + str);

            String message = null;
            try {
                JSONObject json = new JSONObject(str);
                int code = json.getInt("code");

                if (json != null && code == 1) {
                    message = json.getString("msg");

                    // The verification reply carries no ids, so the success report reuses the
                    // stored ones.
                    String userID = YingSP.getUserId();
                    String token = YingSP.getToken();

                    //====================================================
                    //游客登录成功
                    YingSDK.getInstance().Message(
                            1, userID, token, message,
                            "1", mGuestgoBinding);
                    //====================================================

                } else if (json != null && code == 2) {
                    LogUtil.d(LOG_TAG, "登录已过期");
                    YingSDK.getInstance().Message
                            (2, "", "", message, "", mGuestgoBinding);

                    // Clearing removes the token, so the next login registers a new guest account.
                    SPUtils spUtils = SPUtils.getInstance();
                    spUtils.clearData();

                    // Only this branch calls getPhoneBaseInfo after clearing; the other failure
                    // branches clear without it.
                    PhoneUtils.getPhoneBaseInfo(context);
                } else {
                    YingSDK.getInstance().Message
                            (0, "", "", message, "", mGuestgoBinding);

                    SPUtils spUtils = SPUtils.getInstance();
                    spUtils.clearData();
                }
            } catch (JSONException e) {
                LogUtil.d(LOG_TAG, "网络请求错误");
                YingSDK.getInstance().Message
                        (0, "", "", message, "", mGuestgoBinding);

                SPUtils spUtils = SPUtils.getInstance();
                spUtils.clearData();

                e.printStackTrace();
            }
        }

    };


    /**
     * Sends imei, app_id, type "1" and a millisecond timestamp, then the signature; returns "" if
     * the post throws.
     */
    private String networkRequest() {

        String url;
        String returnString = "";
        SharedPreferences sharedPreferences = context.getSharedPreferences("APID",
                Context.MODE_PRIVATE);
        String app_id = sharedPreferences.getString("appid", "");

        HashMap<String, String> hashMap = new HashMap<>();
        // Concatenating with "" turns a null imei into the text "null" rather than a null value.
        hashMap.put("imei", YingSP.getImei() + "");
        hashMap.put("app_id", app_id);
        hashMap.put("type", "1");
        hashMap.put("timestamp", System.currentTimeMillis() + "");
        // The signature is computed before "sign" is added, so it covers only the other four
        // entries.
        String sign = SignUtils.getMd5Sign(context, hashMap);
        hashMap.put("sign", sign);
        url = SdkConstant.OverSea_Login;
        LogUtil.d(LOG_TAG, "url=" + url);
        Log.d(LOG_TAG, "hashMap:" + hashMap);
        try {
            //POST 请求
            returnString = HttpUtil.postRequset(url, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnString;
    }

    //快速登陆，验证已保存的token
    private String QuickLoginRequest() {
        String url;
        String returnString = "";
        HashMap<String, String> hashMap = new HashMap<>();
        try {
            String token = YingSP.getToken();
            hashMap.put("token", token);
            hashMap.put("timestamp", System.currentTimeMillis() + "");

            SharedPreferences sharedPreferences = context.getSharedPreferences("APID",
                    Context.MODE_PRIVATE);
            String app_id = sharedPreferences.getString("appid", "");
            hashMap.put("app_id", "" + app_id);

            String sign = SignUtils.getMd5Sign(context, hashMap);
            hashMap.put("sign", sign);
            Log.d(LOG_TAG, "hashMap keys=" + hashMap.keySet().toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(LOG_TAG, "=====Guest Login=======");

        url = SdkConstant.OverSea_Check;
        LogUtil.d(LOG_TAG, "url : " + url);

        try {
            returnString = HttpUtil.postRequset(url, hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnString;
    }


}
