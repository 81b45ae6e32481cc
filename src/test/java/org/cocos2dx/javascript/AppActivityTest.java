package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.renreno.yingsdk.util.sharepre.YingSP;

import org.cocos2dx.javascript.Middleware.SDKMiddleware;
import org.junit.Test;

public class AppActivityTest extends AppTest {

    @Test
    public void launcherStartsTheGameWithTheSdkInitialisedAndTheDownloader() {
        launch();
        assertEquals("10", SDKMiddleware.getInstance().getPid());
        assertEquals("test_app_10001", app.getSharedPreferences("APID", Context.MODE_PRIVATE).getString("appid", ""));
        assertEquals("860000000000001", YingSP.getImei());
        assertEquals("test-af-dev-key", AppsFlyerLib.getInstance().devKey);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());
    }
}
