/*
 * Tests how OtoplugBleManager reports plug events to the page without a real plug. setUp grants
 * the BLE permissions, reports BLE present and the adapter on, and starts MainActivity. It then
 * calls the page's "otoplug_ble" bridge once, and only after that fetches the manager. Each test
 * calls a manager callback directly, or feeds a frame through a BleMessageParser. It then reads
 * the last script the WebView was asked to evaluate.
 */
package kr.co.zallelin.zallelin.etc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import kr.co.pelrotro.R;
import kr.co.renlavel.otoplugble.BleMessageParser;
import kr.co.zallelin.zallelin.MainActivity;

/**
 * Behind the key check (no key passes it, so no plug connects): OtoplugBleManager turns the
 * library's listener events, and the plug's frames through BleMessageParser, into the page's
 * otoplug_ble_* scripts.
 */
@RunWith(RobolectricTestRunner.class)
public class OtoplugBleManagerEventsTest {
    /**
     * Terminal id shared by the bridge call, the parser and the connect and disconnect calls,
     * whose device name is "PLUG" followed by it.
     */
    private static final String TERMINAL = "1234567890";

    private WebView webView;
    private OtoplugBleManager manager;

    @Before
    public void setUp() throws Exception {
        // Resets the static manager field before the activity starts, so a manager left by an
        // earlier test is not carried over.
        OtoplugBleManager.manager = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(OtoplugBleBridgeTest.BLE_PERMISSIONS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // setup() drives the activity through create, start and resume, so its WebView and
        // JavaScript interface exist before the bridge is looked up.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);

        // The page's first call hands MainActivity's event listener to the manager.
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        // The bridge's class is only known at run time, so its method is found and invoked by
        // reflection. setAccessible lets the call through even if that class is not public.
        Method otoplugBle = bridge.getClass().getMethod("otoplug_ble", String.class, String.class);
        otoplugBle.setAccessible(true);
        otoplugBle.invoke(bridge, "status", TERMINAL);
        // Fetched only after the bridge call, so this is the manager that holds the activity's
        // listener.
        manager = OtoplugBleManager.getInstance();
    }

    private String lastScript() {
        // Runs the tasks queued on the main looper first, so a script posted there rather than
        // evaluated at once is counted. Without this, the previous script could be returned.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /** The state a command sent to a connected plug leaves: pending until the plug answers. */
    private void commandSent(String action) throws Exception {
        // Writes the private field directly, so nothing is sent to a plug. The test then sees only
        // how an answer frame is matched to this pending name.
        Field pending = OtoplugBleManager.class.getDeclaredField("lastBleControlAction");
        pending.setAccessible(true);
        pending.set(manager, action);
    }

    private void plugSends(String frame) {
        // Builds the characteristic a plug notifies on: fixed UUID, notify and
        // write-without-response properties, no permissions. Its value is the frame's UTF-8 bytes.
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, 0);
        characteristic.setValue(frame.getBytes(StandardCharsets.UTF_8));
        // A fresh parser bound to this manager and terminal gets the value as if the plug had
        // notified it. The GATT argument is null because the parser is only handed the
        // characteristic here.
        new BleMessageParser(manager, TERMINAL).peripheralDidUpdateValue(null, characteristic);
    }

    @Test
    public void connectAndDisconnectPostStatusChanged() {
        manager.otoplugDidConnect("PLUG" + TERMINAL, TERMINAL);
        assertEquals("otoplug_ble_status_changed('connected');", lastScript());

        // Passes no GATT, status 0 and the disconnected state, as a dropped link would.
        manager.otoplugDidDisconnect("PLUG" + TERMINAL, TERMINAL, null, 0, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals("otoplug_ble_status_changed('disconnected');", lastScript());
    }

    @Test
    public void okFrameAnswersThePendingCommandWithCode0() throws Exception {
        commandSent("lock");
        // "DGP$OK$" settles the pending "lock" with code 0 and an empty message.
        plugSends("DGP$OK$");
        assertEquals("otoplug_ble_action_result('lock', 0, '');", lastScript());
    }

    @Test
    public void errorFrameAnswersThePendingCommandWithCode10() throws Exception {
        commandSent("unlock");
        // For example, the 25 in "ERROR25" comes back as "[E25]" at the head of the message, and
        // any error frame gives code 10.
        plugSends("DGP$ERROR25$");
        assertEquals("otoplug_ble_action_result('unlock', 10, "
                + "'[E25] Locking or unlocking the door command was attempted but failed');", lastScript());
    }
}
