/*
 * Reads the sale_id string resource, which requestStart sends as sale_id.
 */
package com.yp.h5game.utils;

import android.content.Context;

import com.yp.h5game.R;

public class Utils {

    /**
     * @return 渠道（sale id）
     */
    public static String getTag1(Context context) {
        return context.getString(R.string.sale_id);
    }
}
