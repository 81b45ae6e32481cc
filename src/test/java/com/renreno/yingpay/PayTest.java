/*
 * Runs the SDK's pay and role-report paths on Robolectric, starting from the game's SDKMiddleware
 * calls or from YingSDK.pay directly, and checks what the test server records, what AppsFlyer
 * tracks and what the game's listener receives. guestLogin logs in first through the guest button
 * so a saved user id exists. Pay pages are found by draining started activities, then built and
 * set up with Robolectric so their WebView, activity result and back key can be driven.
 */
package com.renreno.yingpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppsFlyerLib;
import com.renreno.yingpay.paybean.OverSeaPayParam;
import com.renreno.yingsdk.SdkConstant;
import com.renreno.yingsdk.YingSDK;
import com.renreno.yingsdk.util.SignUtils;
import com.renreno.yingsdk.util.sharepre.YingSP;

import org.cocos2dx.javascript.AppTest;
import org.cocos2dx.javascript.Middleware.SDKMiddleware;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Pay and the role report: the game's calls through U8 and OutSeaSDK to YingSDK. */
public class PayTest extends AppTest {

    /** The twelve keys the game's GamePay sends, all as text. */
    static JSONObject order(String order) throws Exception {
        // Every value is a string, price and buy_num included; price "600" is expected back as
        // amount and as af_revenue 600.
        return new JSONObject().put("order", order).put("extension", "ext-1").put("buy_num", "1")
                .put("price", "600").put("ser_id", "s1").put("product_id", "gems_60")
                .put("product_name", "Gems60").put("product_desc", "Sixty gems").put("roleName", "Hero")
                .put("roleId", "r7").put("roleLevel", "12").put("server_name", "Alpha");
    }

    /** The nine keys of ReportUserData. */
    static JSONObject role(String dataType, String roleLevel) throws Exception {
        // dataType decides whether anything is sent: the last test expects "4" to reach the server
        // and "3" to send nothing.
        return new JSONObject().put("dataType", dataType).put("roleMoney", "50").put("serverID", "1")
                .put("roleID", "r7").put("roleName", "Hero").put("roleLevel", roleLevel)
                .put("serverName", "Alpha").put("roleCreateTime", "1700000000").put("roleLevelUpTime", "1700000100");
    }

    private String guestLogin() throws Exception {
        launch();
        SDKMiddleware.getInstance().GameLogin(activity);
        idle();
        click(shownDialog(), "yingsdk_login_btn_guest");
        // Waits for the login result handed to the game's script before reading the saved user id.
        waitFor(() -> lastScript().contains("result;0"));
        return YingSP.getUserId();
    }

    /** The next started pay page's intent, skipping other starts (the downloader); null if none. */
    private Intent nextPayPage() {
        // Each call consumes one started Intent, so starts other than the pay page, such as the
        // downloader from AppActivity.onCreate, are skipped and gone for later calls.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (OverSeaPayActivityWeb.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private Intent waitForPayPage() throws Exception {
        // A one-element array lets the lambda hand the found Intent out, since locals used in a
        // lambda must be effectively final.
        Intent[] page = new Intent[1];
        waitFor(() -> (page[0] = nextPayPage()) != null);
        return page[0];
    }

    private static OverSeaPayActivityWeb open(Intent payPage) {
        return Robolectric.buildActivity(OverSeaPayActivityWeb.class, payPage).setup().get();
    }

    private WebView webView(Activity page) {
        return page.findViewById(app.getResources().getIdentifier("pay_webview", "id", app.getPackageName()));
    }

    private static void pressBack(Activity page) {
        // Down then up, as a real key press, then idle so the page's handling runs.
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void gamePayWithInAppPayOffLoadsTheSignedH5PageAndItsResultClosesIt() throws Exception {
        String userId = guestLogin();
        SDKMiddleware.getInstance().GamePay(order("ORD1001"));
        OverSeaPayActivityWeb page = open(waitForPayPage());

        // The query before "&sign=" is split into parameters: keys must already be in sorted order
        // (compared with a TreeMap copy), and the trailing sign must equal the MD5 sign of exactly
        // those parameters.
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        String prefix = SdkConstant.OverSea_H5_Pay_URL + "?";
        assertTrue(url, url.startsWith(prefix));
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : url.substring(prefix.length(), url.lastIndexOf("&sign=")).split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv[1]);
        }
        assertEquals(new ArrayList<>(new TreeMap<>(params).keySet()), new ArrayList<>(params.keySet()));
        assertTrue(url.endsWith("&sign=" + SignUtils.getMd5Sign(app, params)));
        // Each expected key is removed once checked, so the size check below proves nothing else
        // is sent: only timestamp and nonce_str remain, nonce_str being the timestamp followed by
        // "123". body carries the product name, not the description.
        assertEquals(userId, params.remove("user_id"));
        assertEquals("test_app_10001", params.remove("app_id"));
        assertEquals("s1", params.remove("server_id"));
        assertEquals("gems_60", params.remove("product_id"));
        assertEquals("600", params.remove("amount"));
        assertEquals("USD", params.remove("currency"));
        assertEquals("ORD1001", params.remove("trade_no"));
        assertEquals("Gems60", params.remove("subject"));
        assertEquals("Gems60", params.remove("body"));
        assertEquals(params.get("timestamp") + "123", params.get("nonce_str"));
        assertEquals(2, params.size());

        // A certificate that fails validation: the user is told, and the page never loads on.
        List<String> answers = new ArrayList<>();
        // Records what the page tells the SSL error handler; the page must only cancel, even after
        // the dialog's positive button is pressed.
        SslErrorHandler ssl = new SslErrorHandler() {
            @Override public void proceed() { answers.add("proceed"); }
            @Override public void cancel() { answers.add("cancel"); }
        };
        shadowOf(webView(page)).getWebViewClient().onReceivedSslError(webView(page), ssl, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of("cancel"), answers);

