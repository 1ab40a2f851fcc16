/*
 * Adds a big picture style to the notification that the base class has already built in its
 * constructor. After super returns, the constructor stores the picture and applies the style to
 * the existing builder. The expanded title falls back to the collapsed title, and the summary is
 * set only when present.
 */
package io.selvedex.sdk.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import io.selvedex.sdk.utils.CommonUtils;
import io.selvedex.sdk.request.PushRequest;
import io.selvedex.sdk.helper.PushUtils;

public final class BigPictureNotificationBuilder extends PushNotificationBuilder {
    public BigPictureNotificationBuilder(final Context context,
                                         final Intent intent,
                                         final PushRequest pushRequest,
                                         final Bitmap bigPicture) {
        super(context, intent, pushRequest);

        // Must be assigned before applyBigPictureStyle runs, because that method reads it.
        this.bigPicture = bigPicture;

        applyBigPictureStyle();
    }

    public final void applyBigPictureStyle() {
        // BigPictureStyle needs API 16. On older devices the plain notification from the base
        // class is left unchanged. No builder means the base class built nothing to style.
        if (Build.VERSION.SDK_INT < 16 || builder == null) return;

        Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(PushUtils.formatText(this.bigContentTitle));

        // An empty bigContentTitle is replaced by title. With bigContentTitle null and title
        // "Sale", the expanded view shows "Sale".
        if (CommonUtils.isNullOrEmpty(this.bigContentTitle)) {
            bigPictureStyle.setBigContentTitle(PushUtils.formatText(this.title));
        }

        if (!CommonUtils.isNullOrEmpty(this.summaryText)) {
            bigPictureStyle.setSummaryText(PushUtils.formatText(this.summaryText));
        }

        bigPictureStyle.bigPicture(this.bigPicture);

        builder.setStyle(bigPictureStyle);
    }
}
