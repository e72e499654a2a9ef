/*
 * Static helpers: an emptiness test that accepts any object, and a joiner that concatenates the
 * getContent() values of Joinable items.
 */
package com.obneren.jinjiadoctor.util;

import java.util.Collection;
import java.util.Map;

/**
 * 集合工具
 */
public class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * null、空集合、空 Map、空数组都算空
     */
    public static boolean isEmpty(Object collection) {
        if (collection == null) {
            return true;
        }
        if (collection instanceof Collection) {
            return ((Collection<?>) collection).isEmpty();
        }
        if (collection instanceof Map) {
            return ((Map<?, ?>) collection).isEmpty();
        }
        // Only object arrays are caught here; a primitive array such as int[] is not an Object[]
        // and falls through to false, as does a String.
        if (collection instanceof Object[]) {
            return ((Object[]) collection).length == 0;
        }
        return false;
    }

    /**
     * 把各项的 getContent() 用 separator 连起来，如 "1,2,3"
     */
    public static String join(Iterable<? extends Joinable> items, String separator) {
        StringBuilder sb = new StringBuilder();
        // A null iterable gives "", and so does an empty one, because nothing is appended.
        if (items == null) {
            return "";
        }
        boolean first = true;
        for (Joinable item : items) {
            // The separator goes before every item except the first, so there is never a leading
            // or trailing separator.
            if (!first) {
                sb.append(separator);
            }
            sb.append(item.getContent());
            first = false;
        }
        return sb.toString();
    }

    /**
     * 可被 join 连接的项
     */
    public interface Joinable {
        String getContent();
    }
}
