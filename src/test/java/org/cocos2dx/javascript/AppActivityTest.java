/*
 * Checks how the game activity is wired to the SDK: start-up settings, logout, the exit
 * confirmation and the phone-state permission flow. Each test starts with launch() and reads
 * results from YingSP, shared preferences, dialogs and the last script sent to the game.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.appsflyer.AppsFlyerLib;
import com.renreno.yingsdk.util.sharepre.YingSP;

import org.cocos2dx.javascript.Middleware.SDKMiddleware;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

public class AppActivityTest extends AppTest {

    @Test
    public void launcherStartsTheGameWithTheSdkInitialisedAndTheDownloader() {
        launch();
        // The pid read here, "10", is the same one the login callback reports.
        assertEquals("10", SDKMiddleware.getInstance().getPid());
        assertEquals("test_app_10001", app.getSharedPreferences("APID", Context.MODE_PRIVATE).getString("appid", ""));
        assertEquals("860000000000001", YingSP.getImei());
        assertEquals("test-af-dev-key", AppsFlyerLib.getInstance().devKey);
        // Launching also starts DownloadActivity through the application context.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void gameLogoutIsAnsweredAtOnceAsTheChannelHasNoLogout() {
        launch();
        // The logout callback is recorded at once, with no idle() needed.
        SDKMiddleware.getInstance().GameLogout();
        assertEquals("SDKMiddleware.logoutCallback()", lastScript());
    }

    @Test
    public void exitAsksTheChannelsConfirmationAndStayingKeepsTheGame() {
        launch();
        SDKMiddleware.getInstance().exitGame();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        assertEquals("退出确认", shadowOf(confirm).getTitle().toString());
        assertEquals("好吧", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The positive button closes the confirmation and keeps the game running.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void permissionResultReachesTheSdkThroughTheActivity() {
        // The permission is denied before launch, so reading the IMEI at start-up leaves it empty.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        launch();
        assertEquals("", YingSP.getImei());
        PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.READ_PHONE_STATE));
        int[] results = new int[asked.requestedPermissions.length];

        // When every requested permission is denied, a tips dialog is shown and the IMEI stays
        // empty.
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        idle();
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tips.isShowing());
        assertEquals("提示信息", shadowOf(tips).getTitle().toString());
        assertEquals("", YingSP.getImei());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Once the permission is granted and the result delivered, the IMEI is read at once,
        // without idle().
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        assertEquals("860000000000001", YingSP.getImei());
    }
}
