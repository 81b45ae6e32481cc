/*
 * Exercises the SDK's login paths from the game's GameLogin call: the dialog with four login ways,
 * the offline case, guest, email account, Facebook and Google sign-in, and the saved-user screen
 * that logs in by itself. Results are read from the scripts the bridge recorded, one per callback
 * to the game, and from the login state kept in YingSP. Sign-in screens are answered by handing
 * results back to the activity. Tests that log out and log in again wait for the script count to
 * grow by one, so the count also shows how many callbacks the game has had.
 */
package com.renreno.yingsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.renreno.yingsdk.SdkConstant;
import com.renreno.yingsdk.YingSDK;
import com.renreno.yingsdk.net.HttpUtil;
import com.renreno.yingsdk.util.SignUtils;
import com.renreno.yingsdk.util.sharepre.YingSP;

import org.cocos2dx.javascript.AppTest;
import org.cocos2dx.javascript.Middleware.SDKMiddleware;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

public class LoginTest extends AppTest {

    private static final String UID = "yingsdk_login_registered_edit_userid";
    private static final String PWD = "yingsdk_login_registered_edit_password";
    private static final String LOGIN = "yingsdk_dialog_ying_btn_login";
    /**
     * The bridge's list of scripts sent to the game; its size counts callbacks.
     */
    private static final List<String> scripts = Cocos2dxJavascriptJavaBridge.scripts;
    /** What the game is told of a failed login (U8 code 5). */
    static final String FAILED = "SDKMiddleware.LoginCallback(\"result;1|\")";

    @Test
    public void gameLoginShowsTheLoginDialogWithItsFourWaysAndCloseDismissesIt() {
        launch();
        Dialog login = showLoginDialog();
        assertTrue(login instanceof LoginDialog);
        assertTrue(login.isShowing());
        // Each login way's button id is the common prefix plus its name.
        for (String way : new String[]{"guest", "facebook", "googlelogin", "ying"}) {
            assertTrue(view(login, "yingsdk_login_btn_" + way).isShown());
        }
        click(login, "yingsdk_dialog_btn_close");
        assertFalse(login.isShowing());
        // Closing the dialog tells the game nothing: no script is recorded.
        assertEquals("", lastScript());
    }

    @Test
    public void withoutNetworkGameLoginShowsNothingAndTellsTheGameNothing() {
        launch();
        // With no active network the device reads as offline before GameLogin is called.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SDKMiddleware.getInstance().GameLogin(activity);
        idle();
        assertNull(shownDialog());
        assertEquals("", lastScript());
    }

    @Test
    public void guestRegistersANewDeviceThenAStoredTokenIsCheckedAndAnExpiredOneClearsSavedData() throws Exception {
        launch();
        Dialog login = guestLogin();
        assertLoggedIn();
        // The stored login type is "1" for guest; Facebook stores "2" and Google "3" in the tests
        // below.
        assertEquals("1", YingSP.getLoginType());
        assertFalse(login.isShowing());
        String userId = YingSP.getUserId(), token = YingSP.getToken();

        // Returning guest (the SDK's switch entry shows the login screen, data kept): a new
        // registration would hand out a new token, the check keeps the stored one.
        YingSDK.getInstance().logout();
        click(login, "yingsdk_login_btn_guest");
        // The second callback is this check's result, and the stored user id and token are
        // unchanged.
        waitFor(() -> scripts.size() == 2);
        assertLoggedIn();
        assertEquals(userId, YingSP.getUserId());
        assertEquals(token, YingSP.getToken());

        // A token the server no longer knows: code 2, saved data cleared but the IMEI read again.
        YingSP.saveToken("expired-token");
        YingSDK.getInstance().logout();
        click(login, "yingsdk_login_btn_guest");
        // The wait covers the callback, the cleared token and the re-read IMEI together, since the
        // callback alone does not show the other two are done.
        waitFor(() -> scripts.size() == 3 && YingSP.getToken().isEmpty() && !YingSP.getImei().isEmpty());
        // idle() runs the Toast and the dialog display posted to the main thread before they are
        // checked.
        idle();
        assertEquals("", YingSP.getUserId());
        assertFalse(YingSP.getIsLogin());
        assertEquals("860000000000001", YingSP.getImei());
        // The failure Toast carries the SDK's fixed failure text.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());
        assertEquals(FAILED, lastScript());
    }

