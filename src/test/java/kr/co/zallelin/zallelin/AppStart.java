/*
 * Runs the whole app under Robolectric from system properties and prints what it does instead of
 * asserting. start prepares permissions, BLE, an optional deep link and location fix, then
 * alternates between running the main looper and playing each requested bridge call. After every
 * looper task, report prints new scripts, loaded URLs, dialogs and started activities, using seen
 * and dialogs so each is printed once. invoke turns a JavaScript-style call string into a
 * reflective call on the bridge object.
 */
package kr.co.zallelin.zallelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import kr.co.pelrotro.R;

/**
 * The app's start under Robolectric (not a test; surefire runs it only when named):
 *   mvn -q test -Dtest=AppStart [-Duri=pelrotro://open?a=1] [-Dcalls="fun_app_version();get_gpsinfo()"]
 *       [-Dlocation=37.5665,126.978] [-Dscreenshot=target/screen.png]
 * Starts UserApplication and MainActivity (with the deep link, if given; the permissions the
 * manifest asks for are granted, as a user would; the phone has BLE, switched on), calls each bridge method on the page's
 * `android` object as the page would, runs the main looper, and prints every script the app posts
 * to the page, each dialog shown and each activity started.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Keys are compared by identity, so the same string read on each report prints once, while the
     * same text posted again as a new string prints again.
     */
    private final Map<Object, Boolean> seen = new IdentityHashMap<>();
    /**
     * Index of the first entry in ShadowDialog's shown list not yet printed; each report continues
     * from here.
     */
    private int dialogs;

    @Test
    public void start() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Every permission the package's manifest requests is granted up front, so no request
        // waits for an answer during the run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                pm.getPackageInfo("kr.co.pelrotro", PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The feature flag and the adapter state are both set, so the phone reports BLE as present
        // and switched on.
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        String uri = System.getProperty("uri", "");
        // Without a uri property the activity starts from a plain MAIN intent.
        if (!uri.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        String location = System.getProperty("location", "");
        if (!location.isEmpty()) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // The location property is latitude,longitude, e.g. 37.5665,126.978; a value without a
            // comma or with non-numbers throws here.
            fix.setLatitude(Double.parseDouble(location.split(",")[0]));
            fix.setLongitude(Double.parseDouble(location.split(",")[1]));
            fix.setTime(System.currentTimeMillis());
            shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(fix);
        }
        // Lets start-up work, including replies from background threads, settle before the first
        // bridge call.
        run(activity);

        WebView webView = activity.findViewById(R.id.webView);
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        // Calls are split at every ';', quoted or not, and blank pieces such as one after a
        // trailing ';' are skipped.
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.trim().isEmpty()) {
                continue;
            }
            System.out.println("page: android." + call.trim());
            invoke(bridge, call.trim());
            // Each call gets its own looper run, so its replies print before the next call starts.
            run(activity);
        }

        String screenshot = System.getProperty("screenshot", "");
        if (!screenshot.isEmpty()) {
            View root = activity.getWindow().getDecorView();
            // createBitmap needs a decor view that has been laid out to a nonzero width and
            // height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(screenshot)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + screenshot);
        }
    }

    /** Runs the main looper task by task for three seconds of app time, reporting after each task. */
    private void run(MainActivity activity) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + 3000;
        // Ten rounds of 100 ms real sleep give background threads about a second in all, while the
        // looper clock may run up to the 3000 ms bound.
        for (int round = 0; round < 10; round++) {
            Thread.sleep(100); // background threads (HTTP, advertising id) post back meanwhile
            // A next-task time of zero means the queue is empty; tasks due after end stay queued
            // for the next call to run.
            while (looper.getNextScheduledTaskTime().toMillis() != 0
                    && looper.getNextScheduledTaskTime().toMillis() <= end) {
                // runOneTask moves the looper clock forward to the task's due time, so delayed
                // posts inside the window run in order.
                looper.runOneTask();
                report(activity);
            }
            report(activity);
        }
    }

    private void report(MainActivity activity) {
        WebView top = activity.getTopWebView();
        // A javascript: URL given to loadUrl appears as the loaded URL and prints as script:; only
        // addresses starting with http print as load:.
        for (String script : new String[] {shadowOf(top).getLastEvaluatedJavascript(), shadowOf(top).getLastLoadedUrl()}) {
            if (script != null && seen.put(script, true) == null) {
                System.out.println((script.startsWith("http") ? "load: " : "script: ") + shorten(script));
            }
        }
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Prints only the dialogs shown since the last report.
        for (; dialogs < shown.size(); dialogs++) {
            Dialog dialog = shown.get(dialogs);
            TextView message = dialog.findViewById(android.R.id.message);
            // A dialog without the standard message view is named by its class instead.
            System.out.println("dialog: " + (message != null ? message.getText() : dialog.getClass().getSimpleName()));
        }
        Intent started;
        // Taking each started intent off the queue prints it once.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            System.out.println("intent: " + started.toUri(0));
        }
    }

    private static String shorten(String script) {
        // A 1100-character script, for example, prints its first 200 characters followed by "...
        // (1100 chars)".
        return script.length() > 200 ? script.substring(0, 200) + "... (" + script.length() + " chars)" : script;
    }

    /** Calls name(args) with JavaScript literal arguments: 'text', "text", numbers, true/false. */
    private static void invoke(Object bridge, String call) throws Exception {
        // A call without '(' makes indexOf return -1 and substring throw; for
        // fun_track_event('rent', null) the name is fun_track_event and inner is 'rent', null.
        String name = call.substring(0, call.indexOf('(')).trim();
        List<String> args = new ArrayList<>();
        String inner = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'));
        StringBuilder arg = new StringBuilder();
        char quote = 0;
        // Commas split arguments only outside quotes; a quote opened by ' closes only at the next
        // ', and likewise for ", so the other kind may appear inside.
        for (char c : inner.toCharArray()) {
            if (quote == 0 && c == ',') {
                args.add(arg.toString().trim());
                arg.setLength(0);
                continue;
            }
            if (quote == 0 && (c == '\'' || c == '"')) {
                quote = c;
            } else if (c == quote) {
                quote = 0;
            }
            // Quote characters are kept in the argument text so the typing step below can tell
            // strings from bare words.
            arg.append(c);
        }
        // Empty parentheses add no argument, so get_gpsinfo() matches a method with no parameters.
        if (!arg.toString().trim().isEmpty()) {
            args.add(arg.toString().trim());
        }
        // The first public method with this name and argument count is used; overloads with equal
        // counts are not told apart by type.
        for (Method method : bridge.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.size()) {
                continue;
            }
            Object[] values = new Object[args.size()];
            for (int i = 0; i < values.length; i++) {
                String a = args.get(i);
                Class<?> type = method.getParameterTypes()[i];
                if (a.startsWith("'") || a.startsWith("\"")) {
                    // Quoted text loses its first and last characters and is passed as a String
                    // whatever the parameter type.
                    values[i] = a.substring(1, a.length() - 1);
                } else if (type == int.class) {
                    values[i] = Integer.parseInt(a);
                } else if (type == boolean.class) {
                    // Any word other than true, in any letter case, becomes false.
                    values[i] = Boolean.parseBoolean(a);
                } else {
                    // Other bare words, such as numbers for non-int parameters, pass as raw text,
                    // and null becomes a Java null.
                    values[i] = "null".equals(a) ? null : a;
                }
            }
            method.setAccessible(true);
            method.invoke(bridge, values);
            return;
        }
        System.out.println("no bridge method " + name + " with " + args.size() + " arguments");
    }
}
