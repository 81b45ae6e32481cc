/*
 * Drives the SDK's account dialogs through Robolectric the way a player would: from the game's
 * login call into the account dialog, then registering, opening the agreement, resetting and
 * changing a password, and binding a guest login to an email account. Each test reaches its dialog
 * by clicking views found by resource id name. It checks the outcome through Toast texts, dialog
 * visibility, the codes and passwords recorded by server, and the last script the game received.
 * Server state lasts for the whole test, so an account registered early can be reset, changed or
 * logged into later in the same test.
 */
package com.renreno.yingsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.renreno.yingsdk.AgreementActivity;
import com.renreno.yingsdk.SdkConstant;
import com.renreno.yingsdk.YingSDK;

import org.cocos2dx.javascript.AppTest;
import org.cocos2dx.javascript.Middleware.SDKMiddleware;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Register, user agreement, find and change password, account manager and bind account. */
public class AccountDialogsTest extends AppTest {

    /**
     * Serves both as the account name and as the address codes are mailed to; server.mailedCodes
     * and server.mailedPasswords are keyed by it.
     */
    private static final String EMAIL = "player1@example.com";
    /**
     * These are resource id names, not values. The register, find-password, bind and account-login
     * dialogs share these field ids, so type() with USER reaches the account field of whichever
     * dialog it is given.
     */
    private static final String USER = "yingsdk_login_registered_edit_userid";
    private static final String PASSWORD = "yingsdk_login_registered_edit_password";
    private static final String CODE = "yingsdk_login_edit_verifycode";

    @Test
    public void registerMailsACodeWithCountdownLogsTheGameInAndRefusesATakenName() throws Exception {
        Dialog reg = registerDialog();
        type(reg, USER, EMAIL);
        type(reg, PASSWORD, "secret123");
        // The code request is sent for the typed email. The button disables itself at once and
        // shows a countdown that starts at 60.
        click(reg, "attian_yanzheng_code");
        Button codeButton = (Button) view(reg, "attian_yanzheng_code");
        assertFalse(codeButton.isEnabled());
        assertEquals("60", codeButton.getText().toString());
        waitFor(() -> ShadowToast.showedToast(string("yingsdk_new_pwd_send_mail")));

        // The code the server recorded for EMAIL is the one that must be typed back; any other
        // code would not prove the mail round trip.
        type(reg, CODE, server.mailedCodes.get(EMAIL));
        click(reg, "yingsdk_dialog_btn_registered");
        // A successful registration also logs the game in, so success is read from the login
        // callback's result field.
        waitFor(() -> lastScript().contains("result;0|"));
        assertTrue(lastScript().contains("|token;token="));
        assertFalse(reg.isShowing());

        // Advancing the main looper by the full 60 seconds ends the countdown. The button is then
        // enabled again with its original label, even though the dialog was closed meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(codeButton.isEnabled());
        assertEquals(string("yingsdk_register_valicode"), codeButton.getText().toString());

        // The same name again, with the code the server still holds: refused, the game told so.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        // The Toast count is taken before the second attempt so the wait below reacts only to this
        // refusal's Toast.
        int toasts = ShadowToast.shownToastCount();
        // The same dialog object is shown again, which is why the test keeps typing into reg.
        YingSDK.getInstance().getDialogManager().registeredDialog_show();
        type(reg, USER, EMAIL);
        type(reg, PASSWORD, "other1234");
        // The code is still valid on the server, so the refusal can only come from the name
        // already being taken.
        type(reg, CODE, server.mailedCodes.get(EMAIL));
        click(reg, "yingsdk_dialog_btn_registered");
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertTrue(reg.isShowing());
        assertEquals(LoginTest.FAILED, lastScript());
    }

