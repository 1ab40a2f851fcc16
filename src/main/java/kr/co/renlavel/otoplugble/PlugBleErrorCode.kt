/*
 * Error codes a plug can report over BLE. Each entry pairs its number with a description tagged
 * "[E<code>]", and the companion maps a raw number back to its entry.
 */
package kr.co.renlavel.otoplugble

enum class PlugBleErrorCode(val code: Int, val description: String)  {
    InvalidFraming(
        11,"[E11] Mismatched StartMark Char"),
    InvalidCRC(
        12, "[E12] The CRC of the control command is incorrect"),
    NoReservation(
        15, "[E15] There is no reservation number for control"),
    DoorControlledWithError(
        25, "[E25] Locking or unlocking the door command was attempted but failed"),
    AuthFailed(
        30, "[E30] Authentication failed between BLE module and Smartphone"),
    ControlledBeforeAuth(
        31, "[E31] The control command was tried before the user authentication procedure between the BLE module and Smartphone.");

    companion object {
        /**
         * Overloads the enum's valueOf(String) with an Int lookup. For example, valueOf(12)
         * returns InvalidCRC, while valueOf(13) matches no entry and returns null instead of
         * throwing.
         */
        fun valueOf(code: Int): PlugBleErrorCode? = when(code) {
            InvalidFraming.code -> InvalidFraming
            InvalidCRC.code -> InvalidCRC
            NoReservation.code -> NoReservation
            DoorControlledWithError.code -> DoorControlledWithError
            AuthFailed.code -> AuthFailed
            ControlledBeforeAuth.code -> ControlledBeforeAuth
            else -> null
        }
    }
}
