/*
 * Callbacks that report a plug's BLE life cycle to the app: scan results, discovery, connection
 * changes, received messages, sent controls and car state reports. Most callbacks carry the device
 * name and recognition number, and either may be null.
 */
package kr.co.renlavel.otoplugble

import android.bluetooth.le.ScanResult

interface OtoplugBleListener {
    fun otoplugDidScan(result: ScanResult?)
    /**
     * The listener is handed a function and reports its OtoplugBleDecision for this scan result by
     * calling it.
     */
    fun otoplugDidDiscover(result: ScanResult, decision: (OtoplugBleDecision) -> Unit)
    fun otoplugDidConnect(deviceName:String?, deviceRecogNumber:String?)
    /**
     * error, status and nextState are nullable, so any of them may be absent.
     */
    fun otoplugDidDisconnect(
        deviceName:String?, deviceRecogNumber:String?,
        error: Exception?, status: Int?, nextState: Int?)
    /**
     * Takes the same parameters as otoplugDidDisconnect, so the two cases can be handled alike.
     */
    fun otoplugDidLostconnect(
        deviceName:String?, deviceRecogNumber:String?,
        error: Exception?, status: Int?, nextState: Int?)
    fun otoplugDidReceiveMessage(
        deviceName:String?, deviceRecogNumber:String?,
        type: OtoplugBleResponseType, message:String, error:Exception?)
    fun otoplugDidSendControl(
        deviceName:String?, deviceRecogNumber:String?,
        controlType: ControlType, hexCmd: String)
    fun otoplugDidUpdateCarStateReport(
        deviceName:String?, deviceRecogNumber:String?,
        carStateReport: CarStateReport)
}
