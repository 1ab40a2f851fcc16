package io.selvedex.sdk.helper;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.text.Html;

public final class PushUtils {
    /**
     * Push texts may hold HTML tags; line breaks are kept. Null stays null.
     */
    public static CharSequence formatText(final String text) {
        if (text == null) return null;
        // HTML parsing drops plain newlines, so they become <br>.
        String html = text.replace("\n", "<br>");
        // The flags overload exists from API 24; legacy mode matches the older single-argument
        // behaviour.
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * The app's label, used when a push has no title.
     */
    public static String getDefaultTitle(final Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Apps targeting API 31+ must say whether a PendingIntent is mutable; the push's is not changed later.
     */
    public static int getPendingIntentFlags(final Context context) {
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but replaces its extras.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_IMMUTABLE exists from API 23.
        if (Build.VERSION.SDK_INT >= 23 && context.getApplicationInfo().targetSdkVersion >= 31) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return flags;
    }
}
