/*
 * Holds the SDK's server endpoints and input-validation patterns as public static strings. One
 * group is absolute HTTPS URLs on two overseas hosts, one used for account calls and one for
 * payment calls, and the other group is paths built by appending to Base_URL. Each regular
 * expression is anchored with ^ and $, so a value must match in full. For example, Regular_userID
 * accepts 5 to 80 letters, digits, underscores, @ signs and dots, so "user_01" passes and "abcd"
 * fails.
 */
package com.renreno.yingsdk;

/**
 * None of the fields is final, so any caller may reassign them. The Base_URL-derived URLs are
 * concatenated once when the class initialises, so changing Base_URL afterwards leaves them
 * pointing at the old host.
 */
public class SdkConstant {

    //---------------------------------------境外版本-----------------------------------------
    public static String OverSea_Login = "https://hw.account.vendor.example/api/auth/login";
    public static String OverSea_Check = "https://hw.account.vendor.example/api/auth/token/check";
    public static String OverSea_Register = "https://hw.account.vendor.example/api/auth/register";
    public static String OverSea_Verify_register_code = "https://hw.account.vendor.example/api/captcha/register";
    public static String OverSea_Verify_reset_code = "https://hw.account.vendor.example/api/captcha/resetPassword";
    public static String OverSea_get_pwd_back = "https://hw.account.vendor.example/api/auth/resetPassword";
    public static String OverSea_change_pwd = "https://hw.account.vendor.example/api/auth/changePassword";
    public static String OverSea_bind_account = "https://hw.account.vendor.example/api/auth/bindAccount";
    public static String OverSea_Switch = "https://hw.pay.vendor.example/payment/gateway/trade/inAppPay/enable";
    public static String OverSea_H5_Pay_URL = "https://hw.pay.vendor.example/payment/checkout/sdk";
    public static String GOOGLEPAY_CHECKSERVER = "https://hw.pay.vendor.example/payment/gateway/trade/inAppPay";
    //用户协议页面
    public static String User_Protocol_URL="https://hw.account.vendor.example/agreement/index.html";

    //---------------------------------------中国版本-----------------------------------------
    public static String Base_URL = "https://cn.vendor.example/";
    //角色信息上报
    public static String Updata_Info_URL=Base_URL+"roleinfo/";
    //用户登录接口
    public static String Login_URL = Base_URL+"login/";
    //发送短信
    public static String sendSMS_URL = Base_URL+"sendSMS/";
    //用户注册接口
    public static String Registered_URL = Base_URL+"register/";
    //修改密码
    public static String Update_URL = Base_URL+"update/";
    //绑定
    public static String Bind_URL=Base_URL+"bind/";
    //账号是否存在
    public static String AccountExist_URL=Base_URL+"accountExist/";

    //-----------------------------------验证正则----------------------------------
    //用户名
    public static String Regular_userID = "^[A-Za-z0-9_@.]{5,80}$";
    //密码
    public static String Regular_passwd = "^[A-Za-z0-9_@.]{8,25}$";
    //验证码，4到6位数字
    public static String Regular_code = "^[0-9]{4,6}$";
    //手机号
    public static String Regular_phone = "^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$";
    //CP订单号
    public static String CPORDERID_PREG = "^[0-9a-zA-Z]{8,32}$";
    //金额格式
    public static String MONEY_ONE  = "^[0-9]+(\\.[0-9]{1})?$";
    /**
     * Unlike MONEY_ONE, which allows at most one decimal digit, this pattern requires exactly two
     * digits when a point is present: "12" and "12.50" match, but "12.5" does not.
     */
    public static String MONEY_TWO  = "^[0-9]+(\\.[0-9]{2})?$";
    //email
    public static String Regular_email = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

}
