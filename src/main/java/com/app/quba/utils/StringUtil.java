/*
 * Null-tolerant string checks: isEmpty treats null and whitespace-only strings as empty, and
 * isDifferent and isEqual compare by content, counting two nulls as equal.
 */
package com.app.quba.utils;

public class StringUtil {

    public static boolean isNotEmpty(String sour) {
        return !isEmpty(sour);
    }

    public static boolean isEmpty(String sour) {
        // Trimming first means "  " counts as empty while " a " does not.
        return sour == null || sour.trim().length() == 0;
    }

    /**
     * 字符串比较
     *
     * @param sour1
     * @param sour2
     * @return 是否不同
     */
    public static boolean isDifferent(String sour1, String sour2) {
        // Examples: (null, null) gives false, (null, "a") gives true, and ("a", null) gives true
        // through equals.
        if ((sour1 == null)) {
            return sour2 == null ? false : true;
        }
        return sour1.equals(sour2) ? false : true;
    }

    public static boolean isEqual(String source1, String source2) {
        return !isDifferent(source1, source2);
    }
}
