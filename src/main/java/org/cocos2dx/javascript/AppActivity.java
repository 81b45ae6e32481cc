/*
 * Each override calls the Cocos2d-x base first and then the SDK middleware, so the engine has
 * handled the event before the SDK sees it. The two static callbacks run script text through the
 * JavaScript bridge, calling functions on the scripts' own SDKMiddleware object. Permission
 * results are the one event that goes to U8SDK instead of the middleware.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.u8.sdk.U8SDK;

import org.cocos2dx.javascript.Middleware.SDKMiddleware;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * The game's main activity. It starts the SDK through SDKMiddleware, opens the expansion file
 * downloader, forwards every lifecycle call, and hands login results to the game's scripts.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK starts before the downloader page opens on top, and the page is started again
        // each time onCreate runs, for example when the Activity is recreated.
        SDKMiddleware.getInstance().onCreate(this);
        startActivity(new Intent(this, DownloadActivity.class));
    }

    /**
     * Id of a string resource by name, 0 when there is none.
     */
    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static void LoginCallback(String result) {
        // result is placed between double quotes as it is, so it must hold no double quote or
        // backslash, or the script text no longer parses.
        Cocos2dxJavascriptJavaBridge.evalString("SDKMiddleware.LoginCallback(\"" + result + "\")");
    }

    public static void logoutCallback() {
        Cocos2dxJavascriptJavaBridge.evalString("SDKMiddleware.logoutCallback()");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKMiddleware.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKMiddleware.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        U8SDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKMiddleware.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKMiddleware.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKMiddleware.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKMiddleware.getInstance().onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKMiddleware.getInstance().onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SDKMiddleware.getInstance().onDestroy();
    }
}