    @Test
    public void accountLoginRefusesBadPatternsKeepsAWrongPasswordInTheDialogAndSavesAGoodLogin() throws Exception {
        launch();
        // The account is made through direct requests, so this device holds no saved login for it.
        registerElsewhere("player@example.com", "secret123");
        click(showLoginDialog(), "yingsdk_login_btn_ying");
        Dialog ying = shownDialog();
        assertTrue(ying instanceof LoginYingDialog);

        // Moving focus out of the account field checks it at once and shows a Toast before any
        // click.
        type(ying, UID, "no-email");
        view(ying, UID).requestFocus();
        view(ying, PWD).requestFocus();
        assertEquals(string("account_error"), ShadowToast.getTextOfLatestToast());
        click(ying, LOGIN);
        assertEquals(string("check_account"), ShadowToast.getTextOfLatestToast());
        type(ying, UID, "player@example.com");
        type(ying, PWD, "short");
        // Leaving the password field checks its format in the same way.
        view(ying, UID).requestFocus();
        assertEquals(string("pwd_style_error"), ShadowToast.getTextOfLatestToast());
        click(ying, LOGIN);
        assertEquals(string("check_pwd"), ShadowToast.getTextOfLatestToast());

        type(ying, PWD, "wrongpass1");
        click(ying, LOGIN);
        // The server's own message for a wrong password is shown as the Toast, and the game is
        // told the login failed.
        waitFor(() -> "password error".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ying.isShowing());
        assertEquals(FAILED, lastScript());

        type(ying, PWD, "secret123");
        click(ying, LOGIN);
        waitFor(() -> lastScript().contains("result;0|"));
        assertLoggedIn();
        assertFalse(ying.isShowing());

        // The fields are emptied so the refill on the next show can only come from the saved
        // login.
        type(ying, UID, "");
        type(ying, PWD, "");
        YingSDK.getInstance().getDialogManager().loginYingDialog_show();
        // Reshowing the dialog fills it with the account and password saved by the successful
        // login.
        assertEquals("player@example.com", text(ying, UID));
        assertEquals("secret123", text(ying, PWD));
    }

