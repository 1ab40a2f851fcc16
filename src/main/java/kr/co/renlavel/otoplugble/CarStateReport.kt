/*
 * Holds a snapshot of vehicle state as mutable fields, with nested enums that turn integer codes
 * into named states and a bitmask class for peripheral faults. Each enum's companion get operator
 * maps a raw code to a constant, and callers are expected to assign the decoded constants to the
 * fields. The fields start at lock, closed, off, not connected, normal card and zero readings
 * until they are set. toString prints only the lock state when isSimpleMode is true, and otherwise
 * prints every field, including the peripheral summary.
 */
package kr.co.renlavel.otoplugble

open class CarStateReport {
    /**
     * When true, toString emits only the door lock line, though the other fields keep their
     * values.
     */
    open var isSimpleMode = false

    open var doorLockStatus: DoorLockStatus = DoorLockStatus.LOCK
    open var doorOpenStatus: DoorOpenStatus = DoorOpenStatus.CLOSE
    open var accStatus: AccStatus = AccStatus.OFF
    open var tailLight: TailLight = TailLight.OFF
    open var evChargerConnection: EvChargerConnection = EvChargerConnection.NOT_CONNECTED
    open var chargeStatusForEV: ChargeStatusForEV = ChargeStatusForEV.NOT_CHARGING
    open var fuelCard: FuelCard = FuelCard.NORMAL
    /**
     * Printed as the second fuel value, while remainingFuel1 below is printed as the main fuel.
     */
    open var remainingFuel2: Int = 0

    open var remainingFuel1: Int = 0
    /**
     * toString appends a V suffix, so this value is shown as a voltage.
     */
    open var battery: Double = 0.0

    /**
     * Peripheral status; the reason of a problem can be found by checking [peripheral].
     */
    open var peripheral: PeripheralStatus? = null

    open var odometer: Int = 0
    open var longitude: Double = 0.0
    open var latitude: Double = 0.0

    /**
     * It displays simple text contents of this object.
     *
     * @return simple text of this object.
     */
    override fun toString(): String {
        val strBuffer = StringBuffer()

        strBuffer.append("door lock state: " + doorLockStatus.description + "\n")

        // Simple mode skips this block, so the result is a single line ending in a newline.
        if (!isSimpleMode) {
            strBuffer.append("door open state: " + doorOpenStatus.description + "\n")
            strBuffer.append("acc status: " + accStatus.description + "\n")
            strBuffer.append("tail light status: " + tailLight.description + "\n")
            strBuffer.append("charger connection: " + evChargerConnection.description + "\n")
            strBuffer.append("battery status: " + chargeStatusForEV.description + "\n")
            strBuffer.append("card status: " + fuelCard.description + "\n")
            strBuffer.append("second fuel: $remainingFuel2\n")
            strBuffer.append("main fuel: $remainingFuel1\n")
            strBuffer.append("battery: " + battery + "V\n")
            // A null peripheral prints as the text null, because Kotlin's toString on a nullable
            // reference yields that string.
            strBuffer.append(peripheral.toString() + "\n")
            strBuffer.append("odometer: $odometer\n")
            strBuffer.append("longitude: $longitude\n")
            strBuffer.append("latitude: $latitude\n")
        }

        return strBuffer.toString()
    }

    enum class DoorLockStatus(val code: Int, val description: String) {
        LOCK(0x00, "LOCK"), UNLOCK(0x01, "UNLOCK");

        companion object {

            /**
             * Any code other than 0 decodes to UNLOCK, so unknown values never throw; for example,
             * get(5) returns UNLOCK.
             */
            operator fun get(code: Int): DoorLockStatus {
                return if (code == LOCK.code) LOCK else UNLOCK
            }
        }
    }

    enum class DoorOpenStatus(val code: Int, val description: String) {
        CLOSE(0x00, "CLOSE"), OPEN(0x01, "OPEN");

        companion object {

            operator fun get(code: Int): DoorOpenStatus {
                // Only 0 means closed, and every other code is taken as OPEN.
                return if (code == CLOSE.code) CLOSE else OPEN
            }
        }
    }

    enum class AccStatus(val code: Int, val description: String) {
        OFF(0x00, "OFF"),
        ACC1(0x01, "ACC1"),
        ON(0x02, "ON"),
        START(0x03, "START");

        companion object {

            operator fun get(code: Int): AccStatus {
                // Codes are checked in order, and anything other than 0, 1 or 2 falls through to
                // START; for example, get(7) returns START.
                return if (code == OFF.code) OFF else if (code == ACC1.code) ACC1 else if (code == ON.code) ON else START
            }
        }
    }

    enum class TailLight(val code: Int, val description: String) {
        OFF(0x00, "OFF"),
        ON(0x01, "ON");

        companion object {

            operator fun get(code: Int): TailLight {
                // Only 0 means off, and any nonzero code is ON.
                return if (code == OFF.code) OFF else ON
            }
        }
    }

