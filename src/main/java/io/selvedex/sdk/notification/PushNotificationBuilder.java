/*
 * Builds an Android notification from a received push intent as soon as the object is constructed.
 * The constructor stores the context, intent and request, then setUpNotification does the rest. It
 * reads priority, visibility, brand color and small icon name from the SDK data registry and loads
 * the icons. It fills the title and text fields from either a remote push message or a local
 * push's JSON properties, and finally configures a Notification.Builder. Subclasses read the
 * public fields after the base constructor returns to add a style, and callers take the result
 * through getNotification.
 */
package io.selvedex.sdk.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import io.selvedex.sdk.download.ImageDownloader;
import io.selvedex.sdk.bitmap.BitmapLoader;
import io.selvedex.sdk.resource.ResourceType;
import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.container.SdkServices;
import io.selvedex.sdk.constants.DataKeys;
import io.selvedex.sdk.ui.push.models.BigPicturePushProperties;
import io.selvedex.sdk.ui.push.models.BigTextPushProperties;
import io.selvedex.sdk.utils.CommonUtils;
import io.selvedex.sdk.request.PushRequest;
import io.selvedex.sdk.message.RemotePushMessage;
import io.selvedex.sdk.helper.PushUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PushNotificationBuilder is base class for making Push Notification
 */

public class PushNotificationBuilder {

    /**
     * Public so that subclasses can add a style after the base constructor has built
     * the notification.
     */
    public final Context context;
    /**
     * The received push intent. Its action chooses remote or local handling, and its extras are
     * copied into the click intent.
     */
    public final Intent intent;
    /**
     * Null when setUpNotification returns early on an unknown action or local style.
     * getNotification then gives null and the style subclasses add no style.
     */
    public Notification.Builder builder;
    /**
     * Supplies the SDK services used to read stored settings, and the image resource name used for
     * the large icon.
     */
    public final PushRequest pushRequest;

    /**
     * The text fields below are filled by setUpNotification from the remote message or the local
     * JSON properties. The style subclasses read title, bigContentTitle, bigText and summaryText
     * afterwards.
     */
    public String title;
    public String contentText;
    public String bigContentTitle;
    public String bigText;
    public String summaryText;
    /**
     * Also used as the PendingIntent request code, so each distinct id gets its own click intent.
     */
    public int eventId;

    public int smallIconResId;
    /**
     * Comes from a drawable named by the push request or, for remote pushes, from a downloaded
     * URL.
     */
    public Bitmap largeIcon;
    public Bitmap bigPicture;

    public int priority;

    public int visibility;

    /**
     * Overwritten in setUpNotification by the stored value. That value defaults to -1, which is
     * not Color.TRANSPARENT, so hasBrandColor treats a missing setting as a color to apply.
     */
    public int brandColor = Color.TRANSPARENT;

    /**
     * Local pushes always set both flags to true; remote pushes take them from the message.
     */
    public boolean vibrate = true;
    public boolean sound = true;


    public PushNotificationBuilder(final Context context, final Intent pushIntent, final PushRequest pushRequest){
        this.context = context;
        this.intent = pushIntent;
        this.pushRequest = pushRequest;

        // Runs the full build during construction, before any subclass constructor body.
        // Subclasses add their style afterwards.
        setUpNotification();
    }

    public final Notification getNotification(){
        // Builds a Notification from the builder's current state on each call.
        return builder == null ? null : builder.getNotification();
    }




    public final int getAppIcon() {

        // Takes the package name from the launch activity's component, then reads that package's
        // application icon id.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String packageNameForResources = launchIntent.getComponent().getPackageName();

        PackageManager pm = context.getPackageManager();

        try {
            ApplicationInfo ai = pm.getApplicationInfo(packageNameForResources, PackageManager.GET_META_DATA);
            pm.getResourcesForApplication(ai);

            return ai.icon;
        } catch (PackageManager.NameNotFoundException e) {
            AbxLog.e(e, true);
        }
        // The -1 marks a failed lookup. setUpNotification passes it through as the small icon when
        // no custom icon resolves.
        return -1;
    }

