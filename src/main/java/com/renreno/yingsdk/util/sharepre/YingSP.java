/*
 * Wraps SPUtils with one static save and get pair per value, each pair sharing its key from
 * SPKeyName. Strings go through putString and getString, and the login flag goes through
 * putBoolean and getBoolean. Every call fetches the SPUtils instance afresh, so the class keeps no
 * state of its own.
 */
package com.renreno.yingsdk.util.sharepre;

public class YingSP {

    public static void saveImei(String imei) {
        SPUtils.getInstance().putString(SPKeyName.IMEI, imei);
    }

    public static String getImei() {
        return SPUtils.getInstance().getString(SPKeyName.IMEI);
    }

    public static void saveUserID(String userid) {
        SPUtils.getInstance().putString(SPKeyName.USERID, userid);
    }

    public static String getUserId() {
        return SPUtils.getInstance().getString(SPKeyName.USERID);
    }

    public static void saveIsLogin(Boolean isLogin) {
        SPUtils.getInstance().putBoolean(SPKeyName.ISLOGIN, isLogin);
    }

    public static Boolean getIsLogin() {
        return SPUtils.getInstance().getBoolean(SPKeyName.ISLOGIN);
    }

    /**
     * The login type is stored as a free string; nothing here checks it against a set of allowed
     * values.
     */
    public static void saveLoginType(String type) {
        SPUtils.getInstance().putString(SPKeyName.LOGINTYPE, type);
    }

    public static String getLoginType() {
        return SPUtils.getInstance().getString(SPKeyName.LOGINTYPE);
    }

    public static void saveToken(String token) {
        SPUtils.getInstance().putString(SPKeyName.TOKEN, token);
    }

    public static String getToken() {
        return SPUtils.getInstance().getString(SPKeyName.TOKEN);
    }

    /**
     * Account and password are kept under separate keys, so saving one leaves the other as it was.
     */
    public static void savaAccount(String account) {
        SPUtils.getInstance().putString(SPKeyName.ACCOUNT, account);
    }

    public static String getAccount() {
        return SPUtils.getInstance().getString(SPKeyName.ACCOUNT);
    }

    public static void savaPassword(String password) {
        SPUtils.getInstance().putString(SPKeyName.PASSWORD, password);
    }

    public static String getPassword() {
        return SPUtils.getInstance().getString(SPKeyName.PASSWORD);
    }

}
