/*
 * Finds layout and view ids by name in this app's package at runtime; Resources.getIdentifier
 * returns 0 when no resource has that name.
 */
package com.yp.h5game.utils;

import android.content.Context;

/**
 * 按名称查找资源
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
