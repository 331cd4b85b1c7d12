package com.oblevio.android.util;

import android.text.Spanned;

/**
 * Text helpers for titles and descriptions; each one takes null.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String capitalizeFirst(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // toUpperCase uses the default locale.
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static String removeLineBreaks(String text) {
        // Whitespace around a break goes with it: "a \n\n b" becomes "a b".
        return text == null ? null : text.replaceAll("\\s*[\\r\\n]+\\s*", " ");
    }

    /**
     * Cuts the text to at most maxLength characters, the last of them an ellipsis.
     */
    public static String ellipsize(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // maxLength must be at least 1, or substring throws. The trim can make the result shorter
        // than maxLength.
        return text.substring(0, maxLength - 1).trim() + "\u2026";
    }

    public static String trimString(String text) {
        return text == null ? "" : text.trim();
    }

    public static CharSequence trimTrailingWhitespace(Spanned text) {
        if (text == null) {
            return "";
        }
        int end = text.length();
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        // Text that is all whitespace gives an empty sequence.
        return text.subSequence(0, end);
    }
}
