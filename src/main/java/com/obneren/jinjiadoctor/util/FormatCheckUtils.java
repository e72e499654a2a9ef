/*
 * Helpers for server data. The presence checks treat a missing, null or empty value alike, for
 * both a Gson JsonObject and an Android Bundle. The class also holds a shared date format and
 * masks phone numbers.
 */
package com.obneren.jinjiadoctor.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 服务器数据的检查与显示格式
 */
public class FormatCheckUtils {

    /**
     * 评价等的时间显示格式（只在主线程使用）
     */
    public static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    private FormatCheckUtils() {
    }

    /**
     * 字段存在、不是 null、是可按字符串读取的值且不为空时返回 true
     */
    public static boolean checkJsonParameter(String key, JsonObject json) {
        if (json == null || !json.has(key)) {
            return false;
        }
        JsonElement element = json.get(key);
        // A JSON null, object or array is not a primitive and yields false; numbers and booleans
        // pass, because getAsString returns their text.
        return element != null && element.isJsonPrimitive() && !TextUtils.isEmpty(element.getAsString());
    }

    /**
     * 键存在、值不是 null 且不为空时返回 true
     */
    public static boolean checkJsonParameter(String key, Bundle bundle) {
        if (bundle == null || !bundle.containsKey(key)) {
            return false;
        }
        Object value = bundle.get(key);
        // Any non-null value counts as long as its toString is non-empty, so an Integer 0 passes.
        return value != null && !TextUtils.isEmpty(value.toString());
    }

    /**
     * 11 位手机号隐藏中间 4 位（如 138****0001），其他内容原样返回
     */
    public static String checkMobile(String mobile) {
        // Only a string of exactly 11 digits is masked; a string with spaces, a +86 prefix or any
        // other length comes back unchanged.
        if (mobile != null && mobile.matches("^\\d{11}$")) {
            return mobile.substring(0, 3) + "****" + mobile.substring(7);
        }
        return mobile;
    }
}
