/*
 * Holds the key strings under which YingSP stores each value in SPUtils; changing one loses access
 * to values already saved under the old key.
 */
package com.renreno.yingsdk.util.sharepre;

public class SPKeyName {
    public static final String IMEI = "imei";
    public static final String USERID = "userid";
    public static final String ISLOGIN = "islogin";
    public static final String LOGINTYPE = "logintype";
    public static final String TOKEN = "token";
    public static final String ACCOUNT = "account";
    public static final String PASSWORD = "password";
}
