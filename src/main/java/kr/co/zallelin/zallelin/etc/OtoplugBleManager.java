/*
 * Single entry point between the app and the Otoplug BLE SDK for vehicle control. controlAction
 * takes a command name, starts the matching SDK call and records it in lastBleControlAction, so
 * only one command is in flight at a time. The SDK's callbacks resolve that pending command: a
 * Success message reports code 0, an Error message code 10, and connect or disconnect events clear
 * it. Results reach one OtoplugEventListener as codes: 1 busy, 2 to 4 scan problems, 5 to 8
 * failures of lock, unlock, horn and hazard, and 9 an unknown command.
 */
package kr.co.zallelin.zallelin.etc;

import android.bluetooth.le.ScanResult;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kr.co.renlavel.otoplugble.CarStateReport;
import kr.co.renlavel.otoplugble.ControlType;
import kr.co.renlavel.otoplugble.OtoplugBleControl;
import kr.co.renlavel.otoplugble.OtoplugBleDecision;
import kr.co.renlavel.otoplugble.OtoplugBleListener;
import kr.co.renlavel.otoplugble.OtoplugBleResponseType;
import kr.co.renlavel.otoplugble.OtoplugException;
import kr.co.zallelin.zallelin.BaseApplication;

public class OtoplugBleManager implements OtoplugBleListener {
    String TAG = "OtoplugBleManager";
    private OtoplugBleControl otoplugBleControl;
    private OtoplugEventListener otoplugEventListener;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    static OtoplugBleManager manager;

    public static OtoplugBleManager getInstance() {
        if (manager == null) {
            manager = new OtoplugBleManager();
        }

        return manager;
    }

    public OtoplugBleManager() {
        try {
            // The SDK's shared control is registered with this object as its BLE listener; if
            // initialization throws, the error is only logged.
            otoplugBleControl = OtoplugBleControl.Companion.getSharedInstance();
            otoplugBleControl.initialize(BaseApplication.getAppContext(), "YOUR_OTOPLUG_APP_KEY");
            otoplugBleControl.setBleListener(this);

        } catch (OtoplugException e) {
            log("[E" + e.getCode() + "] " + e.getMessage());
        }
    }

    public void setOtoplugEventListener(OtoplugEventListener otoplugEventListener) {
        this.otoplugEventListener = otoplugEventListener;
    }

    // 이벤트 리스너
    public interface OtoplugEventListener {
        public void onActionResult(String action, int resultCode, String resultMessage); // lock, unlock, horn, hazard 후.
        public void onStatusResult(String status);    // connected, disconnected
        public void onStatusChanged(String status); // connected, disconnected
    }

    /**
     * Name of the command awaiting its outcome; null means idle and lets the next command start.
     */
    private String lastBleControlAction;

    /**
     * 블투 페어링 액션.
     *
     * @param action      - startScan, stop, status, lock, unlock, horn, hazard
     * @param zalleLinId 디바이스 넘버 Only startScan
     */
    public void controlAction(String action, String zalleLinId) {
        // "stop" skips the busy check, so it can always halt a scan and drop whatever command is
        // pending.
        if ("stop".equals(action)) {
            // 노 페어링에서 스캔 멈추기.
            otoplugBleControl.stop();
            lastBleControlAction = null;

            return;
        }

        // Example: after "lock" and before its Success message, "unlock" is answered with code 1
        // and "lock" stays pending.
        if (lastBleControlAction != null) {
            actionResultError(null, action, 1, "Running the previous command.");
            return;
        }

        lastBleControlAction = action;

        switch (action) {
            case "startScan":
                // A scan already running yields code 2, and actionResultError then clears the
                // pending slot.
                if (otoplugBleControl.isRunning()) {
                    actionResultError(null, action, 2, "It is already running.");
                    return;
                }

                if (zalleLinId != null) {
                    try {
                        // On success the scan stays pending until the SDK reports a connection, a
                        // message or a stop.
                        otoplugBleControl.startScan(zalleLinId);

                    } catch (OtoplugException e) {
                        log("[E" + e.getCode() + "] " + e.getMessage());
                        actionResultError(e, action, 3, e.getMessage());
                    }
                }
                else {
                    actionResultError(null, action, 4, "A device number is required.");
                }

                break;

            case "status":
                if (otoplugEventListener != null) {
                    // Answered immediately from the SDK's connection state, so the pending slot is
                    // freed again on the spot.
                    otoplugEventListener.onStatusResult(otoplugBleControl.isConnected() ? "connected" : "disconnected");
                }
                lastBleControlAction = null;
                break;

            case "lock":
                try {
                    // Lock, unlock, horn and hazard stay pending until otoplugDidReceiveMessage
                    // reports Success or Error; a synchronous exception clears them at once with
                    // the command's own code.
                    otoplugBleControl.lockDoor();
                } catch (OtoplugException e) {
                    log("[E" + e.getCode() + "] " + e.getMessage());
                    actionResultError(null, action, 5, e.getMessage());
                }

                break;

            case "unlock":
                try {
                    otoplugBleControl.unlockDoor();
                } catch (OtoplugException e) {
                    log("[E" + e.getCode() + "] " + e.getMessage());
                    actionResultError(null, action, 6, e.getMessage());
                }

                break;

            case "horn":
                try {
                    otoplugBleControl.horn();
                } catch (OtoplugException e) {
                    log("[E" + e.getCode() + "] " + e.getMessage());
                    actionResultError(null, action, 7, e.getMessage());
                }

                break;

            case "hazard":
                try {
                    otoplugBleControl.hazardLight();
                } catch (OtoplugException e) {
                    log("[E" + e.getCode() + "] " + e.getMessage());
                    actionResultError(null, action, 8, e.getMessage());
                }

                break;

            default:
                if (otoplugEventListener != null) {
                    otoplugEventListener.onActionResult(action, 9, "Unkown command.");
                }
                lastBleControlAction = null;
                break;
        }
    }