    /**
     * Steps run in a fixed order: stored settings, small icon, large icon, text fields by intent
     * action, then builder options and content. The settings and icon steps run even for intents
     * that later return early.
     */
    public final void setUpNotification(){

        /**
         * Set Priority of notification
         */

        SdkServices services = pushRequest.sdkContainer.services;

        // Each registry read has its own try block, so a failure leaves only that value at its
        // default: 0 for priority and visibility, -1 for the color.
        int priority = 0;
        if(services != null) {
            try {
                priority = (int) services.dataRegistry.getLong(DataKeys.LONG_PUSH_DB_PRIORITY, 0);
            }catch (Exception e){
                AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(),true);
            }
        }

        this.priority = priority;

        /**
         * Set visibility of notification
         */

        int visibility = 0;
        if(services != null) {
            try {
                visibility = (int) services.dataRegistry.getLong(DataKeys.LONG_PUSH_DB_VISIBILITY, 0);
            }catch (Exception e){
                AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(),true);
            }
        }

        this.visibility = visibility;

        /**
         * Set brand color on notification
         */

        int argb = -1;
        if(services != null) {
            try {
                argb = (int) services.dataRegistry.getLong(DataKeys.LONG_PUSH_DB_ARGB, -1);
            }catch (Exception e){
                AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(),true);
            }
        }

        this.brandColor = argb;


        /**
         * Set small icon
         */
        int smallIcon = getAppIcon();


        String smallIconName = "";

        if(services != null) {
            try {
                smallIconName = services.dataRegistry.getString(DataKeys.STRING_PUSH_DB_SMALL_ICON_NAME, null);

                if(smallIconName == null){
                    AbxLog.d("ERROR :: can't get small_icon_value",true);
                    smallIconName = "";
                }

            }catch (Exception e){
                AbxLog.d("getDataRegistry is called before controller.startcontroller. Error: " + e.toString(),true);
            }
        }

        if(CommonUtils.isNullOrEmpty(smallIconName)){
            AbxLog.d("A default small icon is set", false);
        }
        else {

            Resources resources = context.getResources();
            // getIdentifier returns 0 when no drawable of that name exists in the app package, and
            // the check below catches that.
            smallIcon = resources.getIdentifier(smallIconName, ResourceType.DRAWABLE.typeName, context.getPackageName());

            if (smallIcon <= 0) {
                smallIcon = getAppIcon();
                AbxLog.d("A default small icon is set", false);
            } else if (Build.VERSION.SDK_INT < 21) {
                BitmapLoader loader = new BitmapLoader(context);
                String path = ResourceType.DRAWABLE.uriPrefix + String.valueOf(smallIcon);
                Bitmap bm = null;
                try {
                    bm = loader.load(path, 108, 108);
                } catch (IOException e) {
                    AbxLog.e(e, true);
                }
                if (bm == null) {
                    smallIcon = getAppIcon();
                    AbxLog.d("device does not support vector drawable", false);
                } else {
                    bm.recycle();
                }
            }
        }

        this.smallIconResId = smallIcon;


        /**
         * Set large icon
         * Get image from the drawable resources according to the file name from the push request
         */
        Bitmap largeIconBitmap = null;
        String largeIconFileName = pushRequest.getImageResource();

        if (!CommonUtils.isNullOrEmpty(largeIconFileName)) {

            String fileName = pushRequest.getImageResource();
            // Strips only the last extension because getIdentifier takes bare resource names. For
            // example, "banner.png" becomes "banner", while a name without a dot is used as is.
            if (fileName.contains(".")) {

                String fileNameWithoutExtension = fileName.substring(0, fileName.lastIndexOf("."));
                AbxLog.d("getImageResource file name: " + fileName + " --> " + fileNameWithoutExtension, true);
                fileName = fileNameWithoutExtension;

            }

            // The resolved id becomes a drawable URI that is decoded at 256x256 into the large
            // icon. A load failure only logs and leaves the icon null.
            int imageResource = context.getResources().getIdentifier(fileName, ResourceType.DRAWABLE.typeName, context.getPackageName());

            BitmapLoader loader = new BitmapLoader(context);
            String path = ResourceType.DRAWABLE.uriPrefix + String.valueOf(imageResource);
            try {
                largeIconBitmap = loader.load(path, 256, 256);
            } catch (IOException e) {
                AbxLog.e(e, true);
            }

            AbxLog.d("large icon name : " + largeIconFileName, false);
        }

        this.largeIcon = largeIconBitmap;


        /**
         * Recognize intent action
         */
        String action = intent.getAction();
        // GCM and FCM delivery actions are both handled as a remote push.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action) || "com.google.android.fcm.intent.RECEIVE".equals(action)) {
            /**
             * remote push recognized
             */
            RemotePushMessage pushMessage = new RemotePushMessage(context, intent.getExtras());


            // For remote pushes, the message supplies all text, the event id and the sound and
            // vibrate flags.
            this.eventId = pushMessage.notificationId;
            this.vibrate = pushMessage.genVibe;
            this.sound = pushMessage.genSound;
            this.title = pushMessage.title;
            this.contentText = pushMessage.body;

            this.bigContentTitle = pushMessage.bigTextTitle;
            this.bigText = pushMessage.bigTextBody;
            this.summaryText = pushMessage.summaryText;

            // A non-empty URL in the message causes a download whose result replaces any large
            // icon loaded from a drawable above.
            if (!CommonUtils.isNullOrEmpty(pushMessage.largeIconUrl)) {
                ImageDownloader downloader = new ImageDownloader(context);
                largeIcon = downloader.download(pushMessage.largeIconUrl, 256, 256, 0);
            }


        } else if ("com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE".equals(action)) {
            /**
             * local push recognized
             */
            String style = intent.getExtras().getString("style");
            // This return and the two below leave builder null, so no notification is built for
            // these intents and getNotification gives null.
            if (CommonUtils.isNullOrEmpty(style)) {
                AbxLog.d("style is empty", false);
                return;
            }

            // The style name selects which JSON extra is parsed: bigPushProperties for big text,
            // bigPictureProperties for big picture.
            if ("BIG_TEXT_STYLE".equals(style)) {

                String jsonStringProperties = intent.getExtras().getString("bigPushProperties");

                // An empty properties string only logs a warning. Building still goes on, with the
                // text fields left as they were.
                if (CommonUtils.isNullOrEmpty(jsonStringProperties)) {
                    AbxLog.w("ERROR :: notification properties is empty", false);
                } else {

                    BigTextPushProperties bigTextPushProperties = new BigTextPushProperties();
                    try {
                        // If parsing throws, the fresh unparsed properties object is kept, and the
                        // getters below read from it.
                        bigTextPushProperties = bigTextPushProperties.setFromJSONObject(new JSONObject(jsonStringProperties));

                    } catch (JSONException e) {
                        AbxLog.e("ERROR :: bigTextPushProperties parsing is failed", false);
                    }

                    title = bigTextPushProperties.getTitle();
                    // An empty title falls back to PushUtils.getDefaultTitle.
                    if (CommonUtils.isNullOrEmpty(title))
                        title = PushUtils.getDefaultTitle(context);

                    contentText = bigTextPushProperties.getContentText();
                    summaryText = bigTextPushProperties.getSummaryText();
                    bigContentTitle = bigTextPushProperties.getBigContentTitle();
                    bigText = bigTextPushProperties.getBigText();
                    eventId = bigTextPushProperties.getEventId();
                    sound = true;
                    vibrate = true;
                }

            } else if ("BIG_PICTURE_STYLE".equals(style)) {

                String jsonStringProperties = intent.getExtras().getString("bigPictureProperties");

                if (CommonUtils.isNullOrEmpty(jsonStringProperties)) {
                    AbxLog.w("ERROR :: notification properties is empty", false);
                } else {

                    BigPicturePushProperties bigPicturePushProperties = new BigPicturePushProperties();
                    try {
                        bigPicturePushProperties = bigPicturePushProperties.setFromJSONObject(new JSONObject(jsonStringProperties));

                    } catch (JSONException e) {
                        AbxLog.e("ERROR :: bigPicturePushProperties parsing is failed", false);
                    }

                    title = bigPicturePushProperties.getTitle();
                    if (CommonUtils.isNullOrEmpty(title))
                        title = PushUtils.getDefaultTitle(context);

                    contentText = bigPicturePushProperties.getContentText();
                    bigContentTitle = bigPicturePushProperties.getBigContentTitle();

                    if (CommonUtils.notNull(bigPicture))
                        summaryText = bigPicturePushProperties.getSummaryText();
                    else
                        bigText = bigPicturePushProperties.getSummaryText();

                    eventId = bigPicturePushProperties.getEventId();
                    sound = true;
                    vibrate = true;
                }
            } else {
                AbxLog.d("Doesn't match with local notification style", false);
                return;
            }
        } else {
            AbxLog.d("Doesn't match with notification style", false);
            return;
        }

        /**
         * Set notification builder.
         */
        builder = new Notification.Builder(context);

        // Without a notification channel the options below are skipped, the content is still set
        builderOptions:
        {
            /**
             * Set notification channel
             */
            if (Build.VERSION.SDK_INT >= 26) {
                // On API 26 and above, a missing channel keeps the channel-less builder created
                // above. The notification then gets only its content and icons.
                if (!isNotificationChannelReady()) {
                    AbxLog.e("notificationChannel is not exist. channel name: com.igaworks.v2.core.pushservice", false);
                    break builderOptions;
                }

                // Replaces the first builder with one bound to the SDK channel id, and the options
                // below apply to this new builder.
                builder = new Notification.Builder(context, "com.igaworks.v2.core.pushservice");
            }

            /**
             * Set notification priority
             */
            if (Build.VERSION.SDK_INT >= 16) {
                builder.setPriority(priority);
            }

            /**
             * Set notification visibility
             */
            if (Build.VERSION.SDK_INT >= 21) {
                builder.setVisibility(visibility);
            }


            /**
             * Set notification brand color
             */
            if (hasBrandColor(brandColor) && Build.VERSION.SDK_INT >= 21) {
                // Applied on API 21 and above for any value except Color.TRANSPARENT, including
                // the -1 default.
                builder.setColor(brandColor);
                AbxLog.d("Use custom brand color. Color : " + brandColor, false);
            }

            /**
             * Set notification auto-cancelable
             */
            builder.setAutoCancel(true);


            /**
             * Set sound
             */
            if (sound) {
                Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // Uses the system's default notification sound URI. Sound is set here separately
                // from setDefaults below.
                builder.setSound(uri);
            }

            /**
             * Set vibrate
             */
            if (vibrate) {
                // setDefaults replaces the default flags with vibration only, while sound comes
                // from setSound above.
                builder.setDefaults(Notification.DEFAULT_VIBRATE);
            }


            /**
             * Show time
             */
            if (Build.VERSION.SDK_INT >= 17) {
                builder.setShowWhen(true);
            }

            /**
             * Put on the clicked notification in a pendingIntent
             */
            Intent newIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // All extras of the received push are copied so the launched activity can read the
            // payload.
            newIntent.putExtras(intent.getExtras());

            // NEW_TASK is needed to start an activity from a non-activity context. CLEAR_TOP
            // removes activities above an existing instance of the launch activity instead of
            // stacking a new one.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The click action tells the opened activity whether the notification came from a
            // local or a remote push.
            if ("com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE".equals(action)) {
                newIntent.setAction("com.igaworks.v2.core.pushServiceImplement.LOCAL_PUSH_OPEN_CLICKED");
            } else if ("com.google.android.c2dm.intent.RECEIVE".equals(action) || "com.google.android.fcm.intent.RECEIVE".equals(action)) {
                newIntent.setAction("com.igaworks.v2.core.pushServiceImplement.REMOTE_PUSH_OPEN_CLICKED");
            }

            // eventId is the request code. Because PendingIntent matching ignores extras, two
            // pushes with the same eventId share one PendingIntent, which is handled per the flags
            // from getPendingIntentFlags.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, eventId, newIntent, PushUtils.getPendingIntentFlags(context));

            builder.setContentIntent(pendingIntent);
        }


        /**
         * Set content, the last step of notification building.
         */
        builder.setContentTitle(PushUtils.formatText(title));
        // Runs after the options block whether or not that block was skipped. The same formatText
        // call is used here and for the style texts in the subclasses.
        builder.setContentText(PushUtils.formatText(contentText));
        builder.setSmallIcon(smallIconResId);

        // Null when no image name or URL was given or loading failed; the notification then has no
        // large icon.
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }

    }

    /**
     * Channels exist only from API 26, so older devices count as ready. Newer ones need a channel
     * created with this exact id.
     */
    public final boolean isNotificationChannelReady(){
        if (Build.VERSION.SDK_INT < 26) {
            return true;
        } else {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return notificationManager.getNotificationChannel("com.igaworks.v2.core.pushservice") != null;
        }
    }

    /**
     * Only Color.TRANSPARENT, which is 0, counts as no brand color. Every other int, -1 included,
     * is treated as a color to set.
     */
    public static boolean hasBrandColor(final int argb) {
        if(argb == Color.TRANSPARENT){
            return false;
        }
        else{
            return true;
        }
    }


}
