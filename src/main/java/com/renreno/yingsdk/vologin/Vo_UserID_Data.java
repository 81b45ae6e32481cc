/*
 * Plain holder for one saved account: user id, token, an integer account type and a phone number,
 * each with a getter and setter and no checks, so fields stay null or 0 until set.
 */
package com.renreno.yingsdk.vologin;

/**
 * 已保存的账号信息
 */
public class Vo_UserID_Data {

    private String userID;
    private String token;
    private int accountType;
    private String phone;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
