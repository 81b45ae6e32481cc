/* Stand-in for the publisher's account and pay servers (SdkConstant's hosts, a game's server that
 * can't be had here). It is not the real server: a plain HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver) with in-memory state, written from the SDK's callers. Every request's
 * "sign" is checked the way SignUtils.getMd5Sign makes it, and each endpoint answers in the form its
 * caller parses. start() points SdkConstant's served URLs at it. Mail is not sent: codes and new
 * passwords are printed and kept in mailedCodes / mailedPasswords. */
package com.renreno.server;

import com.renreno.yingsdk.SdkConstant;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YingServer {

    /** username -> last code mailed (register or reset). */
    public final Map<String, String> mailedCodes = new ConcurrentHashMap<>();
    /** username -> new password mailed by a reset. */
    public final Map<String, String> mailedPasswords = new ConcurrentHashMap<>();
    /** Each reported role's params (sign left out). */
    public final List<Map<String, String>> roles = Collections.synchronizedList(new ArrayList<>());
    /** Each purchase the pay check accepted: trade_no, user_id, amount, product_id. */
    public final List<Map<String, String>> orders = Collections.synchronizedList(new ArrayList<>());
    /** The in-app pay switch; false = the H5 path. */
    public volatile boolean inAppPay = false;

    private static class Account {
        String userId, type, imei, tpKey, username, password, token;
    }

    private static class Route {
        final String badSign;
        final Function<Map<String, String>, String> answer;
        Route(String badSign, Function<Map<String, String>, String> answer) {
            this.badSign = badSign;
            this.answer = answer;
        }
    }

    private final String appSecret;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final String base;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Account> byId = new HashMap<>();
    private final Map<String, Account> guests = new HashMap<>();   // imei -> guest account
    private final Map<String, Account> thirdParty = new HashMap<>(); // tp + ":" + tpToken -> account
    private final Map<String, Account> byName = new HashMap<>();
    private final Set<String> usedPurchaseTokens = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 100001;

    private static final String OVERSEA_BAD_SIGN = "{\"code\":0,\"msg\":\"sign error\"}";
    private static final String PAY_BAD_SIGN = "{\"code\":40001,\"msg\":\"sign error\"}";
    private static final String CHINA_BAD_SIGN = "{\"ret\":\"118\",\"msg\":\"sign error\"}";

    private YingServer(String appSecret) throws IOException {
        this.appSecret = appSecret;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    public static YingServer start(String appSecret) {
        YingServer s;
        try {
            s = new YingServer(appSecret);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        SdkConstant.OverSea_Login = s.serve(SdkConstant.OverSea_Login, OVERSEA_BAD_SIGN, s::login);
        SdkConstant.OverSea_Check = s.serve(SdkConstant.OverSea_Check, OVERSEA_BAD_SIGN, s::check);
        SdkConstant.OverSea_Verify_register_code = s.serve(SdkConstant.OverSea_Verify_register_code, OVERSEA_BAD_SIGN, s::registerCode);
        SdkConstant.OverSea_Register = s.serve(SdkConstant.OverSea_Register, OVERSEA_BAD_SIGN, s::register);
        SdkConstant.OverSea_Verify_reset_code = s.serve(SdkConstant.OverSea_Verify_reset_code, OVERSEA_BAD_SIGN, s::resetCode);
        SdkConstant.OverSea_get_pwd_back = s.serve(SdkConstant.OverSea_get_pwd_back, OVERSEA_BAD_SIGN, s::resetPassword);
        SdkConstant.OverSea_change_pwd = s.serve(SdkConstant.OverSea_change_pwd, OVERSEA_BAD_SIGN, s::changePassword);
        SdkConstant.OverSea_bind_account = s.serve(SdkConstant.OverSea_bind_account, OVERSEA_BAD_SIGN, s::bind);
        SdkConstant.OverSea_Switch = s.serve(SdkConstant.OverSea_Switch, PAY_BAD_SIGN,
                p -> "{\"code\":20000,\"msg\":\"Success\",\"data\":{\"enable\":" + s.inAppPay + "}}");
        SdkConstant.GOOGLEPAY_CHECKSERVER = s.serve(SdkConstant.GOOGLEPAY_CHECKSERVER, PAY_BAD_SIGN, s::checkPurchase);
        SdkConstant.OverSea_H5_Pay_URL = s.serve(SdkConstant.OverSea_H5_Pay_URL,
                page("Pay", "sign error"), s::h5Pay);
        SdkConstant.User_Protocol_URL = s.serve(SdkConstant.User_Protocol_URL, null,
                p -> page("User agreement", "Stand-in user agreement: play fair, keep your account to yourself."));
        SdkConstant.Login_URL = s.serve(SdkConstant.Login_URL, CHINA_BAD_SIGN, s::chinaLogin);
        SdkConstant.Updata_Info_URL = s.serve(SdkConstant.Updata_Info_URL, CHINA_BAD_SIGN, p -> {
            p.remove("sign");
            s.roles.add(p);
            return "{\"ret\":\"0\",\"msg\":\"Success\"}";
        });
        s.http.start();
        return s;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // Serves the URL's path here and returns the URL pointing at this server.
    private String serve(String url, String badSign, Function<Map<String, String>, String> answer) {
        String path = URI.create(url).getPath();
        routes.put(path, new Route(badSign, answer));
        return base + path;
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        int status = 200;
        Route route = routes.get(ex.getRequestURI().getPath());
        if (route == null) {
            status = 404;
            reply = "{\"code\":404,\"msg\":\"not found\"}";
        } else {
            Map<String, String> p = new HashMap<>();
            // The pay page's query writes a null value as the text "null" and leaves it out of the sign.
            parse(ex.getRequestURI().getRawQuery(), p, true);
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p, false);
            synchronized (this) {
                reply = route.badSign != null && !signOk(p) ? route.badSign : route.answer.apply(p);
            }
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type",
                (reply.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String form, Map<String, String> into, boolean dropNullText) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            if (!(dropNullText && v.equals("null"))) into.put(k, v);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    // Same as SignUtils.getMd5Sign: sorted keys, non-empty values, "k=v&" then "key=<secret>", MD5 hex.
    private boolean signOk(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(appSecret);
        return md5(sb.toString()).equals(p.get("sign"));
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------- overseas account ----------------

    private String login(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        Account a;
        if (type.equals("1")) {
            String imei = p.getOrDefault("imei", "");
            if (imei.isEmpty()) return code(2, "imei required");
            a = guests.get(imei);
            if (a == null) {
                a = newAccount("1");
                a.imei = imei;
                guests.put(imei, a);
            }
        } else if (type.equals("2")) {
            a = byName.get(p.getOrDefault("username", ""));
            if (a == null) return code(3, "account not exist");
            if (!a.password.equals(p.get("password"))) return code(4, "password error");
        } else if (type.equals("3")) {
            String tp = p.getOrDefault("tp", ""), tpToken = p.getOrDefault("tpToken", "");
            if (!(tp.equals("fb") || tp.equals("gp")) || tpToken.isEmpty()) return code(2, "third party token required");
            a = thirdParty.get(tp + ":" + tpToken);
            if (a == null) {
                a = newAccount("3");
                a.tpKey = tp + ":" + tpToken;
                thirdParty.put(a.tpKey, a);
            }
        } else {
            return code(2, "login type error");
        }
        return loggedIn(a);
    }

    private String check(Map<String, String> p) {
        String token = p.get("token");
        for (Account a : byId.values()) {
            if (a.token != null && a.token.equals(token)) return code(1, "Success");
        }
        return code(2, "token expired");
    }

    private String registerCode(Map<String, String> p) {
        String username = p.getOrDefault("username", "");
        if (username.isEmpty()) return code(2, "username required");
        mail(username, "code", sixDigits(), mailedCodes);
        return code(1, "Success");
    }

    private String register(Map<String, String> p) {
        String username = p.getOrDefault("username", ""), password = p.getOrDefault("password", "");
        if (username.isEmpty() || password.isEmpty()) return code(2, "username and password required");
        String mailed = mailedCodes.get(username);
        if (mailed == null || !mailed.equals(p.get("captcha"))) return code(4, "captcha error");
        if (byName.containsKey(username)) return code(5, "username taken");
        Account a = newAccount("2");
        a.username = username;
        a.password = password;
        a.imei = p.get("imei");
        byName.put(username, a);
        return loggedIn(a);
    }

    private String resetCode(Map<String, String> p) {
        String username = p.getOrDefault("username", "");
        if (!byName.containsKey(username)) return code(3, "account not exist");
        mail(username, "code", sixDigits(), mailedCodes);
        return code(1, "Success");
    }

    private String resetPassword(Map<String, String> p) {
        String username = p.getOrDefault("username", "");
        Account a = byName.get(username);
        if (a == null) return code(3, "account not exist");
        String mailed = mailedCodes.get(username);
        if (mailed == null || !mailed.equals(p.get("captcha"))) return code(4, "captcha error");
        StringBuilder pw = new StringBuilder();
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        for (int i = 0; i < 10; i++) pw.append(chars.charAt(random.nextInt(chars.length())));
        a.password = pw.toString();
        mail(username, "password", a.password, mailedPasswords);
        return code(1, "Success");
    }

    private String changePassword(Map<String, String> p) {
        Account a = byName.get(p.getOrDefault("username", ""));
        if (a == null) return code(3, "account not exist");
        if (!a.password.equals(p.get("oldPassword"))) return code(4, "old password error");
        String password = p.getOrDefault("password", "");
        if (password.isEmpty() || !password.equals(p.get("confirmPassword"))) return code(6, "passwords differ");
        a.password = password;
        return code(1, "Success");
    }

    private String bind(Map<String, String> p) {
        String type = p.getOrDefault("type", "");
        Account a = type.equals("1") ? guests.get(p.getOrDefault("imei", ""))
                : type.equals("3") ? thirdParty.get(p.getOrDefault("tp", "") + ":" + p.getOrDefault("tpToken", ""))
                : null;
        if (a == null) return code(3, "account not exist");
        String username = p.getOrDefault("username", ""), password = p.getOrDefault("password", "");
        if (username.isEmpty() || password.isEmpty()) return code(2, "username and password required");
        Account owner = byName.get(username);
        if (owner != null && owner != a) return code(5, "username taken");
        if (a.username != null && !a.username.equals(username)) byName.remove(a.username);
        a.username = username;
        a.password = password;
        byName.put(username, a);
        return code(1, "Success.");
    }

    // ---------------- pay ----------------

    private String checkPurchase(Map<String, String> p) {
        String iap = p.getOrDefault("iap_data", "");
        String productId = field(iap, "productId"), orderId = field(iap, "orderId"), purchaseToken = field(iap, "purchaseToken");
        if (productId == null || orderId == null || purchaseToken == null) return "{\"code\":40002,\"msg\":\"bad iap_data\"}";
        if (!productId.equals(p.get("product_id"))) return "{\"code\":40002,\"msg\":\"product mismatch\"}";
        if (!usedPurchaseTokens.add(purchaseToken)) return "{\"code\":40002,\"msg\":\"purchase already used\"}";
        Map<String, String> order = new HashMap<>();
        order.put("trade_no", p.get("trade_no"));
        order.put("user_id", p.get("user_id"));
        order.put("amount", p.get("amount"));
        order.put("product_id", productId);
        orders.add(order);
        return "{\"code\":20000,\"msg\":\"Success\"}";
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private String h5Pay(Map<String, String> p) {
        return page("Pay", "Order " + p.getOrDefault("trade_no", "") + ": " + p.getOrDefault("amount", "")
                + " " + p.getOrDefault("currency", ""));
    }

    // ---------------- China ----------------

    private String chinaLogin(Map<String, String> p) {
        Account a = byId.get(p.getOrDefault("userID", ""));
        if (a == null) return "{\"ret\":\"120\",\"msg\":\"account not exist\"}";
        if (a.token == null || !a.token.equals(p.get("token"))) return "{\"ret\":\"112\",\"msg\":\"token expired\"}";
        return "{\"ret\":\"0\",\"msg\":\"Success\",\"token\":" + q(a.token) + ",\"accountType\":" + q(a.type)
                + ",\"userID\":" + q(a.userId) + ",\"yingID\":" + q(a.userId) + "}";
    }

    // ---------------- helpers ----------------

    private Account newAccount(String type) {
        Account a = new Account();
        a.userId = String.valueOf(nextUserId++);
        a.type = type;
        byId.put(a.userId, a);
        return a;
    }

    private static String loggedIn(Account a) {
        a.token = UUID.randomUUID().toString().replace("-", "");
        return "{\"code\":1,\"msg\":\"Success\",\"data\":{\"userId\":" + q(a.userId) + ",\"token\":" + q(a.token) + "}}";
    }

    private String sixDigits() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private static void mail(String username, String what, String value, Map<String, String> keep) {
        keep.put(username, value);
        System.out.println("[YingServer] mail to " + username + ": " + what + " " + value);
    }

    private static String code(int code, String msg) {
        return "{\"code\":" + code + ",\"msg\":" + q(msg) + "}";
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String page(String title, String text) {
        String t = title.replace("&", "&amp;").replace("<", "&lt;"), b = text.replace("&", "&amp;").replace("<", "&lt;");
        return "<html><head><meta charset=\"utf-8\"><title>" + t + "</title></head><body><p>" + b + "</p></body></html>";
    }
}
