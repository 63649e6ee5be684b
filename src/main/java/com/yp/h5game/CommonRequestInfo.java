/*
 * Builds the signature that HttpRequest.post attaches to every platform call. The parameters other
 * than sign are sorted by key and joined as k=v with &, the app key from resources is appended
 * with no separator, and the result is hashed with MD5 into 32 lowercase hex digits.
 */
package com.yp.h5game;

import android.content.Context;

import com.yp.h5game.utils.ConfigUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class CommonRequestInfo {

    /**
     * 签名：除sign外的参数按key排序，以k=v用&连接，末尾加上app key，取MD5（小写十六进制）
     */
    public static String createSign(Map<String, Object> params, Context context) {
        // The TreeMap copy gives key order and leaves the caller's map untouched, so removing sign
        // here changes nothing that is posted.
        TreeMap<String, Object> sorted = new TreeMap<String, Object>(params);
        sorted.remove("sign");
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        builder.append(ConfigUtil.getAppKey(context));
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes("UTF-8"));
            // %032x keeps leading zeros, so a digest whose first byte is 0x0a still yields 32
            // characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
