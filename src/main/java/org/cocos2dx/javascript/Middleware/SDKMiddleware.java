/*
 * Public entry point for payment, login, logout, user-data reporting, exit and activity lifecycle
 * events. Every method passes straight to SDKCenter, which forwards to SDKProxy, so the U8 SDK
 * only sees the lifecycle events that the host activity forwards here.
 */
package org.cocos2dx.javascript.Middleware;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

public class SDKMiddleware {
    private static SDKMiddleware instance = null;
    private static Activity mActivity = null;

    /**
     * Creating this instance also creates SDKCenter and SDKProxy, through the field initializer
     * below.
     */
    public static SDKMiddleware getInstance(){
        if(instance==null){
            instance = new SDKMiddleware();
        }
        return instance;
    }
    // Game general
    public void GamePay(JSONObject msg){
        sdkCenter.pay(msg);
    }
    public  void GameLogin(Activity activity){
        sdkCenter.login(activity);
    }
    public void GameLogout(){
        sdkCenter.logout();
    }

    // LifeCycle Call
    public void onActivityResult(int requestCode,int ResultCode,Intent data){
        sdkCenter.onActivityResult(requestCode,ResultCode,data);
    }
    /**
     * Stores the activity and the channel id in the proxy, which logout and the exit dialog later
     * use.
     */
    public void onCreate(Activity activity){
        sdkCenter.onCreate(activity);
    }
    public void onDestroy(){
        sdkCenter.onDestroy();

    }
    public void onNewIntent(Intent intent){
        sdkCenter.onNewIntent(intent);
    }
    public void onPause(){
        sdkCenter.onPause();
    }
    public void onRestart(){
        sdkCenter.onRestart();
    }
    public void onResume(){
        sdkCenter.onResume();
    }
    public void onStart(){
        sdkCenter.onStart();
    }
    public void onStop(){
        sdkCenter.onStop();
    }

    // Other interface
    public String getPid(){
        return sdkCenter.getPid();
    }
    public void   exitGame() {
        sdkCenter.exitGame();
    }
    public void ReportUserData(JSONObject msg){
        sdkCenter.ReportUserData(msg);
    }

    /**
     * Declared last but set before the constructor body runs, so every method above already sees
     * it.
     */
    private SDKCenter sdkCenter = SDKCenter.getInstance();

}
