/*
 * Turns BLE characteristic notifications from a plug device into listener callbacks. Each
 * notification is decoded to text: messages starting with "DGP" are routed to an error, success or
 * state-report path. A full state report can arrive split across several notifications, so a
 * shared buffer collects hex text between calls until 36 characters are present. The buffered hex
 * is then decoded into 18 bytes and unpacked bit by bit into a CarStateReport. Notifications must
 * be fed in arrival order, because continuation packets only count while the buffer is non-null.
 */
package kr.co.renlavel.otoplugble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import java.io.UnsupportedEncodingException

class BleMessageParser(val bleListener: OtoplugBleListener?, val deviceRecogNumber: String?) {

    /**
     * Null means no report is being collected. Non-null, even when empty, means later
     * notifications that lack the "DGP" prefix are appended as continuation data.
     */
    private var bleMessageBuffer: StringBuffer? = null

    fun peripheralDidUpdateValue(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic) {

        try {
            // Decodes the raw bytes with the platform default charset.
            val indicateMessage = String(characteristic.value)
            if (indicateMessage.startsWith("DGP")) {
                // Any new "DGP" message drops a half-collected report.
                bleMessageBuffer = null
                var notifyMessage = indicateMessage
                // Keeps only the text between the first "$" and the next "$", then between the
                // first ":" and the next ":". For example, "DGP$abc:OK" becomes "abc:OK" and then
                // "OK".
                if (notifyMessage.indexOf("$") >= 0) {
                    notifyMessage = notifyMessage.split("$")[1]
                }

                if (notifyMessage.indexOf(":") >= 0) {
                    notifyMessage = notifyMessage.split(":")[1]
                }

                if (notifyMessage.indexOf("ERROR") >= 0) {
                    val regex = Regex("[0-9]+")
                    var otoplugException: OtoplugException? = null
                    // Only the first run of digits is used. If PlugBleErrorCode has no entry for
                    // it, the callback still fires, with a null exception.
                    regex.find(notifyMessage)?.let {
                        val otoplugError = PlugBleErrorCode.valueOf(it.value.toInt())
                        if (otoplugError != null) {
                            otoplugException = OtoplugException(
                                otoplugError.code, otoplugError.description
                            )
                        }
                    }
                    bleListener?.otoplugDidReceiveMessage(
                        gatt?.device?.name,
                        deviceRecogNumber,
                        OtoplugBleResponseType.Error,
                        indicateMessage,
                        otoplugException
                    )
                } else if (notifyMessage.contains("OK")) {
                    bleListener?.otoplugDidReceiveMessage(
                        gatt?.device?.name,
                        deviceRecogNumber,
                        OtoplugBleResponseType.Success,
                        indicateMessage,
                        null
                    )
                } else if (notifyMessage.contains("PONG")) {
                    appendPongData(notifyMessage)
                    // A reply of one to three characters is a complete short lock-state answer.
                    // Anything longer, or an empty match, leaves the buffer open for continuation
                    // packets.
                    if (1 <= bleMessageBuffer!!.length && bleMessageBuffer!!.length < 4) {
                        val carStateReport = CarStateReport()
                        carStateReport.isSimpleMode = true
                        // Only the exact text "0" means locked. Any other short value, such as "1"
                        // or "01", means unlocked.
                        if (bleMessageBuffer!!.toString() == "0") {
                            carStateReport.doorLockStatus = CarStateReport.DoorLockStatus.LOCK
                        } else {
                            carStateReport.doorLockStatus = CarStateReport.DoorLockStatus.UNLOCK
                        }
                        bleListener?.otoplugDidUpdateCarStateReport(
                            gatt?.device?.name, deviceRecogNumber, carStateReport
                        )
                        bleMessageBuffer = null
                    }
                }
            } else if (bleMessageBuffer != null) {
                appendPongData(indicateMessage)
                // Once at least 36 characters are buffered, a parse is attempted. parsePong
                // requires exactly 36, so an overlong buffer yields no callback. The buffer is
                // still cleared either way.
                if (bleMessageBuffer!!.length >= 36) {
                    val carState = parsePong(bleMessageBuffer.toString())
                    carState?.let {
                        bleListener?.otoplugDidUpdateCarStateReport(
                            gatt?.device?.name, deviceRecogNumber, it
                        )
                    }
                    bleMessageBuffer = null
                }
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

    }

    private fun appendPongData(indicateMessage: String) {
        if (bleMessageBuffer == null) {
            bleMessageBuffer = StringBuffer()
        }
        // The character class also admits commas. Only the first matching run in each message is
        // appended, and lowercase hex letters end the run.
        val regex = Regex("[0-9,A-F]+")
        regex.find(indicateMessage)?.let {
            bleMessageBuffer?.append(it.value)
        }
    }

    fun parsePong(pongResponse: String): CarStateReport? {
        val regex = Regex("[0-9,A-F]+")
        val result = regex.find(pongResponse) ?: return null

        val pongData = result.value
        // Rejects any match that is not exactly 36 hex characters, which is 18 bytes.
        if (pongData.length != 36) return null  // 18 Byte tostring() 값

        val bytes = decodeHex(pongData) ?: return null

        val carState = CarStateReport()

        val battery = bytes[0].toInt().and(0xFF)
        // The byte is read unsigned, then scaled by 0.1, so 0x7B = 123 gives 12.3.
        carState.battery = battery * 0.1

        // remaining fuel: byte 1 bits 7-1, then byte 1 bit 0 followed by byte 2 bits 7-2
        val remainingFuel = bytes[1].toInt().and(0xFF).shr(1).and(0x7F)
        carState.remainingFuel1 = remainingFuel

        // Byte 1 bit 0 becomes bit 6, joined to byte 2 bits 7-2. For example, byte1 = 0x01 and
        // byte2 = 0xFC give 64 + 63 = 127.
        val remainingFuel2 = ((bytes[1].toInt().and(0xFF).and(0x01)).shl(6)) +
                (bytes[2].toInt().and(0xFF)).shr(2).and(0x3F)
        carState.remainingFuel2 = remainingFuel2

        // The low two bits of byte 2 select the fuel card value.
        carState.fuelCard =
            CarStateReport.FuelCard.get(bytes[2].toInt().and(0xFF).and(0x03))

        // status flags packed in byte 3
        carState.chargeStatusForEV =
            CarStateReport.ChargeStatusForEV.get(bytes[3].toInt().and(0xFF).shr(7).and(0x01))
        carState.evChargerConnection =
            CarStateReport.EvChargerConnection.get(bytes[3].toInt().and(0xFF).shr(5).and(0x03))
        carState.tailLight =
            CarStateReport.TailLight.get(bytes[3].toInt().and(0xFF).shr(4).and(0x01))
        carState.accStatus =
            CarStateReport.AccStatus.get(bytes[3].toInt().and(0xFF).shr(2).and(0x03))
        carState.doorOpenStatus =
            CarStateReport.DoorOpenStatus.get(bytes[3].toInt().and(0xFF).shr(1).and(0x01))
        carState.doorLockStatus =
            CarStateReport.DoorLockStatus.get(bytes[3].toInt().and(0xFF).and(0x01))

        // 16 bit int
        val peripheralStatus =
            bytes[5].toInt().and(0xFF) + (bytes[4].toInt().and(0xFF).shl(8))
        carState.peripheral = CarStateReport.PeripheralStatus(peripheralStatus)

        // 32 bit int
        val odometer = bytes[9].toInt().and(0xFF) +
                (bytes[8].toInt().and(0xFF).shl(8)) +
                (bytes[7].toInt().and(0xFF).shl(16)) +
                (bytes[6].toInt().and(0xFF).shl(24))
        // Bytes 6-9 are big-endian. A set top bit in byte 6 produces a negative Int.
        carState.odometer = odometer

        // 32 bit int
        carState.longitude = convertInt32(bytes, 10) * 0.0000001
        carState.latitude = convertInt32(bytes, 14) * 0.0000001
        return carState
    }

    private fun convertInt32(bytes: UByteArray, index: Int): Int {
        val result =
            if (bytes[index].toInt().and(0xFF).and(0x80) != 0) { // 음수면 2의 보수로 변환
                (bytes[index + 3].toInt().and(0xFF).inv().and(0xFF) +
                        (bytes[index + 2].toInt().and(0xFF).inv().and(0xFF).shl(8)) +
                        (bytes[index + 1].toInt().and(0xFF).inv().and(0xFF).shl(16)) +
                        (bytes[index].toInt().and(0xFF).inv().and(0xFF).shl(24)) + 1) * -1
            } else {
                (bytes[index + 3].toInt().and(0xFF)) +
                        (bytes[index + 2].toInt().and(0xFF).shl(8)) +
                        (bytes[index + 1].toInt().and(0xFF).shl(16)) +
                        (bytes[index].toInt().and(0xFF).shl(24))
            }
        return result
    }

    private fun decodeHex(hex: String): UByteArray? {
        // An odd length cannot form whole byte pairs, so null is returned. Each pair is read as
        // base-16, so "7B" becomes 123.
        if (hex.length % 2 != 0) {
            return null
        }
        return hex.chunked(2).map { it.toInt(16).toUByte() }.toUByteArray()
    }
}
