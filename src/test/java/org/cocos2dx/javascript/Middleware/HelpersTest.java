/*
 * Tests helpers the app relies on. It checks how SDKMiddleware reads the game's pay and role JSON,
 * and SDKTools' pipe-separated text format and MD5. It also checks the query strings and signs
 * built by InfoUtil, PayBase and SignUtils, CustomProgressDialog's animation and reload click, and
 * SdkConstant's regular expressions. Expected hashes come from the local md5 helper, which uses
 * MessageDigest directly and does not depend on the code under test.
 */
package org.cocos2dx.javascript.Middleware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.renreno.yingpay.OverSeaPayActivityWeb;
import com.renreno.yingpay.PayBase;
import com.renreno.yingpay.paybean.OverSeaPayParam;
import com.renreno.yingsdk.SdkConstant;
import com.renreno.yingsdk.util.CustomProgressDialog;
import com.renreno.yingsdk.util.InfoUtil;
import com.renreno.yingsdk.util.SignUtils;

import org.cocos2dx.javascript.AppTest;
import org.json.JSONObject;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

/** The helpers callers use, SDKProxy's rules for the game's JSON, SdkConstant's patterns. */
public class HelpersTest extends AppTest {

    /**
     * Must equal the manifest's oversea_appsecret meta-data, or the SignUtils assertion fails.
     */
    private static final String SECRET = "test-secret-not-real"; // the manifest's oversea_appsecret

