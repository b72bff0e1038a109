/*
 * isNumber accepts digits with an optional fraction part, so "-1", "1." and ".5" are rejected.
 */
package com.zenmerix.youneng.utils;

public class StringUtils {

    /** null 或只有空白 */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** 数字，可带小数，如 "6"、"6.50" */
    public static boolean isNumber(String str) {
        return str != null && str.matches("\\d+(\\.\\d+)?");
    }
}
