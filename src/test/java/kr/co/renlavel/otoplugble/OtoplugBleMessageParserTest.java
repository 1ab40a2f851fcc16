package kr.co.renlavel.otoplugble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Behind the key check: BleMessageParser on the plug's frames (OK, ERROR<n>, short and long PONG).
 */
@RunWith(RobolectricTestRunner.class)
public class OtoplugBleMessageParserTest {
    private static final String TERMINAL = "1234567890";

    /** What the parser tells its listener. */
    static class Heard implements OtoplugBleListener {
        final List<OtoplugBleResponseType> types = new ArrayList<>();
        final List<String> messages = new ArrayList<>();
        final List<Exception> errors = new ArrayList<>();
        final List<CarStateReport> reports = new ArrayList<>();
        String recogNumber;

        @Override public void otoplugDidScan(ScanResult result) { }
        @Override public void otoplugDidDiscover(ScanResult result, Function1<? super OtoplugBleDecision, Unit> decision) { }
        @Override public void otoplugDidConnect(String deviceName, String deviceRecogNumber) { }
        @Override public void otoplugDidDisconnect(String deviceName, String deviceRecogNumber, Exception handleCode, Integer status, Integer nextState) { }
        @Override public void otoplugDidLostconnect(String deviceName, String deviceRecogNumber, Exception rssi, Integer status, Integer nextState) { }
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
    private final BleMessageParser parser = new BleMessageParser(heard, TERMINAL);

    private void plugSends(String... frames) {
        for (String frame : frames) {
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                    UUID.fromString("0000ffb2-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            characteristic.setValue(frame.getBytes(StandardCharsets.UTF_8));
            parser.peripheralDidUpdateValue(null, characteristic);
        }
    }

    @Test
    public void okFrameIsSuccess() {
        plugSends("DGP$OK$");
        assertEquals(OtoplugBleResponseType.Success, heard.types.get(0));
        assertEquals("DGP$OK$", heard.messages.get(0));
        assertNull(heard.errors.get(0));
        assertEquals(TERMINAL, heard.recogNumber);
    }

    @Test
    public void errorFrameCarriesThePlugErrorCode() {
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
        plugSends("DGP$PONG$", "7B81FEBB00050001E2", "404BB6DFA01659B9B8");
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
}
