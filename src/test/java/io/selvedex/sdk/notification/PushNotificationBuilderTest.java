/*
 * Robolectric tests that run the push builders directly on a plain Application. Each test creates
 * the channel, builds intents for the FCM or local action, and posts through post(), which stores
 * the notification under the builder's eventId and reads it back from the shadow. Registry-driven
 * options such as the small icon, priority, visibility and colour are set by writing the
 * SharedPreferences behind DataRegistry before a builder is made. The large-icon tests use either
 * a drawable name or a local HTTP server that tearDown stops.
 */
package io.selvedex.sdk.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Icon;

import com.sun.net.httpserver.HttpServer;

import io.selvedex.sdk.constants.DataKeys;
import io.selvedex.sdk.container.DataRegistry;
import io.selvedex.sdk.container.SdkContainer;
import io.selvedex.sdk.container.SdkServices;
import io.selvedex.sdk.request.PushRequest;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The builders are a library: run them on a plain Application, as the SDK's receiver would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushNotificationBuilderTest {
    /**
     * The action an FCM push arrives with; the builders treat it as a remote push.
     */
    private static final String FCM_RECEIVE = "com.google.android.fcm.intent.RECEIVE";
    /**
     * The action local pushes arrive with; with it the style extra picks how the notification is
     * built.
     */
    private static final String LOCAL_RECEIVE = "com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE";
    /**
     * The channel the builders post to, created again in setUp before every test.
     */
    private static final String CHANNEL = "com.igaworks.v2.core.pushservice";
    /** A PNG drawable of the app's resources (from appcompat). */
    private static final String PNG_DRAWABLE = "abc_btn_check_to_on_mtrl_015";

    /**
     * These four fields are filled in setUp. server stays null except in the download test.
     */
    private Context context;
    private NotificationManager notificationManager;
    private SharedPreferences preferences;
    private HttpServer server;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notificationManager = context.getSystemService(NotificationManager.class);
        // Without this channel the builders leave out the content intent, which one test checks by
        // deleting it.
        notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL, "push", NotificationManager.IMPORTANCE_HIGH));
        // These preferences back the DataRegistry each request() builds, so edits made in a test
        // reach the next builder created.
        preferences = context.getSharedPreferences("push_registry", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        // Only the download test starts a server, so tearDown checks for null first.
        if (server != null) server.stop(0);
    }

    private PushRequest request(final String imageResource) {
        // imageResource names the drawable for the large icon. The tests pass it with or without a
        // file extension, or as null for none.
        return new PushRequest(new SdkContainer(new SdkServices(new DataRegistry(preferences))), imageResource);
    }

    private static Intent remoteIntent(final String... keyValues) {
        Intent intent = new Intent(FCM_RECEIVE);
        // The arguments are taken as key and value pairs, so an even count is required. An odd
        // trailing key would index past the end.
        for (int i = 0; i < keyValues.length; i += 2) intent.putExtra(keyValues[i], keyValues[i + 1]);
        return intent;
    }

    private static Intent localIntent(final String style, final String propertiesKey, final String json) {
        return new Intent(LOCAL_RECEIVE).putExtra("style", style).putExtra(propertiesKey, json);
    }

    private Notification post(final PushNotificationBuilder builder) {
        // The builder's eventId serves as the notification id, and the copy the manager stored is
        // what gets returned and asserted on.
        notificationManager.notify(builder.eventId, builder.getNotification());
        return shadowOf(notificationManager).getNotification(builder.eventId);
    }

    private static String text(final Notification notification, final String key) {
        CharSequence value = notification.extras.getCharSequence(key);
        // A missing extra gives null instead of a NullPointerException from toString.
        return value == null ? null : value.toString();
    }

    private static Bitmap bitmap(final Context context, final Icon icon) {
        // This assumes the icon loads as a BitmapDrawable, which holds for the bitmap-backed icons
        // these tests produce.
        return ((BitmapDrawable) icon.loadDrawable(context)).getBitmap();
    }

    private int drawableId(final String name) {
        // getIdentifier returns 0 for an unknown name.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    // --- Sources: remote push, local big text, local big picture ---

    @Test
    public void remotePush_takesTheFcmFieldsAndOpensTheAppWithThePushExtras() {
        // The campaign extra is not a field the builder uses, yet the opening intent must still
        // carry it.
        Intent intent = remoteIntent("notificationId", "101", "title", "Sale <b>today</b>", "body", "Up to 50% off",
                "bigTextTitle", "Big sale", "bigTextBody", "Line one\nLine two", "summaryText", "Shop", "campaign", "c-7");

        Notification notification = post(new BigTextNotificationBuilder(context, intent, request(null)));

        // The <b> markup is stripped from the title, leaving plain text.
        assertEquals("Sale today", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Up to 50% off", text(notification, Notification.EXTRA_TEXT));
        assertEquals("Big sale", text(notification, Notification.EXTRA_TITLE_BIG));
        assertEquals("Line one\nLine two", text(notification, Notification.EXTRA_BIG_TEXT));
        assertEquals("Shop", text(notification, Notification.EXTRA_SUMMARY_TEXT));
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(CHANNEL, notification.getChannelId());
        // The notification cancels itself when tapped.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        PendingIntent contentIntent = notification.contentIntent;
        // The request code is the notificationId string "101" parsed to 101, so each push gets its
        // own PendingIntent.
        assertEquals(101, shadowOf(contentIntent).getRequestCode());
        Intent opened = shadowOf(contentIntent).getSavedIntent();
        assertEquals("com.igaworks.v2.core.pushServiceImplement.REMOTE_PUSH_OPEN_CLICKED", opened.getAction());
        assertEquals("c-7", opened.getStringExtra("campaign"));
        assertEquals("101", opened.getStringExtra("notificationId"));
        // The tap opens a component of this app's own package.
        assertEquals(context.getPackageName(), opened.getComponent().getPackageName());
    }

    @Test
    public void remotePush_withoutTitleOrVibrationShowsTheAppNameAndDoesNotVibrate() {
        // Setting genVibe and genSound to "false" turns off vibration and sound for a remote push.
        Intent intent = remoteIntent("notificationId", "5", "body", "hello", "genVibe", "false", "genSound", "false");

        // The base builder applies no style, so the notification has no template extra.
        PushNotificationBuilder builder = new PushNotificationBuilder(context, intent, request(null));
        Notification notification = post(builder);

        // With no title extra, the title falls back to the app's label.
        assertEquals(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(),
                text(notification, Notification.EXTRA_TITLE));
        assertEquals("hello", text(notification, Notification.EXTRA_TEXT));
        assertNull(notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals(0, notification.defaults & Notification.DEFAULT_VIBRATE);
        assertNull(notification.sound);
    }

    @Test
    public void localBigText_takesItsJsonProperties() {
        // The local JSON keys map as follows: title to the title, contentText to the text,
        // bigContentTitle to the big title, and bigText and summaryText as named.
        Intent intent = localIntent("BIG_TEXT_STYLE", "bigPushProperties",
                "{\"eventId\":7,\"title\":\"Reminder\",\"contentText\":\"Your car is ready\","
                        + "\"bigContentTitle\":\"Car ready\",\"bigText\":\"Pick it up at gate 3\",\"summaryText\":\"Rental\"}");

        Notification notification = post(new BigTextNotificationBuilder(context, intent, request(null)));

        assertEquals("Reminder", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Your car is ready", text(notification, Notification.EXTRA_TEXT));
        assertEquals("Car ready", text(notification, Notification.EXTRA_TITLE_BIG));
        assertEquals("Pick it up at gate 3", text(notification, Notification.EXTRA_BIG_TEXT));
        assertEquals("Rental", text(notification, Notification.EXTRA_SUMMARY_TEXT));
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        // This local push vibrates and has a sound, unlike the remote push above where both were
        // turned off.
        assertTrue((notification.defaults & Notification.DEFAULT_VIBRATE) != 0);
        assertNotNull(notification.sound);

        // The JSON eventId, 7, becomes both the notification id and the request code.
        assertEquals(7, shadowOf(notification.contentIntent).getRequestCode());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.igaworks.v2.core.pushServiceImplement.LOCAL_PUSH_OPEN_CLICKED", opened.getAction());
        // The opening intent keeps the style extra from the local push.
        assertEquals("BIG_TEXT_STYLE", opened.getStringExtra("style"));
    }

    @Test
    public void localBigText_withoutBigTitleUsesTheTitleAndWithBadJsonTheAppName() {
        // With no bigContentTitle, the big title falls back to the plain title.
        Intent intent = localIntent("BIG_TEXT_STYLE", "bigPushProperties", "{\"eventId\":8,\"title\":\"Only title\",\"bigText\":\"body\"}");
        Notification notification = post(new BigTextNotificationBuilder(context, intent, request(null)));
        assertEquals("Only title", text(notification, Notification.EXTRA_TITLE_BIG));

        // This JSON has no eventId. The asserts show that eventId stays 0 and that the given title
        // is ignored in favour of the app label.
        intent = localIntent("BIG_TEXT_STYLE", "bigPushProperties", "{\"title\":\"no event id\"}");
        PushNotificationBuilder builder = new BigTextNotificationBuilder(context, intent, request(null));
        assertEquals(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(), builder.title);
        assertEquals(0, builder.eventId);
    }

    @Test
    public void localBigPicture_showsThePictureAndPutsTheSummaryIntoBigText() {
        Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Intent intent = localIntent("BIG_PICTURE_STYLE", "bigPictureProperties",
                "{\"eventId\":9,\"title\":\"New car\",\"contentText\":\"See it\",\"bigContentTitle\":\"The new car\",\"summaryText\":\"Pictured\"}");

        // The picture is handed over ready-made; this builder downloads nothing itself.
        PushNotificationBuilder builder = new BigPictureNotificationBuilder(context, intent, request(null), picture);
        Notification notification = post(builder);

        assertEquals("New car", text(notification, Notification.EXTRA_TITLE));
        assertEquals("See it", text(notification, Notification.EXTRA_TEXT));
        assertEquals("The new car", text(notification, Notification.EXTRA_TITLE_BIG));
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        Bitmap shown = notification.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class);
        // The picture is shown at its full 400x200.
        assertEquals(400, shown.getWidth());
        assertEquals(200, shown.getHeight());
        // The base constructor runs before bigPicture is set, so the summary lands in bigText.
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT));
        assertEquals("Pictured", builder.bigText);

        assertEquals(9, shadowOf(notification.contentIntent).getRequestCode());
        assertEquals("com.igaworks.v2.core.pushServiceImplement.LOCAL_PUSH_OPEN_CLICKED",
                shadowOf(notification.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void unknownActionOrStyle_buildsNothing() {
        // An unknown action, a local push with an unknown style, and a local push with no style
        // extra all leave builder null.
        assertNull(new PushNotificationBuilder(context, new Intent("other"), request(null)).builder);
        assertNull(new PushNotificationBuilder(context, localIntent("INBOX_STYLE", "x", "{}"), request(null)).builder);
        assertNull(new PushNotificationBuilder(context, new Intent(LOCAL_RECEIVE).putExtra("other", "1"), request(null)).builder);
    }

    @Test
    public void unknownActionOrStyle_givesNoNotification() {
        // In each of those cases getNotification returns null, for the base class and for both
        // subclasses, and an empty style counts as unknown.
        assertNull(new PushNotificationBuilder(context, new Intent("other"), request(null)).getNotification());
        assertNull(new BigTextNotificationBuilder(context, localIntent("INBOX_STYLE", "x", "{}"), request(null)).getNotification());
        assertNull(new BigPictureNotificationBuilder(context, localIntent("", "x", "{}"), request(null),
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)).getNotification());
    }

    @Test
    public void withoutTheChannel_contentIsSetButNoContentIntent() {
        // The channel is removed to check what the builder does when its target channel is
        // missing.
        notificationManager.deleteNotificationChannel(CHANNEL);

        Notification notification = new PushNotificationBuilder(context,
                remoteIntent("notificationId", "3", "title", "t", "body", "b"), request(null)).getNotification();

        assertEquals("t", text(notification, Notification.EXTRA_TITLE));
        // The content is still filled in, but no tap action is attached.
        assertNull(notification.contentIntent);
    }

    // --- Registry: small icon, priority, visibility, brand colour ---

    @Test
    public void smallIcon_comesFromTheRegistryNameElseTheAppIcon() {
        int appIcon = drawableId("btn_close");
        // The package manager shadow sets the app icon to btn_close, so a fallback can be told
        // apart from the registry icon.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo.icon = appIcon;
        Intent intent = remoteIntent("notificationId", "1", "title", "t");

        assertEquals(appIcon, post(new PushNotificationBuilder(context, intent, request(null))).getSmallIcon().getResId());

        // commit() writes at once, so the builder created next reads the new name.
        preferences.edit().putString(DataKeys.STRING_PUSH_DB_SMALL_ICON_NAME, PNG_DRAWABLE).commit();
        assertEquals(drawableId(PNG_DRAWABLE), post(new PushNotificationBuilder(context, intent, request(null))).getSmallIcon().getResId());

        // A name that resolves to no drawable falls back to the app icon.
        preferences.edit().putString(DataKeys.STRING_PUSH_DB_SMALL_ICON_NAME, "no_such_icon").commit();
        assertEquals(appIcon, post(new PushNotificationBuilder(context, intent, request(null))).getSmallIcon().getResId());

        // A registry that cannot answer (a value of another type) falls back too.
        preferences.edit().putLong(DataKeys.STRING_PUSH_DB_SMALL_ICON_NAME, 1L).commit();
        assertEquals(appIcon, post(new PushNotificationBuilder(context, intent, request(null))).getSmallIcon().getResId());
    }

    @Test
    public void registry_setsPriorityVisibilityAndBrandColour() {
        Intent intent = remoteIntent("notificationId", "1", "title", "t");

        // A container built without services gives no registry, so the builder's defaults show:
        // priority 0 and colour -1.
        Notification plain = post(new PushNotificationBuilder(context, intent,
                new PushRequest(new SdkContainer(null), null)));
        assertEquals(0, plain.priority);
        assertEquals(-1, plain.color);

        // The registry stores all three values as longs, and the builder turns them into the
        // notification's int fields.
        preferences.edit().putLong(DataKeys.LONG_PUSH_DB_PRIORITY, Notification.PRIORITY_HIGH)
                .putLong(DataKeys.LONG_PUSH_DB_VISIBILITY, Notification.VISIBILITY_PUBLIC)
                .putLong(DataKeys.LONG_PUSH_DB_ARGB, Color.RED).commit();
        Notification configured = post(new PushNotificationBuilder(context, intent, request(null)));
        assertEquals(Notification.PRIORITY_HIGH, configured.priority);
        assertEquals(Notification.VISIBILITY_PUBLIC, configured.visibility);
        assertEquals(Color.RED, configured.color);
    }

    // --- Large icon: from a resource name, from a URL ---

    @Test
    public void largeIcon_comesFromTheResourceNameWithoutItsExtension() {
        Intent intent = remoteIntent("notificationId", "1", "title", "t");

        // The ".png" extension is removed before the drawable lookup. The result is compared pixel
        // for pixel with the decoded raw resource.
        Notification notification = post(new PushNotificationBuilder(context, intent, request(PNG_DRAWABLE + ".png")));
        Bitmap resource = BitmapFactory.decodeStream(context.getResources().openRawResource(drawableId(PNG_DRAWABLE)));
        assertTrue(bitmap(context, notification.getLargeIcon()).sameAs(resource));

        // An unknown resource name gives no large icon at all rather than a fallback.
        assertNull(post(new PushNotificationBuilder(context, intent, request("no_such_image.png"))).getLargeIcon());
    }

    @Test
    public void largeIcon_isDownloadedFromTheRemotePushUrl() throws Exception {
        Bitmap image = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /icon.png is registered, so any other path, such as /missing.png below, gets the
        // server's 404.
        server.createContext("/icon.png", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        // The downloaded icon replaces the one named by the push request, sampled to about 256 px
        // (Notification.Builder then shrinks it to the large-icon size).
        PushNotificationBuilder builder = new PushNotificationBuilder(context,
                remoteIntent("notificationId", "2", "title", "t", "largeIconUrl", base + "/icon.png"), request(PNG_DRAWABLE));
        // The 600 px source comes out at 300 px, the sampled size this assert expects.
        assertEquals(300, builder.largeIcon.getWidth());
        Bitmap icon = bitmap(context, post(builder).getLargeIcon());
        // A blue pixel shows that the downloaded image was used, not the appcompat drawable the
        // request named.
        assertEquals(Color.BLUE, icon.getPixel(10, 10));

        Notification missing = post(new PushNotificationBuilder(context,
                remoteIntent("notificationId", "3", "title", "t", "largeIconUrl", base + "/missing.png"), request(null)));
        assertNull(missing.getLargeIcon());
        // No large-icon extra is set at all, not even an empty one.
        assertFalse(missing.extras.containsKey(Notification.EXTRA_LARGE_ICON));
    }
}
