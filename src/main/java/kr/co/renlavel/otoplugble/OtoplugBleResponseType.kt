/*
 * Outcome categories for a message passed to otoplugDidReceiveMessage.
 */
package kr.co.renlavel.otoplugble

enum class OtoplugBleResponseType {
    Success,
    Error,
    Pong,
    Etc
}
