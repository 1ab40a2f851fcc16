/*
 * Exceptions for the plug controller, each with a numeric code from 1001 to 1005 and a readable
 * message. The failures are prebuilt instances in the companion object.
 */
package kr.co.renlavel.otoplugble

class OtoplugException(
    val code: Int,
    message: String): Exception(message) {

    /**
     * Each constant is one shared instance created once, so callers can tell failures apart by
     * reference or by code.
     */
    companion object {
        @JvmStatic
        val plugInvalidAuthKey = OtoplugException(
            code = 1001,
            message = "Invalid plug authentication key is used")
        @JvmStatic
        val plugAuthKeyNotSet = OtoplugException(
            code = 1002,
            message = "Plug authentication key is not set yet.")
        @JvmStatic
        val plugInvalidTerminal = OtoplugException(
            code = 1003,
            message = "Terminal number is not valid.")
        @JvmStatic
        val plugUnknown = OtoplugException(
            code = 1004,
            message = "Unknown error is occurred.")
        @JvmStatic
        val plugCommandBeforeConnection = OtoplugException(
            code = 1005,
            message = "Tried to send a command before no peripheral is connected.")
    }
}
