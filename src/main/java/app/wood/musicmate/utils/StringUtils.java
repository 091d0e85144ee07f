/*
 * Blank check for strings: null, empty and whitespace-only all count as empty.
 */
package app.wood.musicmate.utils;

public class StringUtils {

    public static boolean isEmptyString(String str) {
        return str == null || str.trim().length() == 0;
    }
}
