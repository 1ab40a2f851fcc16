/*
 * Null helpers: isNullOrEmpty is true for null or a zero-length string, and notNull for any
 * non-null object.
 */
package io.selvedex.sdk.utils;

public final class CommonUtils {
    public static boolean isNullOrEmpty(final String value) {
        return value == null || value.isEmpty();
    }

    public static boolean notNull(final Object value) {
        return value != null;
    }
}
