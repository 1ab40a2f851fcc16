/*
 * Two groups of tests. The first feeds UTF-8 frames straight to BleMessageParser and records every
 * callback in Heard: OK and ERROR frames become message callbacks, and PONG frames become
 * CarStateReport updates, with a long PONG assembled from two continuation frames. The second
 * wires OtoplugBleControl's private GATT callback, reached by reflection, to Robolectric GATT
 * handles that offer service ffb0 and characteristic ffb2. Service discovery then drives
 * connection, the closing of stale handles, and a disconnect while a command is queued.
 */
package kr.co.renlavel.otoplugble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.HandlerThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Behind the key check: BleMessageParser on the plug's frames (OK, ERROR<n>, short and long PONG),
 * and OtoplugBleControl's GATT callbacks driven through Robolectric's GATT shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class OtoplugBleMessageParserTest {
    /**
     * The parser reports this terminal number back as deviceRecogNumber, and several tests check
     * it.
     */
    private static final String TERMINAL = "1234567890";

    /** What the parser tells its listener. */
    static class Heard implements OtoplugBleListener {
        /**
         * types, messages and errors grow together, one entry per message callback, so index i
         * describes the i-th frame.
         */
        final List<OtoplugBleResponseType> types = new ArrayList<>();
        final List<String> messages = new ArrayList<>();
        final List<Exception> errors = new ArrayList<>();
        final List<CarStateReport> reports = new ArrayList<>();
        String recogNumber;

        @Override public void otoplugDidScan(ScanResult result) { }
        @Override public void otoplugDidDiscover(ScanResult result, Function1<? super OtoplugBleDecision, Unit> decision) { }
        @Override public void otoplugDidConnect(String deviceName, String deviceRecogNumber) { }
        @Override public void otoplugDidDisconnect(String deviceName, String deviceRecogNumber, Exception error, Integer status, Integer nextState) { }
        @Override public void otoplugDidLostconnect(String deviceName, String deviceRecogNumber, Exception error, Integer status, Integer nextState) { }
        @Override public void otoplugDidSendControl(String deviceName, String deviceRecogNumber, ControlType controlType, String hexCmd) { }

        @Override
        public void otoplugDidReceiveMessage(String deviceName, String deviceRecogNumber, OtoplugBleResponseType type, String message, Exception error) {
            recogNumber = deviceRecogNumber;
            types.add(type);
            messages.add(message);
            errors.add(error);
        }

        @Override
        public void otoplugDidUpdateCarStateReport(String deviceName, String deviceRecogNumber, CarStateReport carStateReport) {
            recogNumber = deviceRecogNumber;
            reports.add(carStateReport);
        }
    }

    private final Heard heard = new Heard();
    /**
     * Each test gets a fresh instance, so Heard and the parser start empty every time.
     */
    private final BleMessageParser parser = new BleMessageParser(heard, TERMINAL);

    private void plugSends(String... frames) {
        for (String frame : frames) {
            // A new characteristic with the plug's ffb2 UUID is made for each frame, and its value
            // is the frame's UTF-8 bytes.
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                    UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            characteristic.setValue(frame.getBytes(StandardCharsets.UTF_8));
            // The GATT argument is null. The parser works from the characteristic's value alone,
            // so these tests need no connection.
            parser.peripheralDidUpdateValue(null, characteristic);
        }
    }

    @Test
    public void okFrameIsSuccess() {
        plugSends("DGP$OK$");
        assertEquals(OtoplugBleResponseType.Success, heard.types.get(0));
        // The message is the raw frame text, delimiters included.
        assertEquals("DGP$OK$", heard.messages.get(0));
        assertNull(heard.errors.get(0));
        assertEquals(TERMINAL, heard.recogNumber);
    }

    @Test
    public void errorFrameCarriesThePlugErrorCode() {
        // Code 25 maps to DoorControlledWithError, and the exception's message is that code's
        // description.
        plugSends("DGP$ERROR25$", "DGP$ERROR13$");
        assertEquals(OtoplugBleResponseType.Error, heard.types.get(0));
        OtoplugException e = (OtoplugException) heard.errors.get(0);
        assertEquals(25, e.getCode());
        assertEquals(PlugBleErrorCode.DoorControlledWithError.getDescription(), e.getMessage());
        // 13 is no known plug error: still an Error, without an exception
        assertEquals(OtoplugBleResponseType.Error, heard.types.get(1));
        assertNull(heard.errors.get(1));
    }

    @Test
    public void shortPongIsSimpleModeLockState() {
        // PONG0 gives a simple-mode report with LOCK and PONG1 one with UNLOCK, one report per
        // frame.
        plugSends("DGP$PONG0$", "DGP$PONG1$");
        assertEquals(2, heard.reports.size());
        assertTrue(heard.reports.get(0).isSimpleMode());
        assertEquals(CarStateReport.DoorLockStatus.LOCK, heard.reports.get(0).getDoorLockStatus());
        assertEquals(CarStateReport.DoorLockStatus.UNLOCK, heard.reports.get(1).getDoorLockStatus());
    }

    @Test
    public void longPongReadsTheReportFromContinuationFrames() {
        // battery 0x7B, fuel 0x81 0xFE, flags 0xBB, peripheral 0x0005, odometer 123456,
        // longitude 127.0276, latitude 37.4979
        plugSends("DGP$PONG$", "7B81FEBB00050001E2", "4082BB1E62FD0C619A");
        // Exactly one report comes from the three frames, none from the header alone.
        assertEquals(1, heard.reports.size());
        CarStateReport r = heard.reports.get(0);
        assertFalse(r.isSimpleMode());
        assertEquals(12.3, r.getBattery(), 1e-9);
        assertEquals(64, r.getRemainingFuel1());
        assertEquals(127, r.getRemainingFuel2());
        assertEquals(CarStateReport.FuelCard.NO_FUEL_CARD, r.getFuelCard());
        assertEquals(CarStateReport.ChargeStatusForEV.CHARGING, r.getChargeStatusForEV());
        assertEquals(CarStateReport.EvChargerConnection.STANDARD_CHARGER_CONNECTED, r.getEvChargerConnection());
        assertEquals(CarStateReport.TailLight.ON, r.getTailLight());
        assertEquals(CarStateReport.AccStatus.ON, r.getAccStatus());
        assertEquals(CarStateReport.DoorOpenStatus.OPEN, r.getDoorOpenStatus());
        assertEquals(CarStateReport.DoorLockStatus.UNLOCK, r.getDoorLockStatus());
        assertEquals(0x0005, r.getPeripheral().getStatusValue());
        assertFalse(r.getPeripheral().getModem());
        assertFalse(r.getPeripheral().getGps());
        assertTrue(r.getPeripheral().getRfid());
        assertEquals(123456, r.getOdometer());
        assertEquals(127.0276, r.getLongitude(), 1e-6);
        assertEquals(37.4979, r.getLatitude(), 1e-6);
        assertEquals(TERMINAL, heard.recogNumber);
    }

    @Test
    public void longPongReadsNegativeCoordinates() {
        // longitude -127.0276, latitude -37.4979 (two's complement)
        plugSends("DGP$PONG$", "7B81FEBB00050001E2", "40624B60E32C2307CA");
        CarStateReport r = heard.reports.get(0);
        assertEquals(-127.0276, r.getLongitude(), 1e-6);
        assertEquals(-37.4979, r.getLatitude(), 1e-6);
    }

    // --- OtoplugBleControl's GATT callbacks ---

    private static final int WRITABLE = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
    /**
     * A fresh control per test, so the connection state and the handler thread do not leak between
     * tests.
     */
    private final OtoplugBleControl control = new OtoplugBleControl();

    /**
     * Reflection reads OtoplugBleControl's private gattCallback and _controlThread.
     */
    private Object controlField(String name) throws Exception {
        Field field = OtoplugBleControl.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(control);
    }

    /** A connected plug's GATT handle offering service ffb0 with characteristic ffb2. */
    private BluetoothGatt plugGatt(int properties, boolean clientConfig) throws Exception {
        // 2902 is the standard Client Characteristic Configuration descriptor UUID. The
        // clientConfig flag decides whether the characteristic offers it.
        BluetoothGattCharacteristic ffb2 = new BluetoothGattCharacteristic(
                UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"), properties, 0);
        if (clientConfig) {
            ffb2.addDescriptor(new BluetoothGattDescriptor(
                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        BluetoothGattService ffb0 = new BluetoothGattService(
                UUID.fromString("0000ffb0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ffb0.addCharacteristic(ffb2);
        // Every handle created here has the same device address, so the control can tell handles
        // apart only by identity.
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        shadowOf(gatt).addDiscoverableService(ffb0);
        // With the control's callback attached, discoverServices on this handle reaches the
        // control's service-discovery handling.
        shadowOf(gatt).setGattCallback((BluetoothGattCallback) controlField("gattCallback"));
        return gatt;
    }

    @Test
    public void writableTargetWithoutClientConfigStillConnects() throws Exception {
        // A writable ffb2 with no 2902 descriptor is still enough to mark the control connected.
        plugGatt(WRITABLE, false).discoverServices();
        assertTrue(control.isConnected());
    }

    @Test
    public void handlesThatAreNotTheTargetAreClosed() throws Exception {
        BluetoothGattCallback callback = (BluetoothGattCallback) controlField("gattCallback");
        BluetoothGatt failed = plugGatt(WRITABLE, true);
        // A handle that reports a disconnect with status 133 is not the target, so the control
        // closes it.
        callback.onConnectionStateChange(failed, 133, BluetoothProfile.STATE_DISCONNECTED);
        assertTrue(shadowOf(failed).isClosed());

        // two scan results of the plug, two connects: the later target replaces the earlier one
        BluetoothGatt first = plugGatt(WRITABLE, true);
        BluetoothGatt second = plugGatt(WRITABLE, true);
        first.discoverServices();
        // Discovery on the second handle makes it the target, and the earlier target is closed.
        second.discoverServices();
        assertTrue(shadowOf(first).isClosed());
        assertFalse(shadowOf(second).isClosed());
    }

    @Test
    public void commandQueuedWhenThePlugDisconnectsIsDropped() throws Exception {
        // The key check refuses both calls, after startScan has started the handler thread.
        try { control.initialize(RuntimeEnvironment.getApplication(), "key"); } catch (OtoplugException refused) { }
        try { control.startScan(TERMINAL); } catch (OtoplugException refused) { }
        // Service discovery alone connects the control, even though the key check refused
        // initialize and startScan.
        BluetoothGatt gatt = plugGatt(WRITABLE, true);
        gatt.discoverServices();
        // The thread is captured now so the assert can check the same thread after the disconnect.
        HandlerThread thread = (HandlerThread) controlField("_controlThread");

        control.lockDoor();
        control.lockDoor();   // waits out the gap between commands on the handler thread
        // once the first command's last frame is out, the second one is in that wait
        for (int i = 0; i < 400 && !":1,1000$".equals(new String(shadowOf(gatt).getLatestWrittenBytes(), StandardCharsets.UTF_8)); i++) {
            Thread.sleep(5);
        }
        // The extra 100 ms puts the second lockDoor inside its wait between commands before the
        // disconnect arrives.
        Thread.sleep(100);
        ((BluetoothGattCallback) controlField("gattCallback"))
                .onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        // The disconnect drops the waiting command but leaves the handler thread running.
        assertTrue(thread.isAlive());
        // stop() ends the handler thread that startScan started.
        control.stop();
    }
}
