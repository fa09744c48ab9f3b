/*
 * Static helpers that treat null as empty for strings, arrays, lists and maps, parse integers
 * leniently with 0 as the fallback, check roughly whether a string looks like an email address,
 * and test numbers for a negative sign.
 */
package service.library.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Validate data that passes in
 */

public class ValidateUtils {
    /**
     * A string of spaces is not empty here.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.equals("");
    }

    public static boolean isEmpty(ArrayList list) {
        return list == null || list.size() <= 0;
    }

    public static boolean isEmpty(String[] str) {
        return str == null || str.length <= 0;
    }

    public static boolean isEmpty(int[] val) {
        return val == null || val.length <= 0;
    }

    public static boolean isEmpty(HashMap map) {
        return map == null || map.size() <= 0;
    }

    /**
     * Dots and spaces are removed first, so "1.234" gives 1234 and "1.5" gives 15. Null, "12,5",
     * and values beyond int range all return 0.
     */
    public static int parseInteger(String str) {
        try {
            return Integer.valueOf(str.trim().replace(".", "").replaceAll(" ", "").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isEmail(String str) {
        if (str == null) return false;

        if (str.length() < 6) return false;

        if (str.equals("")) return false;

        if (str.indexOf("@") < 1) return false;

        // The search starts at the @, so only a dot after it counts.
        if (str.indexOf(".", str.indexOf("@")) < 0) return false;

        if (str.indexOf(".", str.indexOf("@")) == str.length() - 1) return false;


        return true;
    }

    /**
     * -0.0 and NaN both return false.
     */
    public static boolean isNegative(double value) {
        return value < 0;
    }

    public static boolean isNegative(int value) {
        return value < 0;
    }
}
