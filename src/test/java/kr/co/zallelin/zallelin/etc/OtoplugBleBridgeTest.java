/*
 * Checks the exact script the page receives for each outcome of the Bluetooth bridge calls. setUp
 * clears the OtoplugBleManager singleton, grants every BLE permission, turns on the LE feature and
 * the adapter, and then builds MainActivity. Each test then withdraws one precondition, passes an
 * argument that is refused, or plants a pending command by reflection. The expected numeric code
 * depends on the case: 11 denied, 12 adapter off, 13 no LE, 3 refused key, 4 no terminal, 5 to 8
 * not connected, 9 unknown action, 1 busy.
 */
package kr.co.zallelin.zallelin.etc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import kr.co.pelrotro.R;
import kr.co.zallelin.zallelin.MainActivity;

/**
 * The page's android.otoplug_ble_check() and android.otoplug_ble(action, terminal), and each answer
 * MainActivity and OtoplugBleManager give. Robolectric's Bluetooth shadows are the radio.
 */
@RunWith(RobolectricTestRunner.class)
public class OtoplugBleBridgeTest {
    /**
     * Granted in setUp; tests that expect code 11 or false deny the same list again.
     */
    static final String[] BLE_PERMISSIONS = {
            Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT};
    /**
     * Compared verbatim for codes 5 to 8, so the text has to match the manager's message character
     * for character.
     */
    static final String NOT_CONNECTED = "Tried to send a command before no peripheral is connected.";

    private Application app;
    private MainActivity activity;
    private WebView webView;
    private Object bridge;

    @Before
    public void setUp() {
        OtoplugBleManager.manager = null;   // the process-wide manager, fresh for each test
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(BLE_PERMISSIONS);
        // This feature flag is what the code 13 test turns off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        setBluetoothEnabled(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        bridge = shadowOf(webView).getJavascriptInterface("android");
    }

    private void setBluetoothEnabled(boolean enabled) {
        // The adapter comes from the BluetoothManager system service; its shadow's enabled flag
        // drives the code 12 case.
        BluetoothManager bluetoothManager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bluetoothManager.getAdapter()).setEnabled(enabled);
    }

    /** Calls a bridge method as the page does and returns the last script posted to the page. */
    private String call(String method, String... args) throws Exception {
        // Every bridge parameter is looked up as a String, so call("otoplug_ble", "lock", null)
        // finds otoplug_ble(String, String) and passes the null as the terminal.
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        m.setAccessible(true);
        // The cast spreads the array into the separate arguments of invoke instead of passing it
        // as one argument.
        m.invoke(bridge, (Object[]) args);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last evaluated script is returned, so earlier answers from the same call are
        // not seen.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private void denyRequestedPermissions() {
        // Reads the permission request MainActivity made after the denial, then answers every
        // requested permission as denied under that request's code.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkAnswersTrueWhenPermissionsGranted() throws Exception {
        assertEquals("otoplug_ble_check(true);", call("otoplug_ble_check"));
    }

    @Test
    public void checkAnswersFalseWhenPermissionsDenied() throws Exception {
        // Denied permissions make the bridge ask for them; the answer comes only after
        // denyRequestedPermissions().
        shadowOf(app).denyPermissions(BLE_PERMISSIONS);
        call("otoplug_ble_check");
        denyRequestedPermissions();
        assertEquals("otoplug_ble_check(false);", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void permissionDeniedAnswers11() throws Exception {
        shadowOf(app).denyPermissions(BLE_PERMISSIONS);
        call("otoplug_ble", "startScan", "1234567890");
        denyRequestedPermissions();
        assertEquals("otoplug_ble_action_result('startScan', 11, 'Permission denied.');",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void bluetoothOffAnswers12() throws Exception {
        setBluetoothEnabled(false);
        assertEquals("otoplug_ble_action_result('startScan', 12, 'Bluetooth is off.');",
                call("otoplug_ble", "startScan", "1234567890"));
    }

    @Test
    public void noBleAnswers13() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        assertEquals("otoplug_ble_action_result('startScan', 13, 'Not support BLE.');",
                call("otoplug_ble", "startScan", "1234567890"));
    }

    @Test
    public void startScanWithRefusedKeyAnswers3() throws Exception {
        // With all preconditions met, "1234567890" still gets code 3 because the key is refused.
        assertEquals("otoplug_ble_action_result('startScan', 3, 'Invalid plug authentication key is used');",
                call("otoplug_ble", "startScan", "1234567890"));
    }

    @Test
    public void startScanWithoutTerminalAnswers4() throws Exception {
        // A null terminal gets code 4 before any scan starts.
        assertEquals("otoplug_ble_action_result('startScan', 4, 'A device number is required.');",
                call("otoplug_ble", "startScan", null));
    }

    @Test
    public void commandsBeforeConnectionAnswer5To8() throws Exception {
        // Each command has its own not-connected code: lock 5, unlock 6, horn 7, hazard 8.
        assertEquals("otoplug_ble_action_result('lock', 5, '" + NOT_CONNECTED + "');", call("otoplug_ble", "lock", null));
        assertEquals("otoplug_ble_action_result('unlock', 6, '" + NOT_CONNECTED + "');", call("otoplug_ble", "unlock", null));
        assertEquals("otoplug_ble_action_result('horn', 7, '" + NOT_CONNECTED + "');", call("otoplug_ble", "horn", null));
        assertEquals("otoplug_ble_action_result('hazard', 8, '" + NOT_CONNECTED + "');", call("otoplug_ble", "hazard", null));
    }

    @Test
    public void unknownActionAnswers9() throws Exception {
        assertEquals("otoplug_ble_action_result('open', 9, 'Unkown command.');", call("otoplug_ble", "open", null));
    }

    @Test
    public void statusAnswersDisconnected() throws Exception {
        // With nothing connected, status answers through otoplug_ble_status_result rather than an
        // action result.
        assertEquals("otoplug_ble_status_result('disconnected');", call("otoplug_ble", "status", null));
    }

    /** A command sent to a connected plug stays pending until the plug answers. */
    private static void commandPending(String action) throws Exception {
        // The private field is set on the instance getInstance returns, which this relies on being
        // the one the bridge uses.
        Field pending = OtoplugBleManager.class.getDeclaredField("lastBleControlAction");
        pending.setAccessible(true);
        pending.set(OtoplugBleManager.getInstance(), action);
    }

    @Test
    public void commandWhileAnotherRunsAnswers1() throws Exception {
        // The test expects code 1 rather than 5, so the pending check must come before the
        // connection check.
        commandPending("unlock");
        assertEquals("otoplug_ble_action_result('lock', 1, 'Running the previous command.');",
                call("otoplug_ble", "lock", null));
    }

    @Test
    public void stopReleasesThePendingCommand() throws Exception {
        commandPending("unlock");
        call("otoplug_ble", "stop", null);
        // lock now gets 5 instead of 1, which shows that stop cleared the pending action.
        assertEquals("otoplug_ble_action_result('lock', 5, '" + NOT_CONNECTED + "');", call("otoplug_ble", "lock", null));
    }
}
