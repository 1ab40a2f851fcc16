/*
 * Drives MainActivity under Robolectric the way its page and user do. Each test starts the
 * activity and calls methods on the WebView's android bridge by reflection. It then idles the main
 * looper and reads back what the app did: the last script or URL sent to the front web view, the
 * dialogs shown, or the activities started. The helpers share the controller, activity and bridge
 * fields that start sets, so start must run before call, script or answerPermissions. Permissions,
 * location fixes, SIM data, package lookups and activity results come through Robolectric shadows,
 * and permission results are fed back by hand with request code 131.
 */
package kr.co.zallelin.zallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.webkit.PermissionRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;

import kr.co.pelrotro.R;
import kr.co.zallelin.zallelin.etc.GpsInfo;
import kr.co.zallelin.zallelin.etc.SharedPreferenceHelper;

/**
 * The page's bridge calls and the app's entries, as the page and the user start them.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBridgeTest {

    /**
     * Base of every main load and deep-link route; a page away from this address gets no bridge
     * answers.
     */
    private static final String MAIN = "http://127.0.0.1:8080/";

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Object bridge;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Notifications and location are granted for every test; the camera and phone state are
        // not, so those paths go through a request.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // One process holds one application; here each test has its own, so the statics taken
        // from the first one are let go.
        Field manager = GpsInfo.class.getDeclaredField("locationManager");
        manager.setAccessible(true);
        manager.set(null, null);
        Field context = SharedPreferenceHelper.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(null, app);
    }

    private void start(Intent intent) {
        // setup takes the activity through create, start, resume and visible, so the first load
        // and the bridge registration have happened by the time get returns.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        WebView webView = activity.findViewById(R.id.webView);
        bridge = shadowOf(webView).getJavascriptInterface("android");
        // Runs whatever start-up posted, so each test begins from a settled page.
        idle();
    }

    private void start() {
        start(new Intent(Intent.ACTION_MAIN));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Matches by name and argument count only, as the page's JavaScript would; a null in args
     * still counts toward the length.
     */
    private void call(String name, Object... args) throws Exception {
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                method.invoke(bridge, args);
                // Idling after the call lets replies the bridge posts to the main thread reach the
                // web view before the test reads them.
                idle();
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private String script() {
        idle();
        // The result is the very String last evaluated, so assertSame and assertNotSame can tell
        // whether a new script was sent even when the text repeats.
        return shadowOf(activity.getTopWebView()).getLastEvaluatedJavascript();
    }

    private String loadedUrl() {
        idle();
        // javascript: URLs given to loadUrl, as long scripts and popup callbacks are sent, show up
        // here rather than in script.
        return shadowOf(activity.getTopWebView()).getLastLoadedUrl();
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Both the wall-clock and the elapsed-realtime stamps are set to now.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    private void answerPermissions(boolean granted) {
        // Answers whatever permissions the activity last asked for, with one result per name.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Only the callback sees this result; the shadow application's grants stay as they were.
        activity.onRequestPermissionsResult(131, asked, results);
        idle();
    }

    private AlertDialog dialog() {
        idle();
        // Cast to the AppCompat AlertDialog, so a dialog of another kind fails here with a
        // ClassCastException.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void startLoadsTheMainUrlAndEveryDeepLinkRoute() {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("pelrotro://open?car=7")));
        assertEquals(MAIN + "?_host=open&car=7", loadedUrl());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pelrotro://open?zone=3")));
        assertEquals(MAIN + "?_host=open&zone=3", loadedUrl());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pelrotro://other?zone=4")));
        // A host other than open loads nothing new, so the last URL is still the zone=3 one.
        assertEquals(MAIN + "?_host=open&zone=3", loadedUrl());

        // A local broadcast of REQUEST_LOAD_URL with a deep link as its data takes the same route.
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent(MainActivity.REQUEST_LOAD_URL, Uri.parse("pelrotro://open?coupon=9")));
        assertEquals(MAIN + "?_host=open&coupon=9", loadedUrl());

        ((UserApplication) app).onReceiveDeferredDeeplink("pelrotro://open?invite=5");
        // A deferred deep link reported to the application reaches the running activity's web view
        // too.
        assertEquals(MAIN + "?_host=open&invite=5", loadedUrl());
    }

    @Test
    public void plainStartLoadsTheMainUrlAndBackKeyAsksThePage() {
        start();
        assertEquals(MAIN, loadedUrl());
        activity.onBackPressed();
        assertEquals("fun_Prev();", script());
    }

    @Test
    public void versionTokenAndQueries() throws Exception {
        start();
        call("fun_app_version");
        assertEquals("fun_version_result('1.18.0');", script());

        // The advertising id is filled in off the main thread; up to 50 waits of 20 ms give it
        // about a second before get_regid reads it.
        for (int i = 0; i < 50 && SharedPreferenceHelper.getAdIdString().isEmpty(); i++) {
            Thread.sleep(20);
        }
        call("get_regid");
        // set_regid carries a token of at least 16 lowercase hex characters, the platform name and
        // a 36-character id of hex and hyphens, the length of a UUID string; script() comes first
        // so a failed match prints the text.
        assertTrue(script(), script().matches("set_regid\\('[0-9a-f]{16,}', 'android', '[-0-9a-f]{36}'\\);"));

        call("canGoBack");
        // The first page has no history, so canGoBack answers false.
        assertEquals("canGoBack(false);", script());

        call("checkScheme", "kakaotalk");
        assertEquals("checkScheme(false);", script());
        Intent kakao = new Intent(Intent.ACTION_VIEW, Uri.parse("kakaotalk://")).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = "com.kakao.talk";
        info.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(kakao, info);
        call("checkScheme", "kakaotalk");
        assertEquals("checkScheme(true);", script());

        call("checkPackage", "com.kakao.talk");
        // The resolve info adds an intent handler but installs no package, and checkPackage still
        // answers false.
        assertEquals("checkPackage(false);", script());
    }

    @Test
    public void gpsInfoComesFromTheNextOrARecentFix() throws Exception {
        start();
        call("get_gpsinfo");
        fix(37.5665, 126.978);
        // A get_gpsinfo sent before any fix is answered when the next fix arrives, with latitude
        // and longitude as bare numbers.
        assertEquals("set_gpsinfo(37.5665, 126.978);", script());
        String first = script();
        call("get_gpsinfo");
        // With no new fix the second call still posts a fresh script, built from the fix just
        // received.
        assertNotSame(first, script());
        assertEquals("set_gpsinfo(37.5665, 126.978);", script());

        call("fun_gps_check");
        assertEquals("fun_gps_check('Y');", script());
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        call("fun_gps_check");
        // With the GPS provider off, fun_gps_check answers N, and get_gpsinfo answers no_gpsinfo()
        // despite the recent fix.
        assertEquals("fun_gps_check('N');", script());
        call("get_gpsinfo");
        assertEquals("no_gpsinfo();", script());
    }

    @Test
    public void pagesOfOtherSitesGetNoBridgeAnswerNorCameraOrMixedContent() throws Exception {
        start();
        WebView webView = activity.getTopWebView();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        webView.loadUrl("https://www.example.com/");
        call("fun_app_version");
        // After moving to another site the call posts nothing; no script has been evaluated on
        // this web view yet, so the last one is still null.
        assertNull(script());
        // Any path under MAIN brings the answers back.
        webView.loadUrl(MAIN + "account");
        call("fun_app_version");
        assertEquals("fun_version_result('1.18.0');", script());

        Asked other = new Asked("https://www.example.com/");
        Asked own = new Asked(MAIN);
        shadowOf(webView).getWebChromeClient().onPermissionRequest(other);
        shadowOf(webView).getWebChromeClient().onPermissionRequest(own);
        idle();
        assertEquals("denied", other.answer);
        // The camera request from another origin is denied, and the one from MAIN is granted
        // exactly the video capture resource.
        assertEquals(PermissionRequest.RESOURCE_VIDEO_CAPTURE, own.answer);
    }

    @Test
    public void pageOnMainSiteIsAnsweredAfterALongScript() throws Exception {
        start();
        // At 1024 characters the script goes through loadUrl as a javascript: URL.
        activity.postScript("onPhoto", "image/jpeg", "A".repeat(1024));
        assertTrue(loadedUrl().startsWith("javascript:onPhoto("));
        // That javascript: URL is now the last loaded URL, yet the page still counts as MAIN's and
        // the bridge answers.
        call("checkPackage", "kr.co.pelrotro.none");
        assertEquals("checkPackage(false);", script());
    }

    @Test
    public void pageOnMainSiteIsAnsweredAfterItsPopupCallsItBack() throws Exception {
        start();
        WebView page = activity.getTopWebView();
        WebView.WebViewTransport transport = page.new WebViewTransport();
        // The transport travels in a message aimed at the main looper; idling lets whatever the
        // app posts run before the popup is read back from the transport.
        shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true,
                Message.obtain(new Handler(Looper.getMainLooper()), 0, transport));
        idle();
        // The popup is put on an address under MAIN, like its opener.
        transport.getWebView().loadUrl(MAIN + "popup");
        Object pageBridge = bridge;
        // bridge now points at the popup's own interface, so call goes to it.
        bridge = shadowOf(transport.getWebView()).getJavascriptInterface("android");
        call("closeNewWebView", "onPopupDone", "ok|42");
        // closeNewWebView splits ok|42 at the bar and has the opener load
        // javascript:onPopupDone('ok','42'); loadedUrl reads the top web view, which is the opener
        // again after the popup closes.
        assertEquals("javascript:onPopupDone('ok','42')", loadedUrl());
        // Switching back checks that the opener still answers once its popup is gone.
        bridge = pageBridge;
        call("checkPackage", "kr.co.pelrotro.none");
        assertEquals("checkPackage(false);", script());
    }

    /** A page's request for the camera; keeps the app's answer. */
    private static class Asked extends PermissionRequest {
        final String origin;
        String answer;

        Asked(String origin) { this.origin = origin; }
        @Override public Uri getOrigin() { return Uri.parse(origin); }
        @Override public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
        /**
         * The granted resources are joined by commas, so one granted camera reads as that single
         * resource name.
         */
        @Override public void grant(String[] resources) { answer = String.join(",", resources); }
        @Override public void deny() { answer = "denied"; }
    }

    @Test
    public void gpsStartWithLocationServicesOffWaitsQuietly() throws Exception {
        start();
        LocationManager manager = app.getSystemService(LocationManager.class);
        // Every provider is switched off, not only GPS.
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setProviderEnabled(provider, false);
        }
        call("gpsStart", 1000);
        call("fun_app_version");
        // gpsStart with location off leaves the bridge working, and a later call still gets its
        // answer.
        assertEquals("fun_version_result('1.18.0');", script());
    }

    @Test
    public void gpsInfoWithoutFixOrPermission() throws Exception {
        start();
        call("get_gpsinfo");
        // With no fix, no_gpsinfo() arrives within 2000 ms of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("no_gpsinfo();", script());

        String before = script();
        // With location withdrawn, get_gpsinfo answers no_gpsinfo() at once, as a new script.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        call("get_gpsinfo");
        assertNotSame(before, script());
        assertEquals("no_gpsinfo();", script());

        call("gps_permission");
        answerPermissions(false);
        // gps_permission asks for location when it is not held and reports the answer it gets
        // back.
        assertEquals("gps_permission(false);", script());
    }

    @Test
    public void gpsUpdatesRunBetweenStartAndStop() throws Exception {
        start();
        call("gps_permission");
        // Location is granted in setUp, so gps_permission answers true without a request.
        assertEquals("gps_permission(true);", script());

        call("gpsStart", 1000);
        fix(37.1, 127.1);
        assertEquals("set_gpsinfo(37.1, 127.1);", script());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        fix(37.2, 127.2);
        // After gpsStart, each fix, here 1000 ms apart, is posted as its own set_gpsinfo.
        assertEquals("set_gpsinfo(37.2, 127.2);", script());

        call("gpsStop");
        String last = script();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        fix(37.3, 127.3);
        // After gpsStop a new fix posts nothing, so the last script is still the same object.
        assertSame(last, script());
    }

    @Test
    public void gpsEnableAnswersOnOrAsksTheSettings() throws Exception {
        start();
        call("fun_gps_enable");
        assertEquals("fun_gps_status('Y');", script());

        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        call("fun_gps_enable");
        // With GPS off, fun_gps_enable opens the location source settings for a result instead of
        // answering.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        activity.onActivityResult(LocationBaseActivity.REQUEST_CHECK_SETTINGS, Activity.RESULT_CANCELED, null);
        assertEquals("fun_gps_status('N');", script());
        activity.onActivityResult(LocationBaseActivity.REQUEST_CHECK_SETTINGS, Activity.RESULT_OK, null);
        // The answer follows the result code: RESULT_OK gives Y although the GPS provider is still
        // off in the shadow.
        assertEquals("fun_gps_status('Y');", script());
    }

    @Test
    public void smsVerificationHandsOnTheMessageOrTimesOut() throws Exception {
        start();
        call("fun_sms_verification_prepare");
        call("fun_sms_verification", 180);
        app.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "[펠로트로] 인증번호 123456"));
        // The broadcast text reaches the page unchanged inside quotes.
        assertEquals("sms_verification('[펠로트로] 인증번호 123456');", script());

        call("fun_sms_verification", 5);
        // A 5-second wait with no message ends in the timeout failure once 5 seconds of looper
        // time pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("sms_verification_fail('timeout');", script());
    }

    @Test
    public void phoneNumbersFromTheHintPickerAndTheSims() throws Exception {
        start();
        call("fun_select_phone_number");
        // The number picker is started for a result, and its answer comes back through
        // onActivityResult with request code 1846.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
        Parcel parcel = Parcel.obtain();
        parcel.writeString("+821012345678");
        parcel.setDataPosition(0);
        Credential credential = Credential.CREATOR.createFromParcel(parcel);
        activity.onActivityResult(1846, Activity.RESULT_OK, new Intent().putExtra(Credential.EXTRA_KEY, credential));
        // The number written into the parcel comes back as the picked phone number.
        assertEquals("select_phone_number('+821012345678');", script());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        SubscriptionManager subscriptions = app.getSystemService(SubscriptionManager.class);
        // Three SIMs in slots 0 to 2, all ready below, with numbers in three forms.
        shadowOf(subscriptions).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo(),
                SubscriptionInfoBuilder.newBuilder().setId(3).setSimSlotIndex(2).buildSubscriptionInfo());
        shadowOf(subscriptions).setPhoneNumber(1, "+821012345678");
        shadowOf(subscriptions).setPhoneNumber(2, "1098765432");
        shadowOf(subscriptions).setPhoneNumber(3, "+12025550100");
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        for (int slot = 0; slot < 3; slot++) {
            shadowOf(telephony).setSimState(slot, TelephonyManager.SIM_STATE_READY);
        }
        call("fun_request_phone_number");
        // Numbers come back in local form: +821012345678 becomes 01012345678, 1098765432 gains a
        // leading 0 as 01098765432, and the +1 number is left out.
        assertEquals("fun_request_phone_number(true, '[\"01012345678\",\"01098765432\"]');", script());

        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        call("fun_request_phone_number");
        answerPermissions(false);
        // Without READ_PHONE_STATE the call asks for it, and a denial answers false with
        // PERMISSION_DENIED.
        assertEquals("fun_request_phone_number(false, 'PERMISSION_DENIED');", script());
    }

    @Test
    public void snsLoginsAnswerWithTheirTokens() throws Exception {
        start();
        for (String type : new String[] {"kakao", "naver", "facebook"}) {
            call("sns_login", type);
            // Each of the three login types answers success with its type and a non-empty token.
            assertTrue(script(), script().matches("sns_login_success\\('" + type + "', '.+'\\);"));
        }
    }

    @Test
    public void eventsReachTheAnalyticsServices() throws Exception {
        start();
        call("fun_track_event", "rent", "{\"car\":\"K5\",\"hours\":3}");
        // Properties arrive as JSON text; with null the event is logged with no properties.
        call("fun_track_event", "open", null);
        // The amount arrives as text, 12000 logging as 12000.0, with the currency taken from
        // fb_currency.
        call("fun_track_event_fb", "fb_mobile_purchase", "12000", "{\"fb_currency\":\"USD\"}");
        call("fun_track_event_fb", "search", "", null);
        call("fun_braze_change_user", "user-1");
        // 1990-05-17 is logged as year, month name and day.
        call("fun_braze_user_attr", "DateOfBirth", "1990-05-17");
        call("fun_braze_custom_attr", "{\"level\":2,\"tags\":[\"a\",\"b\"]}");
        call("fun_braze_custom_attr_unset", "level");
        call("fun_braze_event", "reserve", "{\"zone\":\"gangnam\"}");

        // Each check looks for one substring of what the app logged through ShadowLog.
        String logs = ShadowLog.getLogs().toString();
        for (String expected : new String[] {"event rent {car=K5, hours=3}", "event open", "logPurchase 12000.0 USD",
                "logEvent search", "changeUser user-1", "dateOfBirth 1990 MAY 17", "level 2", "tags [a, b]",
                "logCustomEvent reserve"}) {
            assertTrue(expected, logs.contains(expected));
        }
    }

    @Test
    public void exitUpdateAndOutsideIntents() throws Exception {
        start();
        call("openWebBrowser", "https://example.com/notice");
        assertEquals(Uri.parse("https://example.com/notice"), shadowOf(activity).getNextStartedActivity().getData());

        call("fun_exec_uri_package", "kakaomap://route?ep=1", "net.daum.android.map", "{\"by\":\"car\"}");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("net.daum.android.map", started.getPackage());
        // The intent targets the given package and carries each JSON key as a string extra, here
        // by=car.
        assertEquals("car", started.getStringExtra("by"));

        call("fun_exec_app_settings");
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The settings page opens for this app's own package.
        assertEquals("package:kr.co.pelrotro", started.getDataString());

        call("fun_app_update", "새 버전이 있습니다.");
        AlertDialog update = dialog();
        assertEquals("새 버전이 있습니다.", message(update));
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the update dialog opens the store page for kr.co.pelrotro.
        assertEquals("market://details?id=kr.co.pelrotro", shadowOf(activity).getNextStartedActivity().getDataString());

        call("clearCookie");
        assertEquals("clearCookie();", script());

        call("fun_exit");
        AlertDialog exit = dialog();
        assertEquals(app.getString(R.string.base_alert_msg_exit), message(exit));
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the exit dialog finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void execUriStartsWithParamsAndLeaves() throws Exception {
        start();
        call("fun_exec_uri", "pelrotro://open?x=1", null);
        // With null params fun_exec_uri starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        call("fun_exec_uri", "pelrotro://open?x=1", "{\"from\":\"web\"}");
        assertEquals("web", shadowOf(activity).getNextStartedActivity().getStringExtra("from"));
        // With params it starts the URI with them as extras and finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