    private static String md5(String text) throws Exception {
        // HexFormat writes two lower-case digits for every byte, so leading zeros are kept; for
        // example, byte 0x0f becomes "0f".
        return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static JSONObject order(String order) throws Exception {
        // Every value is a string. Among these keys, buy_num, price and roleLevel are the ones the
        // pay path parses as numbers.
        return new JSONObject().put("order", order).put("extension", "ext-1").put("buy_num", "1")
                .put("price", "600").put("ser_id", "s1").put("product_id", "gems_60")
                .put("product_name", "Gems60").put("product_desc", "Sixty gems").put("roleName", "Hero")
                .put("roleId", "r7").put("roleLevel", "12").put("server_name", "Alpha");
    }

    private static JSONObject role(String roleId) throws Exception {
        // Nine keys; the test below treats five of them as numeric.
        return new JSONObject().put("dataType", "4").put("roleMoney", "50").put("serverID", "1")
                .put("roleID", roleId).put("roleName", "Hero").put("roleLevel", "12").put("serverName", "Alpha")
                .put("roleCreateTime", "1700000000").put("roleLevelUpTime", "1700000100");
    }

    /** The trade numbers of the pay pages started since the last call. */
    private List<String> payPages() {
        List<String> trades = new ArrayList<>();
        // Drains every started activity and keeps only pay-page intents. Other intents are
        // consumed too, so a later call sees only newer starts.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (OverSeaPayActivityWeb.class.getName().equals(i.getComponent().getClassName())) {
                // The trade number comes from the OverSeaPayParam parcelled under "PAY_KEY".
                trades.add(((OverSeaPayParam) i.getParcelableExtra("PAY_KEY")).trade_no);
            }
        }
        return trades;
    }

    @Test
    public void gameJsonMissingAKeySendsNothingAndANonNumberThrowsToTheCaller() throws Exception {
        launch();
        SDKMiddleware game = SDKMiddleware.getInstance();
        // Pay: a missing key (the last one read) pays nothing; a non-number in an int field throws.
        JSONObject missing = order("BAD0");
        missing.remove("server_name");
        // The call returns normally; the proof that nothing was paid is the trade list checked
        // below.
        game.GamePay(missing);
        for (String key : new String[]{"buy_num", "price", "roleLevel"}) {
            JSONObject bad = order("BAD-" + key).put(key, "1.5");
            // "1.5" is not an int, so the parse throws synchronously to the caller before any
            // request is made.
            assertThrows(key, NumberFormatException.class, () -> game.GamePay(bad));
        }
        game.GamePay(order("GOOD1"));
        List<String> trades = new ArrayList<>();
        // addAll returns true once at least one page has been added. The wait therefore ends at
        // the first pay page and collects every page seen up to then.
        waitFor(() -> trades.addAll(payPages()));
        // Only GOOD1: the order missing a key and the three throwing orders started no page.
        assertEquals(List.of("GOOD1"), trades);

        // Role report: the same rules for its nine keys.
        JSONObject noTime = role("bad0");
        noTime.remove("roleLevelUpTime");
        game.ReportUserData(noTime);
        for (String key : new String[]{"dataType", "roleMoney", "serverID", "roleCreateTime", "roleLevelUpTime"}) {
            JSONObject bad = role("bad-" + key).put(key, "x");
            assertThrows(key, NumberFormatException.class, () -> game.ReportUserData(bad));
        }
        game.ReportUserData(role("good1"));
        // server.roles holds each role report the local server received.
        waitFor(() -> !server.roles.isEmpty());
        assertEquals("good1", server.roles.get(0).get("roleID"));
        // A further idle, so any late pay page or second report would show up in the next two
        // checks.
        idle();
        assertEquals(List.of(), payPages());
        assertEquals(1, server.roles.size());
    }

    @Test
    public void sdkToolsTextFormatRoundTripsAndMd5IsPaddedHex() throws Exception {
        SDKTools tools = SDKTools.getInstance();
        Map<String, String> login = new HashMap<>();
        login.put("result", "0");
        login.put("openId", "100001");
        login.put("token", "token=abc");
        login.put("UserName", null);
        // null values are skipped and each entry ends with "|". Three entries give a trailing "|",
        // and split drops the empty tail, leaving 3 parts.
        String text = tools.ToString(login);
        assertFalse(text.contains("UserName"));
        assertTrue(text.endsWith("|"));
        assertEquals(3, text.split("\\|").length);
        login.remove("UserName");
        // The value "token=abc" comes back unchanged, so "=" inside a value does not break the
        // format.
        assertEquals(login, tools.ToMap(text));
        // In "a;1|b|a;2" the later "a" overwrites the earlier one, giving "2", and "b" with no ";"
        // maps to "".
        Map<String, String> loose = tools.ToMap("a;1|b|a;2");
        assertEquals("2", loose.get("a"));
        assertEquals("", loose.get("b"));

        assertEquals("d41d8cd98f00b204e9800998ecf8427e", SDKTools.Md5Util.getMd5(""));
        // Non-ASCII text is hashed as UTF-8 bytes, the same as the local helper.
        assertEquals(md5("主公 abc"), SDKTools.Md5Util.getMd5("主公 abc"));
    }

    @Test
    public void queryStringsAndSignsOfInfoUtilPayBaseAndSignUtils() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("trade_no", "A&B");
        params.put("amount", "6 00");
        params.put("subject", "钻石");
        // Keys are in sorted order and form-encoded: the space becomes "+", "&" becomes %26, and
        // the Chinese text becomes percent-escaped UTF-8 bytes.
        String query = "amount=6+00&subject=%E9%92%BB%E7%9F%B3&trade_no=A%26B";
        PayBase payBase = new PayBase();
        assertEquals(query, InfoUtil.makeQueryString(params));
        assertEquals(query, payBase.makeQueryString(params));
        // The sign is the MD5 of the encoded query followed by "&key=" and the secret.
        assertEquals(md5(query + "&key=" + SECRET), InfoUtil.makeSign(query, SECRET));
        assertEquals(md5(query + "&key=" + SECRET), payBase.makeSign(query, SECRET));
        // serializeTreeMap joins the sorted entries without any encoding.
        assertEquals("amount=6 00&subject=钻石&trade_no=A&B", payBase.serializeTreeMap(new TreeMap<>(params)));
        // Each byte becomes two lower-case digits, and negative bytes are read unsigned: -1 gives
        // "ff" and -128 gives "80".
        assertEquals("000fff80", InfoUtil.hex(new byte[]{0, 15, -1, -128}));
        assertEquals("快速体验", InfoUtil.userType(3));
        // A type with no label gives "" rather than throwing.
        assertEquals("", InfoUtil.userType(6));

        // SignUtils: sorted, null and empty values left out, the manifest's secret last.
        params.put("user_id", "");
        params.put("role_id", null);
        TreeMap<String, String> sorted = SignUtils.getSortTreeMap(params);
        assertEquals(List.of("amount", "subject", "trade_no"), new ArrayList<>(sorted.keySet()));
        // Unlike InfoUtil's sign, this one hashes the unencoded join, with the manifest's secret
        // read from the app.
        assertEquals(md5("amount=6 00&subject=钻石&trade_no=A&B&key=" + SECRET), SignUtils.getMd5Sign(app, params));
    }

    @Test
    public void progressDialogAnimatesOnFocusAndItsMessageCallsTheReloadListener() {
        launch();
        // Cached per activity; newProcess clears the cache between tests.
        CustomProgressDialog dialog = CustomProgressDialog.getInstance(activity);
        dialog.show();
        // Uses the dialog's own lookup by resource name, not an int id.
        AnimationDrawable loading = (AnimationDrawable) ((ImageView) dialog.findViewById("loadingImageView")).getBackground();
        assertFalse(loading.isRunning());
        dialog.onWindowFocusChanged(true);
        // The animation starts only when the window gains focus, not when show() is called.
        assertTrue(loading.isRunning());

        int[] reloads = {0};
        dialog.setMessage("网络异常，点击重试");
        TextView message = (TextView) dialog.findViewById("id_tv_loadingmsg");
        assertEquals("网络异常，点击重试", message.getText().toString());
        // A click with no reload listener set must not throw.
        message.performClick(); // no listener yet: nothing happens
        dialog.setOnReloadClickLister(() -> reloads[0]++);
        message.performClick();
        assertEquals(1, reloads[0]);

        // A dialog that was never shown has no message view, so setMessage has to tolerate that.
        new CustomProgressDialog(activity).setMessage("no message view: nothing to set");
        // A relaunched game gets a dialog of its own, not the one of the destroyed activity.
        controller.pause().stop().destroy();
        launch();
        assertNotSame(dialog, CustomProgressDialog.getInstance(activity));
    }

    @Test
    public void accountPasswordAndEmailPatternsAsTheDialogsApplyThem() {
        String id = SdkConstant.Regular_userID, pw = SdkConstant.Regular_passwd, mail = SdkConstant.Regular_email;
        // The cases below keep account ids to between 5 and 80 characters: letters, digits, "_",
        // "." and "@", with no spaces or CJK characters.
        assertFalse(Pattern.matches(id, "abcd"));
        assertTrue(Pattern.matches(id, "ab_c5"));
        assertTrue(Pattern.matches(id, "a".repeat(80)));
        assertFalse(Pattern.matches(id, "a".repeat(81)));
        assertTrue(Pattern.matches(id, "player.one@mail.example.com"));
        assertFalse(Pattern.matches(id, "player one"));
        assertFalse(Pattern.matches(id, "玩家12345"));

        // Passwords: 7 characters fail, 8 to 25 pass, 26 fail, and spaces are rejected.
        assertFalse(Pattern.matches(pw, "abc_123"));
        assertTrue(Pattern.matches(pw, "abc_1234"));
        assertTrue(Pattern.matches(pw, "p".repeat(25)));
        assertFalse(Pattern.matches(pw, "p".repeat(26)));
        assertFalse(Pattern.matches(pw, "pass word1"));

        // Email: the domain may be a bracketed IPv4 address, but it needs a dot and a final part
        // of at least two letters. A local part is required, and consecutive dots or spaces are
        // rejected.
        assertTrue(Pattern.matches(mail, "a@b.co"));
        assertTrue(Pattern.matches(mail, "first.last_1@mail.example.info"));
        assertTrue(Pattern.matches(mail, "me@[10.0.0.1]"));
        assertFalse(Pattern.matches(mail, "me@localhost"));
        assertFalse(Pattern.matches(mail, "me@mail.c"));
        assertFalse(Pattern.matches(mail, "@mail.com"));
        assertFalse(Pattern.matches(mail, "me@mail..com"));
        assertFalse(Pattern.matches(mail, "me @mail.com"));
    }
}