    enum class EvChargerConnection(val code: Int, val description: String) {
        NOT_CONNECTED(0x00, "NOT_CONNECTED"),
        STANDARD_CHARGER_CONNECTED(0x01, "STANDARD_CHARGER_CONNECTED"),
        FAST_CHARGER_CONNECTED(0x02, "FAST_CHARGER_CONNECTED");

        companion object {

            operator fun get(code: Int): EvChargerConnection {
                // Codes other than 0 and 1 fall through to FAST_CHARGER_CONNECTED; for example,
                // get(-1) returns it.
                return if (code == NOT_CONNECTED.code) NOT_CONNECTED else if (code == STANDARD_CHARGER_CONNECTED.code) STANDARD_CHARGER_CONNECTED else FAST_CHARGER_CONNECTED
            }
        }
    }

    enum class ChargeStatusForEV(val code: Int, val description: String) {
        NOT_CHARGING(0x00, "NOT_CHARGING"),
        CHARGING(0x01, "CHARGING");

        companion object {

            operator fun get(code: Int): ChargeStatusForEV {
                // Only 0 means not charging, and any other code is CHARGING.
                return if (code == NOT_CHARGING.code) NOT_CHARGING else CHARGING
            }
        }
    }

    enum class FuelCard(val code: Int, val description: String) {
        NORMAL(0x00, "NORMAL"),
        ABNORMAL(0x01, "ABNORMAL"),
        NO_FUEL_CARD(0x02, "NO_FUEL_CARD"),
        UNRECOGNIZED_FUEL_CARD(0x03, "UNRECOGNIZED_FUEL_CARD"),
        UNREGISTERED_FUEL_CARD(0x04, "UNREGISTERED_FUEL_CARD");

        companion object {

            operator fun get(code: Int): FuelCard {
                // Unknown codes fall through to UNREGISTERED_FUEL_CARD; for example, get(9)
                // returns it, just as get(4) does.
                return if (code == NORMAL.code) NORMAL else if (code == ABNORMAL.code) ABNORMAL else if (code == NO_FUEL_CARD.code) NO_FUEL_CARD else if (code == UNRECOGNIZED_FUEL_CARD.code) UNRECOGNIZED_FUEL_CARD else UNREGISTERED_FUEL_CARD
            }
        }
    }

    /**
     * This is a peripheral status class. A cleared bit means the peripheral is fine.
     */
    open class PeripheralStatus(val statusValue: Int) {
        /**
         * Each flag masks one bit and is true when that bit is clear; with statusValue 0x05, modem
         * and gps are false and the other flags are true.
         */
        val modem: Boolean
            get() = statusValue and MODEM_MASK == 0x00
        val rfid: Boolean
            get() = statusValue and RFID_MASK == 0x00
        val gps: Boolean
            get() = statusValue and GPS_MASK == 0x00
        val gpsSatellite: Boolean
            get() = statusValue and GPS_SATELLITE_MASK == 0x00
        val obd: Boolean
            get() = statusValue and OBD_MASK == 0x00
        val ble: Boolean
            get() = statusValue and BLE_MASK == 0x00
        val smoke: Boolean
            get() = statusValue and SMOKE_MASK == 0x00
        val skd: Boolean
            get() = statusValue and SKD_MASK == 0x00

        /**
         * True when any bit is set, including bits above 0x80 that no flag covers; for example,
         * 0x100 gives true, but toString then names no peripheral.
         */
        val hasProblem: Boolean
            get() = statusValue != 0x00

        companion object {
            /**
             * Each peripheral has one bit in the low byte, from 0x01 up to 0x80.
             */
            const val MODEM_MASK = 0x01
            const val RFID_MASK = 0x02
            const val GPS_MASK = 0x04
            const val GPS_SATELLITE_MASK = 0x08
            const val OBD_MASK = 0x10
            const val BLE_MASK = 0x20
            const val SMOKE_MASK = 0x40
            const val SKD_MASK = 0x80
        }

        override fun toString(): String {
            if (hasProblem) {
                // Names of faulty peripherals are appended in mask order with no separator;
                // statusValue 0x22 yields There is problem in [rfid][ble].
                val strBuffer = StringBuffer("There is problem in ")

                if (!modem) {
                    strBuffer.append("[modem]")
                }

                if (!rfid) {
                    strBuffer.append("[rfid]")
                }

                if (!gps) {
                    strBuffer.append("[gps]")
                }

                if (!gpsSatellite) {
                    strBuffer.append("[gpsSatellite]")
                }

                if (!obd) {
                    strBuffer.append("[obd]")
                }

                if (!ble) {
                    strBuffer.append("[ble]")
                }

                if (!smoke) {
                    strBuffer.append("[smoke]")
                }

                if (!skd) {
                    strBuffer.append("[skd]")
                }

                return strBuffer.toString()
            } else {
                // Reached only when statusValue is exactly zero.
                return "All peripherals are fine."
            }
        }
    }

}
