/*
 * Reads the platform configuration held in MainActivity.ConfigContent, plus this app's resources
 * and package info. Until the configuration has loaded, an empty JSONObject is used, so string
 * getters return "", numbers return 0 and flags return false instead of failing.
 */
package com.yp.h5game.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.yp.h5game.MainActivity;
import com.yp.h5game.R;

/**
 * 平台下发的配置（MainActivity.ConfigContent）与应用的设置
 */
public class ConfigUtil {

    private static JSONObject conf() {
        return MainActivity.ConfigContent == null ? new JSONObject() : MainActivity.ConfigContent;
    }

    private static String confString(String key) {
        String value = conf().getString(key);
        // A missing or null key becomes "", so callers can test the result with isEmpty without a
        // null check.
        return value == null ? "" : value;
    }

    public static String getH5Url() {
        return confString("h5_url");
    }

    /**
     * 跳转过游戏后不再显示广告H5
     */
    public static String getAdH5Url() {
        // Once SharePrefUtil.setShowAdH5(false) is saved, this returns "" even when the
        // configuration has an ad URL.
        return SharePrefUtil.isShowAdH5() ? confString("ad_h5_url") : "";
    }

    /**
     * @return 广告H5的引导时间（秒）
     */
    public static int getAdH5Time() {
        // fastjson's getIntValue gives 0 for a missing key, so an absent time reads as 0 seconds.
        return conf().getIntValue("ad_h5_time");
    }

    public static String getAdH5Pkg() {
        return confString("ad_h5_pkg");
    }

    public static boolean isUseJrtt() {
        return conf().getBooleanValue("use_jrtt");
    }

    public static float getJRTTReportLimit() {
        return conf().getFloatValue("jrtt_report_limit");
    }

    public static String getAppId(Context context) {
        return context.getString(R.string.app_id);
    }

    public static String getAppKey(Context context) {
        return context.getString(R.string.app_key);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // If the package cannot be found, the version falls back to 0 or "" rather than throwing.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
