/*
 * Repeats text, and a zero or negative count gives an empty string instead of an error.
 */
package com.zebra.sdk.util.internal;

public class StringUtilities {

    public static String repeat(String text, int count) {
        return count > 0 ? text.repeat(count) : "";
    }
}
