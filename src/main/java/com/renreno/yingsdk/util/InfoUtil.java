/*
 * Reads app manifest meta-data, builds sorted, URL-encoded query strings and signs them with MD5
 * over the query plus a secret. It also maps account-type codes to display labels and makes a
 * percentage-based random choice. The four static string fields are meta-data key names meant to
 * be passed to getMetaData. makeSign expects the output of makeQueryString; the exact byte layout
 * of that string determines the signature.
 */
package com.renreno.yingsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;

public class InfoUtil {

    public static String Ying_AppID = "Ying_AppID";
    public static String Ying_AppSecret = "Ying_AppSecret";
    public static String Ying_ChannelID = "Ying_ChannelID";

    public static String Ying_wxAppID = "Ying_WXAppID";

    /**
     * Returns an empty string when the key is absent or the lookup fails. Non-string values such
     * as numbers are turned into text with String.valueOf.
     */
    public static String getMetaData(Context context, String name) {

        String value = "";
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object metaValue = appInfo.metaData.get(name);
            value = metaValue == null ? "" : String.valueOf(metaValue);
            LogUtil.d("TAG", name + ":" + value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    // Builds "k1=v1&k2=v2..." with keys sorted and values URL-encoded.
    public static String makeQueryString(HashMap<String, String> mapData) {
        String ret = "";
        Object[] mpk = mapData.keySet().toArray();
        Arrays.sort(mpk);
        // If encoding fails partway through, the pairs built so far are returned. Example: {b:"x
        // y", a:"1"} gives "a=1&b=x+y", because URLEncoder writes a space as a plus sign.
        try {
            for (Object o : mpk) {
                String v = mapData.get(o);
                ret = ret == "" ? ret : ret + "&";
                ret = ret + o + "=" + URLEncoder.encode(v, "utf-8");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;

    }

    /**
     * Example: query "a=1&b=2" and secret S hash the text "a=1&b=2&key=S" and return 32 lowercase
     * hex digits.
     */
    public static String makeSign(String queryStr, String secret) {
        String signStr = queryStr + "&key=" + secret;
        Log.d("InfoUtil", "queryStr=" + queryStr);
        return md5(signStr, "MD5");
    }

    /**
     * Returns null for null or blank text, and also when the algorithm name is unknown. A blank
     * algorithm name falls back to MD5.
     */
    public static String md5(String txt, String algorithName) {
        String result = null;
        if (txt == null || txt.trim().length() == 0) {
            return result;
        }
        algorithName =
                (algorithName == null || algorithName.trim().length() == 0) ? "MD5" : algorithName;
        try {
            MessageDigest m = MessageDigest.getInstance(algorithName);
            m.reset();
            m.update(txt.getBytes(Charset.forName("UTF-8")));
            byte digest[] = m.digest();
            result = hex(digest);
        } catch (Exception e) {
            LogUtil.e("encrypt error.", e.toString());
        }
        return result;
    }

    // Lowercase hex, two digits per byte.
    public static String hex(byte bts[]) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bts.length; i++) {
            // OR-ing with 0x100 forces three hex digits so the leading zero survives; e.g. byte
            // 0x0A becomes "10a", and substring(1, 3) keeps "0a".
            sb.append(Integer.toHexString((bts[i] & 0xFF) | 0x100).substring(1, 3));
        }
        return sb.toString();
    }

    /**
     * Codes 1 to 5 map to fixed labels; any other code gives an empty string.
     */
    public static String userType(int type) {

        String userType = "";

        switch (type) {
            case 1:
                userType = "手机号";
                break;

            case 2:
                userType = "ying帐号";
                break;

            case 3:
                userType = "快速体验";
                break;
            case 4:
                userType = "QQ号";
                break;
            case 5:
                userType = "微信号";
                break;
        }

        return userType;
    }

    // Returns true with a probability of p percent.
    public static boolean getP(int p){

        boolean istrue = false;
        Random random = new Random();
        // nextInt(100) yields 0 to 99. With p = 30, values 0 to 29 pass, which is 30 of 100
        // values. Any p of 0 or less is never true, and any p of 100 or more is always true.
        int c = random.nextInt(100);
        if(c < p){
            istrue = true;
        }

        return istrue;
    }
}
