package com.evmenex.droidsender.permission;

/**
 * Shared string utility helpers.
 */
public final class StringUtils {

    /** Return true if the string is null, empty, or contains only whitespace. */
    @SuppressWarnings("unused")
    private static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * Convert a string flag to a standard "true"/"false" literal.
     * Handles common representations: "false", "0", "null", "undefined".
     * Everything else is treated as true.
     */
    @SuppressWarnings("unused")
    private static String toBooleanString(String flag) {
        if (flag != null) {
            // Lower-casing and trimming make inputs like " False " or "NULL" map to "false".
            flag = flag.toLowerCase().trim();
        }
        // isBlank is checked first, so equals is never called on null. Null, empty or whitespace
        // input gives "false".
        return (isBlank(flag)
                || flag.equals("false") || flag.equals("0")
                || flag.equals("null") || flag.equals("undefined"))
                ? "false" : "true";
    }


}