    /**
     * Success path: code 0 with no message, then the slot is freed for the next command.
     */
    private void actionResult(String action) {
        if (otoplugEventListener != null) {
            otoplugEventListener.onActionResult(action, 0, null);
        }

        lastBleControlAction = null;
    }

    /**
     * Logs the exception if one is given, reports the code, and frees the pending slot unless the
     * code is 1.
     */
    private void actionResultError(Exception e, String action, int errorCode, String errorMessage) {
        if (e != null) {
            if (e instanceof OtoplugException) {
                OtoplugException oe = (OtoplugException) e;
                log("[actionResultError] [E" + oe.getCode() + "] " + oe.getMessage());
            } else if (e != null) {
                log("[actionResultError] " + e.getMessage());
            }
        }

        if (otoplugEventListener != null) {
            otoplugEventListener.onActionResult(action, errorCode, errorMessage);
        }

        // 진행중 알림은 continue
        if (errorCode != 1) {
            lastBleControlAction = null;
        }
    }

    private void log(String log) {
        Log.d(TAG, log);
    }

    @Override
    public void otoplugDidScan(ScanResult scanResult) {

    }

    @Override
    public void otoplugDidDiscover(ScanResult scanResult, Function1<? super OtoplugBleDecision, Unit> decision) {
        // Every discovered device is accepted, with no filtering here.
        decision.invoke(OtoplugBleDecision.Allow);
    }

    @Override
    public void otoplugDidConnect(String deviceName, String deviceRecogNumber) {
        log("[plugDidConnect] ble did connected");

        // The pending slot is cleared only inside this check, so without a listener a finished
        // scan leaves the slot occupied.
        if (otoplugEventListener != null) {
            otoplugEventListener.onStatusChanged("connected");

            lastBleControlAction = null;
        }
    }

    @Override
    public void otoplugDidUpdateCarStateReport(String deviceName, String deviceRecogNumber, CarStateReport carStateReport) {

    }

    @Override
    public void otoplugDidLostconnect(String deviceName, String deviceRecogNumber, Exception e, Integer status, Integer nextState) {

    }

    @Override
    public void otoplugDidDisconnect(String deviceName, String deviceRecogNumber, Exception e, Integer status, Integer nextState) {
        log("[plugDidDisconnect] ble did disconnect");

        if (otoplugEventListener != null) {
            otoplugEventListener.onStatusChanged("disconnected");

            lastBleControlAction = null;
        }
    }

    @Override
    public void otoplugDidReceiveMessage(String deviceName, String deviceRecogNumber, OtoplugBleResponseType responseType, String message, Exception e) {
        switch (responseType) {
            // Code 10 carries the exception's message, or an empty string when the SDK gave none.
            case Error:
                if (lastBleControlAction != null) {
                    actionResultError(e, lastBleControlAction, 10, e != null ? e.getMessage() : "");
                }

                break;

            case Success:
                log("[plugDidReceiveMessage] Control success " + message);

                if (lastBleControlAction != null) {
                    actionResult(lastBleControlAction);
                }

                break;

            // Pong and Etc messages are only logged and leave any pending command waiting.
            case Pong:
                log("[plugDidReceiveMessage] Received a pong");

                break;

            case Etc:
                log("[plugDidReceiveMessage] " + message);

                break;
        }
    }

    @Override
    public void otoplugDidSendControl(String deviceName, String deviceRecogNumber, ControlType controlType, String command) {
        // Each case only logs that a command was sent; completion is handled in
        // otoplugDidReceiveMessage.
        switch (controlType) {
            case Ping:
                log("[plugDidSendPing] Sent a ping");

                break;

            case Lock:
                log("[plugDidSendControl] Sent lock door command.");

                break;

            case Unlock:
                log("[plugDidSendControl] Sent unlock door command.");

                break;

            case Horn:
                log("[plugDidSendControl] Sent horn command.");

                break;

            case HazardLight:
                log("[plugDidSendControl] Sent hazard light command.");

                break;

            case LockNor:
                log("[plugDidSendControl] Sent lock nor command.");

                break;

            case UnlockNor:
                log("[plugDidSendControl] Sent unlock nor command.");

                break;
        }
    }
}