    @Test
    public void registerRefusesMissingEmailCodeAgreementAccountOrPassword() {
        Dialog reg = registerDialog();
        // With the email field empty, the check runs on the click itself and shows its Toast
        // before any request is made.
        assertEquals(string("yingsdk_email_cannot_null"), clickForToast(reg, "attian_yanzheng_code"));
        type(reg, USER, "player1");
        // "player1" is not an email address, so it is refused. The button stays enabled because no
        // countdown was started.
        assertEquals(string("yingsdk_novalid_email_address"), clickForToast(reg, "attian_yanzheng_code"));
        assertTrue(view(reg, "attian_yanzheng_code").isEnabled());

        type(reg, USER, EMAIL);
        type(reg, PASSWORD, "secret123");
        // A password and email alone are not enough: registering without a code is refused first.
        assertEquals(string("yingsdk_input_yanzhengcode"), clickForToast(reg, "yingsdk_dialog_btn_registered"));
        type(reg, CODE, "123456");
        // The agreement box starts ticked, so this click unticks it and the register button
        // refuses with the agreement tip. The next click ticks it again.
        click(reg, "yingsdk_registered_agreement_check_box");
        assertEquals(string("yingsdk_agree_tips"), clickForToast(reg, "yingsdk_dialog_btn_registered"));
        click(reg, "yingsdk_registered_agreement_check_box");
        // "ab" is too short for an account and "short" (five characters) too short for a password.
        // Both give the same combined account-and-password Toast.
        type(reg, USER, "ab");
        assertEquals(string("yingsdk_check_account_pwd"), clickForToast(reg, "yingsdk_dialog_btn_registered"));
        type(reg, USER, EMAIL);
        type(reg, PASSWORD, "short");
        assertEquals(string("yingsdk_check_account_pwd"), clickForToast(reg, "yingsdk_dialog_btn_registered"));
        // No code was mailed, so none of the refusals above reached the server.
        assertTrue(server.mailedCodes.isEmpty());
        assertTrue(reg.isShowing());
    }

