package kr.co.renlavel.otoplugble

/**
 * Answer from the listener on whether a discovered device is connected.
 */
enum class OtoplugBleDecision {
    Allow,
    Deny
}
