/*
 * Converts a bar-separated list of "key;value" pairs to a string map and back, and computes
 * lowercase hex MD5 digests; ToString output such as "a;1|" parses back through ToMap because
 * split drops the trailing empty piece.
 */
package org.cocos2dx.javascript.Middleware;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class SDKTools {

    private static SDKTools instance = null;

    /**
     * Created on the first call and reused afterwards.
     */
    public static SDKTools getInstance(){
        if(null==instance){
            instance = new SDKTools();
        }
        return instance;
    }

    public static class Md5Util {

        public static String getMd5(String input) {
            StringBuilder result = new StringBuilder();
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                //生成16个长度的byte数组
                messageDigest.update(input.getBytes("UTF-8"));
                for (byte b : messageDigest.digest()) {
                    // Masking with 0xFF turns negative bytes positive, so byte -1 gives "ff";
                    // one-digit results like "a" get a leading zero, keeping the digest at 32
                    // characters.
                    String s = Integer.toHexString(b & 0xFF);
                    if (s.length() == 1) {
                        result.append("0");
                    }
                    result.append(s);
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // If MD5 or UTF-8 is unavailable, this returns whatever was appended so far.
            return result.toString();
        }
    }

    public Map<String,String> ToMap(String aStr)
    {
        // The bar is escaped because split takes a regex.
        final String[] tmpArr = aStr.split("\\|");
        Map<String,String> tmpRet = new HashMap();
        for(String item : tmpArr)
        {
            Log.i("1","ToMap s:" + item);
            // For "a;1|b" this yields a=1 and b=""; later duplicate keys overwrite earlier ones,
            // and parts after the second are ignored.
            final String[] tmp = item.split(";");
            if(tmp.length>=2)
            {
                tmpRet.put(tmp[0],tmp[1]);
            }
            else
            {
                tmpRet.put(tmp[0],"");
            }
        }
        return tmpRet;
    }

    public String ToString(Map<String,String> aMap)
    {
        String tmp = "";
        for (Map.Entry<String,String> entry : aMap.entrySet()) {
            // Null values are dropped, and entry order follows the map's iteration order.
            if(null!=entry.getValue()){
                tmp = tmp + entry.getKey() + ";" + entry.getValue();
                tmp = tmp + "|";
            }
        }

        return tmp;
    }

}
