package io.selvedex.sdk.component;

import android.util.Log;

/**
 * The SDK's log. internal marks messages about the SDK's own workings; they go under their own tag.
 */
public final class AbxLog {
    private static final String TAG = "AbxLog";

    private static String tag(final boolean internal) {
        // Internal messages go under "AbxLog:internal", so they can be filtered apart from the
        // rest.
        return internal ? TAG + ":internal" : TAG;
    }

    public static void d(final String message, final boolean internal) {
        Log.d(tag(internal), message);
    }

    public static void w(final String message, final boolean internal) {
        Log.w(tag(internal), message);
    }

    public static void e(final String message, final boolean internal) {
        Log.e(tag(internal), message);
    }

    public static void e(final Throwable throwable, final boolean internal) {
        // The throwable's text is the message and its stack trace is appended; a null throwable
        // logs "null".
        Log.e(tag(internal), String.valueOf(throwable), throwable);
    }
}
