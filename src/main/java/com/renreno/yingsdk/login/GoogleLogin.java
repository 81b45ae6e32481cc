/*
 * Runs Google sign-in and exchanges the resulting ID token for an account on the SDK server. login
 * builds a GoogleSignInClient that requests email and an ID token for the server_client_id
 * metadata, then starts the sign-in activity with RC_SIGN_IN, so the context must be an Activity.
 * The caller passes the activity's result Task to handleSignInResult, which stores the account and
 * starts networkTask on a new thread. networkTask posts a signed request via networkRequest, saves
 * the returned userId, token and login type 3 in YingSP, and reports the outcome through
 * YingSDK.Message along with the binding flag.
 */
package com.renreno.yingsdk.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renreno.yingsdk.SdkConstant;
import com.renreno.yingsdk.YingSDK;
import com.renreno.yingsdk.net.HttpUtil;
import com.renreno.yingsdk.util.InfoUtil;
import com.renreno.yingsdk.util.LogUtil;
import com.renreno.yingsdk.util.SignUtils;
import com.renreno.yingsdk.util.sharepre.YingSP;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleLogin {

    private static GoogleLogin s_instance = null;
    Context context;
    public GoogleSignInClient mGoogleSignInClient;
    /**
     * Set by login and passed unchanged to every YingSDK.Message call, since the outcome arrives
     * later, on another path.
     */
    public Boolean mGoogleGoBinding;
    public GoogleSignInAccount account;
    /**
     * Request code for startActivityForResult, letting the host recognise the sign-in result
     * before handing it to handleSignInResult.
     */
    public static final int RC_SIGN_IN = 9001;
    public static String TAG = "Google";
    public String input_token;

    /**
     * One instance for the process; each call hands it the caller's context. The check is not
     * synchronized.
     */
    public static GoogleLogin getInstance(Context context) {
        if (s_instance == null) {
            s_instance = new GoogleLogin(context);
        }
        s_instance.context = context;

        return s_instance;
    }

    public GoogleLogin(Context context) {
        this.context = context;
    }

    public void login(Boolean pGoogleGoBinding) {
        this.mGoogleGoBinding = pGoogleGoBinding;

        String imei = YingSP.getImei();
        String userID = YingSP.getUserId();
        LogUtil.d(TAG, "imei=" + imei);
        LogUtil.d(TAG, "userID=" + userID);

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.

        String client_id = InfoUtil.getMetaData(context, "server_client_id");
        Log.d(TAG, "client_id=" + client_id);

        // requestIdToken with the server client id makes the signed-in account carry an ID token,
        // which networkRequest sends as tpToken.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(client_id)
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);

        Log.d(TAG, "bbb");
        // The sign-in result is delivered to the onActivityResult of the activity that context
        // refers to.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        ((Activity) context).startActivityForResult(signInIntent, RC_SIGN_IN);
        Log.d(TAG, "ccc");

    }

    public void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in fails or is cancelled, which reports
            // failure through Message with the exception text.
            account = completedTask.getResult(ApiException.class);

            new Thread(networkTask).start();

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.d(TAG, "signInResult:failed code=" + e.getStatusCode() + "aaaaa");
            YingSDK.getInstance().Message(0, "", "", e.getMessage().toString(), "", mGoogleGoBinding);
        }
    }


    Runnable networkTask = new Runnable() {

        @Override
        public void run() {
            String str = networkRequest();
            LogUtil.d(TAG, "注册服务器返回数据 str.length=" + str.length());

            String msg = null;
            if (str.length() >= 0) {

                try {
                    JSONObject json = new JSONObject(str);
                    // Only code 1 counts as success; any other code reports failure with msg still
                    // null.
                    int code = json.getInt("code");

                    if (null != json && code == 1) {
                        msg = json.getString("msg");
                        //json 解析
                        JSONObject data = json.getJSONObject("data");
                        String userID = data.getString("userId");
                        String token = data.getString("token");
                        Log.d(TAG, "msg=" + msg);
                        Log.d(TAG, "userID=" + userID);

                        // The session is saved before Message is called, so its receivers can read
                        // the userId and token from YingSP; "3" is the login type, matching the
                        // type sent in the request.
                        YingSP.saveUserID(userID);
                        YingSP.saveToken(token);
                        YingSP.saveLoginType("3");
                        YingSDK.getInstance().Message(1, userID, token, msg, "3", mGoogleGoBinding);
                    } else {
                        YingSDK.getInstance().Message(0, "", "", msg, "", mGoogleGoBinding);
                    }
                } catch (JSONException e) {
                    YingSDK.getInstance().Message(0, "", "", msg, "", mGoogleGoBinding);
                    e.printStackTrace();
                }
            }

        }
    };


    public String networkRequest() {
        // Sends the device imei, the app_id from the APID preferences, type 3 with tp "gp", the
        // Google ID token as tpToken and a timestamp; the MD5 sign is computed over these and then
        // added.
        input_token = account.getIdToken();

        String timestamp = String.valueOf(System.currentTimeMillis());
        String appid = context.getSharedPreferences("APID", Context.MODE_PRIVATE).getString("appid", "");

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("imei", "" + YingSP.getImei());
        map.put("app_id", "" + appid);
        map.put("type", "3");
        map.put("tp", "gp");
        map.put("tpToken", input_token);
        map.put("timestamp", timestamp);
        String sign = SignUtils.getMd5Sign(context, map);
        map.put("sign", sign);

        String url = SdkConstant.OverSea_Login;
        LogUtil.d(TAG, "url=" + url);
        // An exception leaves res empty, which makes JSON parsing fail in networkTask, and that
        // reports a failure.
        String res = "";
        try {
            res = HttpUtil.postRequset(url, map);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

}
