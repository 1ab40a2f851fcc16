package io.selvedex.sdk.message;

import android.content.Context;
import android.os.Bundle;

import io.selvedex.sdk.helper.PushUtils;
import io.selvedex.sdk.utils.CommonUtils;

/**
 * A remote push from the extras of an FCM receive intent. FCM hands every data value over as a
 * string: "notificationId" (int), "title", "body", "bigTextTitle", "bigTextBody", "summaryText",
 * "largeIconUrl", "genVibe" and "genSound" ("true"/"false", true when absent).
 */
public final class RemotePushMessage {
    public final int notificationId;
    public final boolean genVibe;
    public final boolean genSound;
    public final String title;
    public final String body;
    public final String bigTextTitle;
    public final String bigTextBody;
    public final String summaryText;
    public final String largeIconUrl;

    public RemotePushMessage(final Context context, final Bundle extras) {
        // A missing id gives 0; a non-numeric one throws NumberFormatException out of the
        // constructor.
        notificationId = Integer.parseInt(extras.getString("notificationId", "0"));
        // Only "true", in any case, is true; other values such as "1" or "yes" give false.
        genVibe = Boolean.parseBoolean(extras.getString("genVibe", "true"));
        genSound = Boolean.parseBoolean(extras.getString("genSound", "true"));

        // An empty title counts as missing.
        String title = extras.getString("title");
        // A push without a title shows the app's name.
        this.title = CommonUtils.isNullOrEmpty(title) ? PushUtils.getDefaultTitle(context) : title;
        // These texts stay null when absent.
        body = extras.getString("body");
        bigTextTitle = extras.getString("bigTextTitle");
        bigTextBody = extras.getString("bigTextBody");
        summaryText = extras.getString("summaryText");
        largeIconUrl = extras.getString("largeIconUrl");
    }
}
