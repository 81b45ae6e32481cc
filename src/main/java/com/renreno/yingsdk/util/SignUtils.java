/*
 * Builds an MD5 request signature from a string map. Entries with null or empty values are
 * dropped, the rest are joined as sorted key=value pairs, "key=" plus the secret from the
 * "oversea_appsecret" meta-data entry is appended, and the result is hashed. Unlike
 * InfoUtil.makeQueryString, values are not URL-encoded here.
 */
package com.renreno.yingsdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SignUtils {


    // Sorted copy of the map without null or empty values.
    public static TreeMap<String, String> getSortTreeMap(Map<String, String> signMap) {

        // A TreeMap already orders keys by their natural order, so the explicit sort only decides
        // the insertion order.
        Set<String> keys = signMap.keySet();
        Iterator<String> it = keys.iterator();
        List<String> arrayList = new ArrayList<String>();
        while(it.hasNext()) {
            String key = it.next();
            arrayList.add(key);
        }
        Collections.sort(arrayList);
        TreeMap<String, String> tree = new TreeMap<String, String>();
        for(int i=0; i<arrayList.size(); i++) {
            String keyName = arrayList.get(i);
            String value = signMap.get(keyName);
            if(value!=null&&!value.equals("")) {
                tree.put(keyName, value);
            }
        }
        return tree;
    }


    /**
     * Example: {b:"2", a:"1", c:""} with secret S hashes "a=1&b=2&key=S"; c is dropped for being
     * empty. When the meta-data entry is missing, StringBuffer appends the text "null" in place of
     * the secret.
     */
    public static String getMd5Sign(Context context, Map<String, String> signMap) {

        String oversea_appsecret = getMetaDataValue(context,"oversea_appsecret");
        Map<String, String> sortTreeMap = getSortTreeMap(signMap);
        String signValue = "";
        StringBuffer sb =  new StringBuffer();
        Set<String> keys = sortTreeMap.keySet();
        Iterator<String> it = keys.iterator();
        while(it.hasNext()) {
            String key = it.next();
            String key_value = sortTreeMap.get(key);
            sb.append(key).append("=").append(key_value).append("&");
        }
        sb.append("key").append("=").append(oversea_appsecret);
        signValue = sb.toString();
        signValue = md5(signValue);
        Log.d("SignUtils", signValue);
        return signValue;
    }


    public static String getMetaDataValue(Context context, String metaDataName) {

        String metaDataValue = null;
        PackageManager pm = context.getPackageManager();
        ApplicationInfo appinfo = null;
        try {
            appinfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appinfo.metaData;
            // Bundle.getString returns null when the value is not stored as a string, for example
            // numeric meta-data. InfoUtil.getMetaData converts such values to text instead.
            metaDataValue = metaData.getString(metaDataName);
        } catch (Exception e) {

            e.printStackTrace();
        }

        return metaDataValue;
    }

    public static String md5(String txt) {
        return encrypt(txt, "MD5");
    }

    /**
     * Returns null for blank input or an unknown algorithm. The hex output comes from
     * InfoUtil.hex, so it is lowercase with two digits per byte.
     */
    private static String encrypt(String txt, String algorithName) {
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
            result = InfoUtil.hex(digest);
        } catch (Exception e) {
            Log.e("encrypt error.", e.toString());
        }
        return result;
    }
}
