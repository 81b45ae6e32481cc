/*
 * Package-private layer between SDKMiddleware and SDKProxy: each method forwards its arguments
 * unchanged to the single SDKProxy instance, with no checks of its own. login also stores the
 * activity in a static field before forwarding.
 */
package org.cocos2dx.javascript.Middleware;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

class SDKCenter {
    private static SDKCenter instance = null;

    public static SDKCenter getInstance(){
        if(instance==null){
            instance = new SDKCenter();
        }

        return instance;
    }
    /**
     * Resolved when the single SDKCenter is built, which also creates the SDKProxy if it does not
     * exist yet.
     */
    private SDKProxy sdkProxy = SDKProxy.getInstance();

    private static Activity m_activity = null;

    public void exitGame() {
        sdkProxy.exitGame();
    }
    public String getPid(){
        return sdkProxy.getPid();
    }
    public void  logout(){
        sdkProxy.logout();
    }
    /**
     * The proxy starts the login on this activity's UI thread.
     */
    public void  login(Activity activity){
        m_activity = activity;
        sdkProxy.onlogin(activity);
    }
    public void ReportUserData(JSONObject msg){
        sdkProxy.ReportUserData(msg);
    }
    public  void  pay(JSONObject msg){
        sdkProxy.pay(msg);
    }

    public void onActivityResult(int requestCode,int ResultCode,Intent data){
        sdkProxy.onActivityResult(requestCode,ResultCode,data);
    }
    public void onCreate(Activity activity){
        sdkProxy.onCreate(activity);
    }
    public void onDestroy(){
        sdkProxy.onDestroy();

    }
    public void onNewIntent(Intent intent){
        sdkProxy.onNewIntent(intent);
    }
    public void onPause(){
        sdkProxy.onPause();
    }
    public void onRestart(){
        sdkProxy.onRestart();
    }
    public void onResume(){
        sdkProxy.onResume();
    }
    public void onStart(){
        sdkProxy.onStart();
    }
    public void onStop(){
        sdkProxy.onStop();
    }
}
