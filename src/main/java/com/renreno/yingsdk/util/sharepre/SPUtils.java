/*
 * Typed read and write helpers over one private preferences file, reached through a lazily made
 * singleton. Each call fetches the file again from BaseApplication.getApp(), so the application
 * context must exist before first use. Writes use apply: the next read sees the value at once
 * while the disk write finishes in the background.
 */
package com.renreno.yingsdk.util.sharepre;

import android.content.Context;
import android.content.SharedPreferences;

import com.renreno.yingsdk.base.BaseApplication;

/**
 * SDK 数据存储（SharedPreferences "yingsdk_sp"），Context 取自 BaseApplication.getApp()
 */
public class SPUtils {

    private static final String SP_NAME = "yingsdk_sp";
    private static SPUtils s_instance = null;

    public static SPUtils getInstance() {
        if (s_instance == null) {
            s_instance = new SPUtils();
        }
        return s_instance;
    }

    private SharedPreferences getSp() {
        return BaseApplication.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    /**
     * 没有保存过时返回 ""
     */
    public String getString(String key) {
        return getSp().getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // false when the key was never saved.
        return getSp().getBoolean(key, false);
    }

    public void clearData() {
        getSp().edit().clear().apply();
    }
}
