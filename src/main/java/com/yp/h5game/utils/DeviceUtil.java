/*
 * Collects device facts for the start report: ANDROID_ID, the IMEI when permitted, OS release,
 * model and package name. ANDROID_ID and IMEI come back as "" rather than null.
 */
package com.yp.h5game.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

public class DeviceUtil {

    /**
     * @return 设备的ANDROID_ID
     */
    public static String getUniqueID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * @return IMEI，没有READ_PHONE_STATE权限或系统拒绝时为空
     */
    public static String getImei(Context context) {
        // The permission is checked on every call, so granting it later makes the next call return
        // the IMEI, as BridgeTest checks.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
