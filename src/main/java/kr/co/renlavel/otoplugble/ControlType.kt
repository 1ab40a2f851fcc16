/*
 * Enumerates seven control command kinds, declared without codes or properties.
 */
package kr.co.renlavel.otoplugble

enum class ControlType {
    Ping,
    Lock,
    Unlock,
    Horn,
    HazardLight,
    LockNor,
    UnlockNor;

}
