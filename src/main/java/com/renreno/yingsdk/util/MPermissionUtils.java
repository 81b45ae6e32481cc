/*
 * Asks for runtime permissions and routes the answer back to one listener.
 * requestPermissionsResult reports at once when everything is already granted, or records the
 * request code and listener in static fields and asks the system; the Activity must then forward
 * its onRequestPermissionsResult here, which matches the code and reports granted or denied.
 * showTipsDialog offers the app's settings page after a denial.
 */
package com.renreno.yingsdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 动态权限申请
 */
public class MPermissionUtils {

    /**
     * Only the latest pending request is held: a second request before the first answer replaces
     * both code and listener, so the earlier caller's answer goes to the later listener or
     * nowhere.
     */
    private static int mRequestCode = -1;
    private static OnPermissionListener mOnPermissionListener;

    /**
     * 已全部授权时直接回调 onPermissionGranted，否则申请权限，结果由 onRequestPermissionsResult 回调
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions, OnPermissionListener callback) {
        // When everything is already granted, nothing is stored and the system is not asked.
        if (checkPermissions(activity, permissions)) {
            callback.onPermissionGranted();
        } else {
            mRequestCode = requestCode;
            mOnPermissionListener = callback;
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    private static boolean checkPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 请求权限结果，对应 Activity 的 onRequestPermissionsResult()
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes, or with no listener recorded, are ignored.
        if (requestCode == mRequestCode && mOnPermissionListener != null) {
            // Starts false for an empty result array, which Android delivers when the request is
            // interrupted, so that case counts as denied; one refusal among several, for example
            // [GRANTED, DENIED], also means denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                mOnPermissionListener.onPermissionGranted();
            } else {
                mOnPermissionListener.onPermissionDenied();
            }
        }
    }

    /**
     * 权限被拒绝时提示用户到设置中打开
     */
    public static void showTipsDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("提示信息")
                .setMessage("当前应用缺少必要权限，请到设置中打开所需权限。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Opens this app's own details page in system settings, where the user can
                        // switch permissions on.
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                    }
                })
                .show();
    }

    public interface OnPermissionListener {
        void onPermissionGranted();

        void onPermissionDenied();
    }
}