        // A "pay_result" extra on the activity result closes the page.
        shadowOf(page).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void h5ResultsAndTheBackKeyReachThePayListenerAsZeroTwoOrOne() throws Exception {
        launch();
        List<Integer> results = new ArrayList<>();
        OverSeaPayParam param = new OverSeaPayParam();
        param.trade_no = "ORD1002";
        YingSDK.getInstance().pay(param, results::add);
        Intent payPage = waitForPayPage();

        // A fresh page per answer from the same Intent; "refunded", which is none of the three
        // known answers, is reported as 2 like "fail".
        String[] answers = {"success", "fail", "cancel", "refunded"};
        for (String answer : answers) {
            OverSeaPayActivityWeb page = open(payPage);
            shadowOf(page).callOnActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("pay_result", answer));
            assertTrue(answer, page.isFinishing());
        }
        assertEquals(List.of(0, 2, 1, 2), results);

        // No result data: nothing reported, the page stays.
        OverSeaPayActivityWeb page = open(payPage);
        // RESULT_CANCELED with null data reports nothing and keeps the page open.
        shadowOf(page).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertFalse(page.isFinishing());
        // Back goes back within the page first; on its first page it closes it with "finish" (1).
        shadowOf(webView(page)).setCanGoBack(true);
        pressBack(page);
        // With history, the back key only navigates the WebView and reports nothing, so results
        // stay at four.
        assertEquals(1, shadowOf(webView(page)).getGoBackInvocations());
        assertFalse(page.isFinishing());
        assertEquals(4, results.size());
        shadowOf(webView(page)).setCanGoBack(false);
        pressBack(page);
        assertTrue(page.isFinishing());
        assertEquals(List.of(0, 2, 1, 2, 1), results);
    }

    @Test
    public void inAppPayUnpaidChecksNothingAndAGrantedPurchaseIsCheckedTrackedAndPaid() throws Exception {
        String userId = guestLogin();
        // Turns the test server's pay switch on, so pay takes the billing route.
        server.inAppPay = true;
        AppsFlyerLib flyer = AppsFlyerLib.getInstance();
        flyer.eventNames.clear();
        flyer.eventValues.clear();

        SDKMiddleware.getInstance().GamePay(order("ORD2001"));
        // The switch answer posts the purchase to the main thread; the billing stand-in answers unpaid there.
        waitUntilPosted();
        idle();
        // An unpaid purchase reaches neither the server check nor the tracker.
        assertTrue(server.orders.isEmpty());
        assertTrue(flyer.eventNames.isEmpty());

        // Makes the following purchase succeed; ORD2002 then reaches the server check with the
        // game's user id, amount and product.
        BillingClient.grantNextPurchase();
        SDKMiddleware.getInstance().GamePay(order("ORD2002"));
        waitFor(() -> !flyer.eventNames.isEmpty());
        assertEquals(1, server.orders.size());
        Map<String, String> checked = server.orders.get(0);
        assertEquals("ORD2002", checked.get("trade_no"));
        assertEquals(userId, checked.get("user_id"));
        assertEquals("600", checked.get("amount"));
        assertEquals("gems_60", checked.get("product_id"));
        assertEquals(List.of("af_purchase"), flyer.eventNames);
        assertEquals(600, flyer.eventValues.get(0).get("af_revenue"));
        // A paid in-app order never opens the H5 page.
        assertNull(nextPayPage());

        // The mapping the game's listener gets: unpaid 2, a paid purchase the server accepts 0.
        List<Integer> results = new ArrayList<>();
        OverSeaPayParam param = new OverSeaPayParam();
        param.product_id = "gems_60";
        param.trade_no = "ORD2003";
        // The first pay is unpaid and gives 2 through onPayResult; after granting, the server
        // accepts the purchase and the listener gets 0.
        YingSDK.getInstance().pay(param, results::add);
        waitFor(() -> results.size() == 1);
        BillingClient.grantNextPurchase();
        YingSDK.getInstance().pay(param, results::add);
        waitFor(() -> results.size() == 2);
        assertEquals(List.of(2, 0), results);
        // The same purchase again: the server refuses it (not 20000) -> failed, not tracked.
        GooglePayServer.getInstance().pay(param, activity, results::add);
        waitFor(() -> results.size() == 3);
        assertEquals(2, (int) results.get(2));
        assertEquals(2, flyer.eventNames.size());
    }

    @Test
    public void levelUpReportReachesTheServerAndOtherDataTypesSendNothing() throws Exception {
        String userId = guestLogin();
        // Sent back to back: level 11 with dataType "3", then level 12 with "4"; only the second
        // may arrive.
        SDKMiddleware.getInstance().ReportUserData(role("3", "11"));
        SDKMiddleware.getInstance().ReportUserData(role("4", "12"));
        waitFor(() -> !server.roles.isEmpty());
        Map<String, String> sent = server.roles.get(0);
        assertEquals("4", sent.get("type"));
        assertEquals(userId, sent.get("userID"));
        assertEquals("test_app_10001", sent.get("app_id"));
        assertEquals("r7", sent.get("roleID"));
        assertEquals("Hero", sent.get("roleName"));
        assertEquals("12", sent.get("roleLevel"));
        // Exactly one report, so dataType "3" sent nothing.
        assertEquals(1, server.roles.size());
    }

    private static void waitUntilPosted() throws Exception {
        // Polls up to 250 times 20 ms, about five seconds, while the main looper stays idle; the
        // assert fails the test if nothing was posted by then.
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        assertFalse("nothing posted", shadowOf(Looper.getMainLooper()).isIdle());
    }
}
