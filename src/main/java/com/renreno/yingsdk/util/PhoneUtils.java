/*
 * Gathers telephony identifiers and build details, writes each to the debug log, and persists only
 * the IMEI through YingSP. These TelephonyManager getters need the phone-state permission; without
 * it Android throws a SecurityException, which this method does not catch.
 */
package com.renreno.yingsdk.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.renreno.yingsdk.util.sharepre.YingSP;

public class PhoneUtils {

    public static String TAG = "PhoneUtils";
    public static void getPhoneBaseInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String tel = telephonyManager.getLine1Number();
        String imei = telephonyManager.getDeviceId();
        String imsi = telephonyManager.getSubscriberId();
        String iccid = telephonyManager.getSimSerialNumber();
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        String operatorString = telephonyManager.getSimOperator();
        LogUtil.d(TAG, "tel="+tel);
        LogUtil.d(TAG, "imei="+imei);
        LogUtil.d(TAG, "imsi="+imsi);
        LogUtil.d(TAG, "iccid="+iccid);
        LogUtil.d(TAG, "brand="+brand);
        LogUtil.d(TAG, "model"+model);
        LogUtil.d(TAG, "version="+version);
        LogUtil.d(TAG, "operatorString="+operatorString);
        // Only the IMEI is stored; the other values are only logged.
        YingSP.saveImei(imei);
    }
}
