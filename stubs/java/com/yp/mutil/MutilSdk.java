package com.yp.mutil;

import android.app.Activity;
import android.util.Log;

import com.yp.mutilbase.PayReportInfo;
import com.yp.mutilbase.RoleReportInfo;

/**
 * Stand-in for the channel SDK (an ad and attribution service), which can't be had here.
 * It logs each call, under the tag MutilSdk, with the values that it got.
 */
public class MutilSdk {

    private static final String TAG = "MutilSdk";
    private static final MutilSdk INSTANCE = new MutilSdk();

    public static MutilSdk get() {
        return INSTANCE;
    }

    public void initMutilSdk(Activity activity) {
        Log.i(TAG, "initMutilSdk " + activity.getPackageName());
    }

    public void onCreateActivity(Activity activity) {
        Log.i(TAG, "onCreateActivity " + activity.getLocalClassName());
    }

    public void onResume(Activity activity) {
        Log.i(TAG, "onResume " + activity.getLocalClassName());
    }

    public void onPause(Activity activity) {
        Log.i(TAG, "onPause " + activity.getLocalClassName());
    }

    public void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy " + activity.getLocalClassName());
    }

    public void registerReport(String extra) {
        Log.i(TAG, "registerReport " + extra);
    }

    public void enterServer(RoleReportInfo info) {
        Log.i(TAG, "enterServer " + info);
    }

    public void levelup(int level) {
        Log.i(TAG, "levelup " + level);
    }

    public void payReport(PayReportInfo info) {
        Log.i(TAG, "payReport " + info);
    }
}
