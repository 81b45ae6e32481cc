/*
 * Base for the app's Robolectric tests. Before each test it nulls static state in the listed
 * classes and clears the recorded scripts, then starts a local YingServer with the manifest's
 * secret, sets a device id and grants three permissions. After each test it stops that server.
 * Subclasses call launch() before using controller or activity. The helpers drain the main looper,
 * poll for work done on worker threads, and look up dialog views and strings by resource name.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.renreno.server.YingServer;
import com.renreno.yingsdk.util.SignUtils;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared set-up: the process's singletons as a new process has them, the publisher's server
 * stand-in on 127.0.0.1, a phone whose user allowed the permissions, and AppActivity launched
 * from the manifest's launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Class.forName throws for any missing name, so one wrong entry fails every test in every
     * subclass.
     */
    private static final String[] SINGLETONS = {
            "org.cocos2dx.javascript.Middleware.SDKMiddleware", "org.cocos2dx.javascript.Middleware.SDKCenter",
            "org.cocos2dx.javascript.Middleware.SDKProxy", "com.u8.sdk.OutSeaSDK",
            "com.renreno.yingsdk.YingSDK", "com.renreno.yingsdk.login.GuestLogin",
            "com.renreno.yingsdk.login.FaceBookLogin", "com.renreno.yingsdk.login.GoogleLogin",
            "com.renreno.yingsdk.login.BindAccountDialog", "com.renreno.yingpay.GooglePayServer",
            "com.renreno.yingsdk.util.CustomProgressDialog", "com.renreno.yingsdk.base.BaseApplication",
            "com.renreno.yingsdk.util.MPermissionUtils", "com.facebook.AccessToken", "com.facebook.Profile"};

    protected Application app;
    protected YingServer server;
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void newProcess() throws Exception {
        for (String name : SINGLETONS) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int mod = field.getModifiers();
                // Only static, non-final reference fields other than String are nulled, so cached
                // instances and listeners are rebuilt. Primitives and strings keep the values an
                // earlier test left in them.
                if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()
                        && field.getType() != String.class) {
                    // Needed because most of these fields are private.
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Cleared so that lastScript() sees only what this test's code handed the scripts.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        app = RuntimeEnvironment.getApplication();
        // Reads the secret from the manifest's meta-data, the same key that SignUtils signs with
        // in the app.
        server = YingServer.start(SignUtils.getMetaDataValue(app, "oversea_appsecret"));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        // Each test starts its own server in newProcess, so it has to be stopped here, including
        // when the test fails.
        server.stop();
    }

    /** Opens the activity the launcher intent names, as Android does. */
    protected AppActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the activity through create, start, post-create and resume, and makes it
        // visible.
        controller = Robolectric.buildActivity(AppActivity.class, launch).setup();
        activity = controller.get();
        // Runs what the activity posted to the main looper while it was starting.
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs only the tasks on the main looper that are due now. Work still running on other
        // threads is not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the worker threads' requests and what they post back to the main looper. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // 250 rounds with 20 ms sleeps gives roughly five seconds. Each round idles first, so
        // results that worker threads post back are run before done is checked.
        for (int i = 0; i < 250; i++) {
            idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** What the game's scripts were last handed, "" when nothing. */
    protected static String lastScript() {
        List<String> scripts = Cocos2dxJavascriptJavaBridge.scripts;
        // The scripts are kept in call order, so the last element is the most recent one.
        return scripts.isEmpty() ? "" : scripts.get(scripts.size() - 1);
    }

    protected static Dialog shownDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected View view(Dialog dialog, String id) {
        // Ids are resolved by name at run time. An unknown name gives id 0, findViewById returns
        // null, and click or type then throws.
        return dialog.findViewById(app.getResources().getIdentifier(id, "id", app.getPackageName()));
    }

    protected void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        idle();
    }

    /**
     * Unlike click, this does not idle the looper afterwards.
     */
    protected void type(Dialog dialog, String id, String text) {
        ((TextView) view(dialog, id)).setText(text);
    }

    protected String string(String name) {
        return app.getString(AppActivity.getStringId(app, name));
    }
}
