/*
 * Strips any trailing run of spaces and '<' characters, so "ABC<< " becomes "ABC".
 */
package com.solvenix.wrcore.util;

public abstract class TextUtil {

    public static String trimTrailingSpaces(String value) {
        value = value.replaceAll("[ <]+$", "");
        return value;
    }
}
