/*
 * Adds a big text style to the notification the base class builds in its constructor, using the
 * text fields that setUpNotification filled. The expanded title falls back to the collapsed title,
 * and the big text and summary are applied only when non-empty.
 */
package io.selvedex.sdk.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import io.selvedex.sdk.utils.CommonUtils;
import io.selvedex.sdk.request.PushRequest;
import io.selvedex.sdk.helper.PushUtils;

public final class BigTextNotificationBuilder extends PushNotificationBuilder {
    public BigTextNotificationBuilder(final Context context,
                                      final Intent intent,
                                      final PushRequest pushRequest) {
        super(context, intent, pushRequest);

        applyBigTextStyle();
    }


    public final void applyBigTextStyle() {
        // BigTextStyle needs API 16. On older devices only the collapsed title and text from the
        // base builder are shown. No builder means the base class built nothing to style.
        if (Build.VERSION.SDK_INT < 16 || builder == null) return;

        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.setBigContentTitle(PushUtils.formatText(this.bigContentTitle));

        // Overrides the title set just above when bigContentTitle is empty. For example,
        // bigContentTitle "" with title "News" gives an expanded title of "News".
        if (CommonUtils.isNullOrEmpty(this.bigContentTitle)) {
            bigTextStyle.setBigContentTitle(PushUtils.formatText(this.title));
        }

        // An empty big text or summary is skipped rather than set as a blank string.
        if (!CommonUtils.isNullOrEmpty(this.bigText)) {
            bigTextStyle.bigText(PushUtils.formatText(this.bigText));
        }

        if (!CommonUtils.isNullOrEmpty(this.summaryText)) {
            bigTextStyle.setSummaryText(PushUtils.formatText(this.summaryText));
        }

        builder.setStyle(bigTextStyle);
    }
}
