/*
 * Stores player data and the ad-page flag in one private preferences file, yp_h5game, opened
 * through GameApplication.app. Writes use apply, so a new value is readable at once while the disk
 * write happens in the background. A missing string reads as "", and the ad flag defaults to true.
 */
package com.yp.h5game.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.yp.h5game.GameApplication;

/**
 * 保存在GameApplication的SharedPreferences中的玩家信息与设置
 */
public class SharePrefUtil {

    private static final String KEY_SHOW_AD_H5 = "show_ad_h5";

    private static SharedPreferences prefs() {
        return GameApplication.app.getSharedPreferences("yp_h5game", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void setShowAdH5(boolean show) {
        prefs().edit().putBoolean(KEY_SHOW_AD_H5, show).apply();
    }

    public static boolean isShowAdH5() {
        return prefs().getBoolean(KEY_SHOW_AD_H5, true);
    }
}
