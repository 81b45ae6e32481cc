/*
 * Tests what DownloadActivity does once AppActivity starts it. With the expansion file present,
 * the process is killed and no service starts. Without it, SampleDownloaderService starts and
 * progress messages update the percentage. The storage-permission answers lead to the download, a
 * rationale dialog or a settings dialog. Each test gets external storage and a bindable downloader
 * service, and the file is deleted afterwards.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;

public class DownloadActivityTest extends AppTest {

    /**
     * The expansion file's name in the app's OBB directory, created by the first test and deleted
     * after each test.
     */
    private static final String OBB = "main.1.com.renreno.fzds.obb";
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Before
    public void phoneWithStorageAndDownloadService() {
        // Without an external dir the app's OBB directory has no storage behind it.
        ShadowEnvironment.addExternalDir("sdcard");
        // Binding the service intent now returns the binder of a service Robolectric has actually
        // created. This lets the activity's bind connect and exchange messengers.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SampleDownloaderService.class),
                Robolectric.setupService(SampleDownloaderService.class).onBind(null));
    }

    /** The external dir outlives the test here, so the file must not reach the next one. */
    @After
    public void removeExpansionFile() {
        // delete() returns false when the file was never made, and that result is ignored.
        new File(app.getObbDir(), OBB).delete();
    }

    /** Launches the game and opens the downloader it starts. */
    private DownloadActivity openDownloader() {
        launch();
        // getNextStartedActivity pops the intent AppActivity started, so the downloader is built
        // with that intent's extras.
        DownloadActivity downloader = Robolectric.buildActivity(DownloadActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        return downloader;
    }

    @Test
    public void presentExpansionFileEndsTheProcessWithoutDownloading() throws Exception {
        File obb = new File(app.getObbDir(), OBB);
        // mkdirs is needed because the OBB directory does not exist on a fresh Robolectric file
        // system.
        obb.getParentFile().mkdirs();
        // createNewFile returns true only if the file did not exist, which also proves the
        // previous test's file was removed.
        assertTrue(obb.createNewFile());
        openDownloader();
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // null means no service was started, so nothing was downloaded.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void missingExpansionFileIsDownloadedWithProgressShown() throws Exception {
        DownloadActivity downloader = openDownloader();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(SampleDownloaderService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(downloader.download_percent.isShown());
        // connected: the service got the client's messenger and answered with the licence refusal
        assertTrue(ShadowLog.getLogsForTag("hsh").stream().anyMatch(log -> log.msg.endsWith("newState = 15")));

        // Builds the same progress message the service would send to the client's messenger.
        Message progress = Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADPROGRESS);
        Bundle data = new Bundle();
        // Progress 512 out of 2048 is one quarter, which the activity shows with two decimals as
        // "25.00%".
        data.putParcelable(DownloaderClientMarshaller.PARAM_PROGRESS, new DownloadProgressInfo(2048, 512));
        progress.setData(data);
        downloader.mDownloaderClientStub.getMessenger().send(progress);
        // The messenger's handler runs on the main looper, so the text changes only after this
        // idle.
        idle();
        assertEquals("25.00%", downloader.download_percent.getText().toString());
    }

    @Test
    public void storagePermissionAnswersTakeTheirBranches() {
        DownloadActivity downloader = openDownloader();
        // The first request asks only for write access.
        assertArrayEquals(new String[]{WRITE},
                shadowOf(downloader).getLastRequestedPermission().requestedPermissions);
        // Cleared so that the next assertion sees only the service started by the granted answer.
        shadowOf(app).clearStartedServices();

        // granted: goes on to the download
        downloader.onRequestPermissionsResult(1, new String[]{READ}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SampleDownloaderService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // both denied in the first answer: one rationale dialog, whose "允许" asks again
        shadowOf(app).denyPermissions(WRITE, READ);
        // Rationale flags are set for both permissions so the denied answer takes the
        // explain-and-ask-again branch.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        // This answer uses request code 110, while the grant above used 1. Each one takes the
        // branch for its result.
        downloader.onRequestPermissionsResult(110, new String[]{WRITE, READ},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(downloader.isFinishing());
        assertTrue(rationale.isShowing());
        assertEquals("请求访问权限", shadowOf(rationale).getTitle().toString());
        assertEquals("要进入游戏，您需要允许访问某些权限.", shadowOf(rationale).getMessage().toString());
        // Clicking the positive button asks again, but only for READ and with code 1, as the next
        // assertions check.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        PermissionsRequest again = shadowOf(downloader).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ}, again.requestedPermissions);
        assertEquals(1, again.requestCode);

        // never ask again: the settings dialog
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ, false);
        // With READ's rationale now false, the same denied answer leads to the settings dialog
        // instead.
        downloader.onRequestPermissionsResult(1, new String[]{READ}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog is required; the rationale dialog being shown again would not pass.
        assertTrue(settings != rationale && settings.isShowing());
        assertEquals("请选择设置 - 权限 - 启用内存和SD卡进入游戏.", shadowOf(settings).getMessage().toString());
    }
}