    @Test
    public void agreementLinkOpensTheAgreementWhichLoadsItsUrlAndClosesOnBack() {
        Dialog reg = registerDialog();
        // Clearing the started activities ensures the next one read is the one the agreement link
        // launched.
        shadowOf(activity).clearNextStartedActivities();
        click(reg, "yingsdk_registered_act_agreement");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), started.getComponent().getClassName());

        // The activity is built from the captured intent, so it receives whatever extras the link
        // put there.
        Activity agreement = Robolectric.buildActivity(AgreementActivity.class, started).setup().get();
        WebView page = agreement.findViewById(app.getResources().getIdentifier("wbView", "id", app.getPackageName()));
        // The page loaded is the user protocol URL from SdkConstant.
        assertEquals(SdkConstant.User_Protocol_URL, shadowOf(page).getLastLoadedUrl());
        agreement.findViewById(app.getResources().getIdentifier("yingsdk_agreement_back", "id", app.getPackageName()))
                .performClick();
        assertTrue(agreement.isFinishing());
    }

    @Test
    public void findPasswordTellsTheCodeWasSentResetsOnceAndShowsAccountLogin() throws Exception {
        // The game's login call comes before registering so the account exists on the server and
        // the account manager has an SDK to open from.
        launch();
        SDKMiddleware.getInstance().GameLogin(activity);
        idle();
        register(EMAIL, "secret123");
        Dialog manager = accountManager();
        // The forgot-password button in the account manager opens FindBackPasswdDialog on top of
        // it.
        click(manager, "yingsdk_bt_forgot_pwd");
        Dialog find = shownDialog();
        assertTrue(find instanceof FindBackPasswdDialog);

        type(find, USER, EMAIL);
        click(find, "attian_yanzheng_code");
        // Fails without the mend of attainEmainTask ("Success" == msg, Toast off the main thread).
        waitFor(() -> ShadowToast.showedToast(string("yingsdk_yanzhengcode_send")));
        type(find, CODE, server.mailedCodes.get(EMAIL));
        // Toasts are reset here so the count checked at the end covers only the reset and the
        // login after it.
        ShadowToast.reset();
        click(find, "yingsdk_dialog_btn_find_pwd");
        click(find, "yingsdk_dialog_btn_find_pwd"); // within 5 s: ignored
        // After the reset the server mails a new password, and both the reset dialog and the
        // account manager close.
        waitFor(() -> ShadowToast.showedToast(string("yingsdk_new_pwd_send_mail")));
        assertFalse(find.isShowing());
        assertFalse(manager.isShowing());
        Dialog login = shownDialog();
        assertTrue(login instanceof LoginYingDialog && login.isShowing());

        // The new password is the one the server mailed, read back from server.mailedPasswords.
        logInWithAccount(login, EMAIL, server.mailedPasswords.get(EMAIL));
        // One Toast means the second click sent no second reset, and the successful login showed
        // no Toast.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void changePasswordRefusesMismatchAndBadFormats() {
        launch();
        Dialog manager = accountManager();
        click(manager, "yingsdk_bt_change_pwd");
        Dialog fix = shownDialog();
        assertTrue(fix instanceof FixPasswdDialog);
        // The mismatch of new and confirmed passwords is checked first, before the bad account
        // "ab" or the short old password.
        typeChange(fix, "ab", "short", "newpass123", "newpass124");
        assertEquals(string("yingsdk_new_and_old_pwd_not_equal"), clickForToast(fix, "yingsdk_modify_pwd_comfirm"));
        // With matching new passwords, the account is checked next; "player1" is not an email.
        typeChange(fix, "player1", "secret123", "newpass123", "newpass123");
        assertEquals(string("account_error"), clickForToast(fix, "yingsdk_modify_pwd_comfirm"));
        // A five-character old password fails the password format.
        typeChange(fix, EMAIL, "short", "newpass123", "newpass123");
        assertEquals(string("pwd_style_error"), clickForToast(fix, "yingsdk_modify_pwd_comfirm"));
        // A new password containing spaces also fails the format even when both entries match.
        // None of these checks needs the server.
        typeChange(fix, EMAIL, "secret123", "new pass 1", "new pass 1");
        assertEquals(string("pwd_style_error"), clickForToast(fix, "yingsdk_modify_pwd_comfirm"));
        assertTrue(fix.isShowing());
    }

    @Test
    public void changePasswordRefusedByServerThenChangedAndTheNewPasswordLogsIn() throws Exception {
        launch();
        SDKMiddleware.getInstance().GameLogin(activity);
        idle();
        register(EMAIL, "secret123");
        Dialog manager = accountManager();
        click(manager, "yingsdk_bt_change_pwd");
        Dialog fix = shownDialog();
        // A wrong old password passes every local check but is refused by the server, and the
        // dialog stays open for another try.
        typeChange(fix, EMAIL, "wrongpass1", "newpass123", "newpass123");
        click(fix, "yingsdk_modify_pwd_comfirm");
        waitFor(() -> ShadowToast.showedToast(string("yingsdk_modify_pwd_failed")));
        assertTrue(fix.isShowing());

        // With the right old password the change succeeds, both dialogs close, and the account
        // login dialog is shown for the new password.
        typeChange(fix, EMAIL, "secret123", "newpass123", "newpass123");
        click(fix, "yingsdk_modify_pwd_comfirm");
        waitFor(() -> ShadowToast.showedToast(string("yingsdk_modify_pwd_success")));
        assertFalse(fix.isShowing());
        assertFalse(manager.isShowing());
        Dialog login = shownDialog();
        assertTrue(login instanceof LoginYingDialog && login.isShowing());
        logInWithAccount(login, EMAIL, "newpass123");
    }

    @Test
    public void bindShowsRulesFirstThenBindsTheGuestLoginAndLogsTheGameIn() throws Exception {
        launch();
        Dialog ying = loginYingDialog();
        click(ying, "yingsdk_dialog_ying_btn_accountmanager");
        // The account manager opened from LoginYingDialog offers the bind button.
        click(shownDialog(), "yingsdk_bt_bind_account");
        Dialog bind = shownDialog();
        assertTrue(bind instanceof BindAccountDialog);
        // The first press of the bind button shows the rules dialog instead of binding.
        click(bind, "yingsdk_dialog_btn_bing_account");
        Dialog rules = shownDialog();
        assertTrue(rules instanceof BindToastDialog && rules.isShowing());
        click(rules, "yingsdk_dialog_ying_btn_bind");
        assertFalse(rules.isShowing());

        // After the rules are accepted, the same button checks the fields: account first, then
        // password.
        assertEquals(string("check_account"), clickForToast(bind, "yingsdk_dialog_btn_bing_account"));
        type(bind, USER, EMAIL);
        assertEquals(string("check_pwd"), clickForToast(bind, "yingsdk_dialog_btn_bing_account"));
        type(bind, PASSWORD, "secret123");
        // Choosing the guest option binds the email account to the current guest login.
        click(bind, "yingsdk_rb_guest");

        // The bind request finds no server: the bind fails, and the game is told.
        String bindUrl = SdkConstant.OverSea_bind_account;
        // Because SdkConstant's URL is a static field shared by every test, it is restored right
        // after the failed attempt. Otherwise later requests would also find no server.
        SdkConstant.OverSea_bind_account = bindUrl + "-gone";
        click(bind, "yingsdk_dialog_btn_bing_account");
        waitFor(() -> ShadowToast.showedToast(string("yingsdk_bing_account_failed")));
        assertEquals(LoginTest.FAILED, lastScript());
        SdkConstant.OverSea_bind_account = bindUrl;

        click(bind, "yingsdk_dialog_btn_bing_account");
        waitFor(() -> lastScript().contains("result;0|"));
        assertTrue(ShadowToast.showedToast(string("yingsdk_bing_account_success")));
        assertFalse(bind.isShowing());
        // After a successful bind, the bind preferences hold no password.
        assertFalse(app.getSharedPreferences("bind_sp", 0).contains("password"));

        // The account now on the server is the guest's: logging in with it gives the same openId.
        String guest = lastScript().replaceAll(".*\\|openId;([^|]*)\\|.*", "$1");
        YingSDK.getInstance().getDialogManager().loginYingDialog_show();
        // The dialog reshown here is the same ying object, now logged in with the bound email
        // account.
        logInWithAccount(ying, EMAIL, "secret123");
        assertTrue(lastScript().contains("|openId;" + guest + "|"));
    }

    // ---------------------------------------------------------------- helpers

    /** The game's login, then the account button: LoginYingDialog. */
    private Dialog loginYingDialog() {
        // idle() runs the work GameLogin posts to the main thread, so the login dialog is showing
        // before it is clicked.
        SDKMiddleware.getInstance().GameLogin(activity);
        idle();
        click(shownDialog(), "yingsdk_login_btn_ying");
        return shownDialog();
    }

    /**
     * Calls launch() itself, so tests use it as their first step and do not launch again.
     */
    private Dialog registerDialog() {
        launch();
        click(loginYingDialog(), "yingsdk_dialog_ying_btn_registered");
        Dialog reg = shownDialog();
        assertTrue(reg instanceof RegisteredDialog && reg.isShowing());
        return reg;
    }

    /** An account on the server, made through RegisteredDialog (which logs the game in). */
    private void register(String email, String password) throws Exception {
        // The register dialog is shown directly through the dialog manager rather than by clicks.
        YingSDK.getInstance().getDialogManager().registeredDialog_show();
        Dialog reg = shownDialog();
        type(reg, USER, email);
        type(reg, PASSWORD, password);
        click(reg, "attian_yanzheng_code");
        // The wait is on the server having a code for this email, because the code must be typed
        // before registering.
        waitFor(() -> server.mailedCodes.containsKey(email));
        type(reg, CODE, server.mailedCodes.get(email));
        click(reg, "yingsdk_dialog_btn_registered");
        // The dialog closes only on success, so its closing marks the account as created.
        waitFor(() -> !reg.isShowing());
    }

    private Dialog accountManager() {
        YingSDK.getInstance().getDialogManager().AccountManagerDialog_show();
        Dialog manager = shownDialog();
        assertTrue(manager instanceof AccountManagerDialog);
        return manager;
    }

    private void logInWithAccount(Dialog login, String account, String password) throws Exception {
        // Old scripts are cleared first. Otherwise an earlier success callback would satisfy the
        // wait below before this login finishes.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        type(login, USER, account);
        type(login, PASSWORD, password);
        click(login, "yingsdk_dialog_ying_btn_login");
        waitFor(() -> lastScript().contains("result;0|"));
    }

    private void typeChange(Dialog fix, String account, String old, String password, String confirm) {
        // The change-password dialog has its own field ids, one for each of its four entries.
        type(fix, "yingsdk_modify_account_tips", account);
        type(fix, "yingsdk_modify_oldpwd_tips", old);
        type(fix, "yingsdk_modify_newpwd_tips", password);
        type(fix, "yingsdk_modify_comfirmpwd_tips", confirm);
    }

    private String clickForToast(Dialog dialog, String id) {
        // The Toast is read right after the click with no waiting, so only checks the click runs
        // at once are caught. The reset keeps an earlier Toast from being taken for this one.
        ShadowToast.reset();
        click(dialog, id);
        return ShadowToast.getTextOfLatestToast();
    }
}