    @Test
    public void facebookCancelAndErrorFailWithoutLoginThenASignInLogsInAndAValidTokenIsReused() throws Exception {
        launch();
        Dialog login = showLoginDialog();
        // A cancelled Facebook sign-in shows "cancel" and fails the login.
        answerSignIn(login, "yingsdk_login_btn_facebook", LoginManager.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("cancel", ShadowToast.getTextOfLatestToast());
        // A result carrying an error shows that error in the Toast. The game gets one failure
        // callback per answer, two in all.
        answerSignIn(login, "yingsdk_login_btn_facebook", LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ERROR, "network down"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("network down"));
        assertEquals(List.of(FAILED, FAILED), scripts);
        assertEquals("", YingSP.getUserId());
        assertTrue(login.isShowing());

        answerSignIn(login, "yingsdk_login_btn_facebook", LoginManager.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-token-1")
                        .putExtra(LoginManager.EXTRA_USER_ID, "fb-1").putExtra(LoginManager.EXTRA_NAME, "Ann Lee"));
        waitFor(() -> lastScript().contains("result;0|"));
        assertLoggedIn();
        // A successful Facebook sign-in is stored with login type "2" and closes the login dialog.
        assertEquals("2", YingSP.getLoginType());
        assertFalse(login.isShowing());

        // The Facebook token is still valid: no sign-in screen, the same server account.
        String userId = YingSP.getUserId();
        YingSDK.getInstance().logout();
        click(login, "yingsdk_login_btn_facebook");
        // Because the Facebook token is still valid, the click starts no sign-in screen.
        assertFalse(LoginManager.ACTION_LOGIN.equals(shadowOf(activity).peekNextStartedActivityForResult().intent.getAction()));
        // Four callbacks: two failures, the first success, and this login with the reused token.
        waitFor(() -> scripts.size() == 4);
        assertEquals(userId, YingSP.getUserId());
    }

    @Test
    public void googleSignInResultThroughRequest9001FailsThenLogsIn() throws Exception {
        launch();
        Dialog login = showLoginDialog();
        // The Google sign-in is asked for with request code 9001 and answered here with a failed
        // status.
        Intent asked = answerSignIn(login, "yingsdk_login_btn_googlelogin", 9001, Activity.RESULT_CANCELED,
                new Intent().putExtra(GoogleSignIn.EXTRA_STATUS_CODE, GoogleSignIn.SIGN_IN_FAILED));
        // The sign-in request carries the server client id the app is configured with.
        assertEquals("test-client-id.apps.example", asked.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID));
        // The Toast joins the status code and its message with ": ".
        assertEquals("12500: sign-in failed", ShadowToast.getTextOfLatestToast());
        assertEquals(FAILED, lastScript());
        assertTrue(login.isShowing());

        answerSignIn(login, "yingsdk_login_btn_googlelogin", 9001, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "gp-id-token"));
        waitFor(() -> lastScript().contains("result;0|"));
        assertLoggedIn();
        // A successful Google sign-in is stored with login type "3".
        assertEquals("3", YingSP.getLoginType());
        assertFalse(login.isShowing());
    }

    @Test
    public void afterOneLoginTheNextGameLoginShowsTheSavedUserAndLogsInByItselfAfterThreeSeconds() throws Exception {
        launch();
        guestLogin();
        SDKMiddleware.getInstance().GameLogin(activity);
        idle();
        Dialog chose = shownDialog();
        assertTrue(chose instanceof LoginChoseDialog);
        // The saved-user screen shows "user" followed by the saved user id.
        assertEquals("user" + YingSP.getUserId(), text(chose, "yingsdk_login_textview_accountname"));
        // At 2900 ms the screen is still showing. The next 100 ms reach 3000 ms, when it closes
        // and logs in by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertTrue(chose.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(chose.isShowing());
        waitFor(() -> scripts.size() == 2);
        assertLoggedIn();
    }

    @Test
    public void switchWithinTheWindowClearsSavedDataShowsTheLoginDialogAndStopsTheAutomaticLogin() throws Exception {
        launch();
        guestLogin();
        SDKMiddleware.getInstance().GameLogin(activity);
        idle();
        Dialog chose = shownDialog();
        // Two seconds in, still within the three-second window, the switch button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        click(chose, "yingsdk_dialog_ying_btn_changetype");
        assertFalse(chose.isShowing());
        // Switching clears the saved user id and token but keeps the IMEI.
        assertEquals("", YingSP.getUserId());
        assertEquals("", YingSP.getToken());
        assertEquals("860000000000001", YingSP.getImei());
        assertTrue(shownDialog() instanceof LoginDialog);
        assertTrue(shownDialog().isShowing());

        // Had the delayed login still run, the server would refuse the cleared account (120, a Toast).
        int toasts = ShadowToast.shownToastCount();
        // Two more seconds take the clock past the three-second mark. The sleep then gives any
        // request started off the main thread time to end before idle() runs its results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(200);
        idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // The only callback is the first guest login, so the delayed login never ran.
        assertEquals(1, scripts.size());
    }

    @Test
    public void automaticLoginRefusalsToastTheirCodeAndOnlyExpired112ShowsTheLoginDialog() throws Exception {
        launch();
        Dialog login = guestLogin();
        String userId = YingSP.getUserId();

        // A user id the server does not know makes the automatic login fail with an
        // account-not-found Toast.
        YingSP.saveUserID("999999");
        SDKMiddleware.getInstance().GameLogin(activity);
        idle();
        // Three seconds is the delay before the automatic login runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> "登录失败，帐号不存在".equals(ShadowToast.getTextOfLatestToast()));
        // This refusal leaves the login dialog hidden.
        assertFalse(login.isShowing());

        YingSP.saveUserID(userId);
        // A stale token gets the expired refusal, and only that refusal shows the login dialog
        // again.
        YingSP.saveToken("stale-token");
        SDKMiddleware.getInstance().GameLogin(activity);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> "登录失败，过期请使用账号密码重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login.isShowing());
        // Neither refusal told the game anything; the one callback is the first guest login.
        assertEquals(1, scripts.size());
    }

    private Dialog showLoginDialog() {
        SDKMiddleware.getInstance().GameLogin(activity);
        idle();
        return shownDialog();
    }

    /** A new device's guest login from the game's first GameLogin; returns the login dialog. */
    private Dialog guestLogin() throws Exception {
        Dialog login = showLoginDialog();
        click(login, "yingsdk_login_btn_guest");
        // Any script at all ends the wait; callers check whether it was a success.
        waitFor(() -> !lastScript().isEmpty());
        return login;
    }

    /** Clicks a sign-in button, checks the request code and hands the sign-in's answer back. */
    private Intent answerSignIn(Dialog dialog, String button, int requestCode, int resultCode, Intent data) {
        click(dialog, button);
        // Reading the next activity started for result also removes it, so each call sees only its
        // own click's request.
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, asked.requestCode);
        // receiveResult delivers the answer to the activity's result handler, as a finished
        // sign-in screen would.
        shadowOf(activity).receiveResult(asked.intent, resultCode, data);
        idle();
        return asked.intent;
    }

    /** The game's last script is a login of the saved account with its token. */
    private static void assertLoggedIn() {
        // The parts are checked against the saved state. With user id 42 and token abc, the script
        // must contain "openId;42|" and "token;token=abc|", along with "pid;10|".
        String script = lastScript();
        assertTrue(script, script.startsWith("SDKMiddleware.LoginCallback(\""));
        for (String part : new String[]{"result;0|", "pid;10|", "openId;" + YingSP.getUserId() + "|",
                "token;token=" + YingSP.getToken() + "|"}) {
            assertTrue(script, script.contains(part));
        }
        assertTrue(YingSP.getIsLogin());
    }

    /** An account registered on another device: a code mailed, then the register request. */
    private void registerElsewhere(String name, String password) throws Exception {
        HashMap<String, String> p = new HashMap<>();
        p.put("username", name);
        // Each request is signed over its fields with SignUtils, timestamp included.
        p.put("timestamp", "" + System.currentTimeMillis());
        p.put("sign", SignUtils.getMd5Sign(app, p));
        HttpUtil.postRequset(SdkConstant.OverSea_Verify_register_code, p);
        // The first sign is removed so the map signed for the register request holds only request
        // fields, as it did for the code request.
        p.remove("sign");
        // The register request must carry the code the server mailed for this name.
        p.put("captcha", server.mailedCodes.get(name));
        p.put("password", password);
        p.put("sign", SignUtils.getMd5Sign(app, p));
        HttpUtil.postRequset(SdkConstant.OverSea_Register, p);
    }

    private String text(Dialog dialog, String id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }
}
