/*
 * Runs under JUnit only as a host for Robolectric. It creates the notification channel, a
 * PushRequest backed by SharedPreferences, and a local HTTP server that returns the same blue PNG
 * for every path. It then passes a remote intent and two local intents through the builders. show
 * posts each result under the builder's eventId and reads the stored copy back from the
 * NotificationManager shadow to print its title, text, style, picture, large icon and content
 * intent.
 */
package io.selvedex.sdk.notification;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import io.selvedex.sdk.container.DataRegistry;
import io.selvedex.sdk.container.SdkContainer;
import io.selvedex.sdk.container.SdkServices;
import io.selvedex.sdk.download.ImageDownloader;
import io.selvedex.sdk.request.PushRequest;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Example (not a test): does what the marketing SDK's push receiver does with the builders. It builds and
 * posts a remote (FCM) push and local big-text and big-picture pushes, and prints what was posted.
 * Images come from a server on 127.0.0.1. Run: mvn -q test -Dtest=PushExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // The builders post to this channel id. PushNotificationBuilderTest shows that without the
        // channel a notification gets no content intent.
        manager.createNotificationChannel(new NotificationChannel("com.igaworks.v2.core.pushservice", "Push", NotificationManager.IMPORTANCE_HIGH));
        // The null second argument names no large-icon resource, so any large icon has to come
        // from a URL.
        PushRequest request = new PushRequest(new SdkContainer(new SdkServices(
                new DataRegistry(context.getSharedPreferences("push_example", Context.MODE_PRIVATE)))), null);

        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler is registered at "/", so it answers every path, and both icon.png and
        // picture.png get the same 512x256 image.
        server.createContext("/", exchange -> {
            Bitmap image = Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888);
            image.eraseColor(Color.rgb(0, 120, 200));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.PNG, 100, png);
            // The exact byte length is sent as the content length before the body is written.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        String images = "http://127.0.0.1:" + server.getAddress().getPort();

        try {
            // A remote push carries flat string extras. The <b> tag in the title is stripped by
            // the builder, as PushNotificationBuilderTest checks.
            Intent remote = new Intent("com.google.android.fcm.intent.RECEIVE")
                    .putExtra("notificationId", "101")
                    .putExtra("title", "Weekend <b>sale</b>")
                    .putExtra("body", "Up to 30% off rentals")
                    .putExtra("bigTextTitle", "Weekend sale")
                    .putExtra("bigTextBody", "Up to 30% off rentals\nSaturday and Sunday only")
                    .putExtra("summaryText", "Offers")
                    .putExtra("largeIconUrl", images + "/icon.png");
            show("remote push (FCM)", manager, new BigTextNotificationBuilder(context, remote, request));

            // A local push names its style and carries a JSON string under that style's properties
            // key.
            Intent bigText = new Intent("com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE")
                    .putExtra("style", "BIG_TEXT_STYLE")
                    .putExtra("bigPushProperties", "{\"eventId\":102,\"title\":\"Reminder\",\"contentText\":\"Your car is ready\","
                            + "\"bigContentTitle\":\"Car ready\",\"bigText\":\"Pick it up at gate 3 before 10:00\",\"summaryText\":\"Rental\"}");
            show("local big text", manager, new BigTextNotificationBuilder(context, bigText, request));

            Intent bigPicture = new Intent("com.igaworks.v2.core.pushServiceImplement.CLIENT_PUSH_RECEIVE")
                    .putExtra("style", "BIG_PICTURE_STYLE")
                    .putExtra("bigPictureProperties", "{\"eventId\":103,\"title\":\"New car\",\"contentText\":\"Meet the new model\","
                            + "\"bigContentTitle\":\"The new model\",\"summaryText\":\"Now available\"}");
            // The big-picture builder takes a ready Bitmap, so the picture is downloaded here
            // before the builder is made.
            Bitmap picture = new ImageDownloader(context).download(images + "/picture.png", 1024, 512, 0);
            show("local big picture", manager, new BigPictureNotificationBuilder(context, bigPicture, request, picture));
        } finally {
            // stop(0) shuts the server down at once. It sits in finally so the port is released
            // even when a step above throws.
            server.stop(0);
        }
    }

    private static void show(final String source, final NotificationManager manager, final PushNotificationBuilder pushBuilder) {
        // The builder's eventId is also the notification id, which lets the next line find this
        // notification in the shadow.
        manager.notify(pushBuilder.eventId, pushBuilder.getNotification());
        Notification posted = shadowOf(manager).getNotification(pushBuilder.eventId);

        System.out.println(source + " -> notification " + pushBuilder.eventId);
        System.out.println("  title:   " + posted.extras.getCharSequence(Notification.EXTRA_TITLE));
        System.out.println("  text:    " + posted.extras.getCharSequence(Notification.EXTRA_TEXT));
        String style = posted.extras.getString(Notification.EXTRA_TEMPLATE);
        // The template extra is a nested class name such as Notification$BigTextStyle, so only the
        // part after the last '$' is printed. A name without '$' gives -1 + 1 = 0 and prints
        // whole.
        System.out.println("  style:   " + (style == null ? "none" : style.substring(style.lastIndexOf('$') + 1)));
        if (posted.extras.containsKey(Notification.EXTRA_BIG_TEXT)) {
            // Newlines are replaced so each notification's output stays readable, one field per
            // line.
            System.out.println("  big text: " + posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().replace("\n", " / "));
        }
        Bitmap picture = posted.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class);
        if (picture != null) {
            System.out.println("  picture: " + picture.getWidth() + "x" + picture.getHeight());
        }
        if (posted.getLargeIcon() != null) {
            System.out.println("  large icon: " + posted.getLargeIcon());
        }
        // The shadow gives back the Intent the PendingIntent wraps. Its extra keys go through a
        // TreeSet so they print in a stable sorted order.
        Intent open = shadowOf(posted.contentIntent).getSavedIntent();
        System.out.println("  content intent: " + open.getAction() + " -> " + open.getComponent().getClassName()
                + " extras " + new TreeSet<>(open.getExtras().keySet()));
    }
}
