/*
 * Runs the app's start under Robolectric and prints what happens. It does not extend AppTest, so
 * no static state is reset and no permissions are granted in advance. It launches whatever
 * activity the launcher intent names and grants exactly the permissions that activity asked for.
 * It then calls GameLogin and prints the text of every TextView in the dialog that appears.
 */
package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renreno.server.YingServer;
import com.renreno.yingsdk.util.SignUtils;
import com.renreno.yingsdk.util.sharepre.YingSP;

import org.cocos2dx.javascript.Middleware.SDKMiddleware;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start. Robolectric is its host here: it opens the activity that the manifest's
 * launcher intent names, as Android would, with the publisher's servers stood in for on
 * 127.0.0.1, and prints what the screen shows. Run with `mvn -B -q test -Dtest=Start`; the test
 * run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Signed with the manifest's secret, as in AppTest.
        YingServer server = YingServer.start(SignUtils.getMetaDataValue(app, "oversea_appsecret"));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class is read from the manifest's intent at run time rather than fixed in
        // code.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the tasks posted to the main looper during start-up before anything is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("launcher: " + launcher.getName() + " resumed, channel " + SDKMiddleware.getInstance().getPid());
        // Prints "" when the "APID" preferences have no appid yet.
        System.out.println("SDK initialised: appid " + app.getSharedPreferences("APID", Context.MODE_PRIVATE).getString("appid", "")
                + ", AppsFlyer tracking " + (com.appsflyer.AppsFlyerLib.getInstance().trackingApplication != null));

        // The user allows the permissions the SDK asks for.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Assumes the activity asked for permissions while starting; otherwise the request is null
        // and this line throws.
        String[] asked = request.requestedPermissions;
        // Granted in the shadow before the result is delivered, so permission checks made inside
        // the callback agree with it.
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, asked, granted);
        System.out.println("permissions granted, IMEI saved: " + YingSP.getImei());
        // Drains every activity started so far. Intents without a component are consumed but not
        // printed.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null) {
                System.out.println("started: " + next.getComponent().getClassName());
            }
        }

        SDKMiddleware.getInstance().GameLogin(activity);
        // Runs what GameLogin posted, so the login dialog is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("screen: " + dialog.getClass().getSimpleName() + " " + texts(dialog.getWindow().getDecorView()));
        server.stop();
    }

    private static String texts(View view) {
        // Buttons are TextViews too, so their labels are printed as well.
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "]";
        }
        String all = "";
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first, in child order, so texts come out in layout order; views that are
                // neither TextViews nor groups add "".
                all += texts(((ViewGroup) view).getChildAt(i));
            }
        }
        return all;
    }
}
