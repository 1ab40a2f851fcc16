/*
 * Wraps one PlugControlApi to set up the plug's keys and build control command strings. setAuthKey
 * must run before setTerminal, because setTerminal reads the stored key and throws
 * plugAuthKeyNotSet while it is null. Result strings from the API are matched against the
 * ControlResult codes, and setTerminal and getCmd turn the known failure codes into
 * OtoplugException.
 */
package kr.co.renlavel.otoplugble

import android.content.Context
import com.renlavel.PlugControlApi

open class OtoplugController {
    object ControlResult {
        @JvmStatic val success: String     = "700"
        @JvmStatic val invalidAuthKey: String  = "702"
        @JvmStatic val invalidTerminal: String = "711"
        @JvmStatic val unknownError: String    = "000"
    }

    private val controlApi = PlugControlApi()
    private var authKey: String? = null

    fun getVersion(): String {
        return controlApi.apiVersion
    }

    fun setTerminal(context: Context, terminal: String) {
        // The key comes only from an earlier setAuthKey call on this instance.
        val localAuthKey = authKey ?: throw OtoplugException.plugAuthKeyNotSet
        val result = controlApi.plugKeyInit(context, terminal, localAuthKey)
        when (result) {
            ControlResult.success -> return
            ControlResult.invalidAuthKey -> throw OtoplugException.plugInvalidAuthKey
            ControlResult.invalidTerminal -> throw OtoplugException.plugInvalidTerminal
            else -> throw OtoplugException.plugUnknown
        }
    }

    fun setAuthKey(context: Context, key: String): String {
        authKey = key
        // Runs plugKeyInit with a fixed terminal string and returns its raw result code without
        // checking it, unlike setTerminal.
        return controlApi.plugKeyInit(context, "1234567890", key)
    }

    fun getCmd(type: ControlType): String {
        val cmd = when (type) {
            ControlType.Lock -> controlApi.getControlCmdDoorM(1, 1000)
            ControlType.Unlock -> controlApi.getControlCmdDoorM(2, 1000)
            ControlType.Horn -> controlApi.getControlCmdHornM(1, 10, 50, 50)
            ControlType.HazardLight -> controlApi.getControlCmdHazardM(1, 13)
            ControlType.LockNor -> controlApi.getControlCmdDoorM(1,1001)
            ControlType.UnlockNor -> controlApi.getControlCmdDoorM(2,1001)
            ControlType.Ping -> controlApi.authCommand
            else -> "000"
        }

        // Only 702 and 711 become exceptions; any other string, including "000" from unlisted
        // types, is returned as the command.
        when (cmd) {
            ControlResult.invalidAuthKey -> throw OtoplugException.plugInvalidAuthKey
            ControlResult.invalidTerminal -> throw  OtoplugException.plugInvalidTerminal
            else -> return cmd
        }
    }

    fun getBleName(): String? = controlApi.getBLEName()
}
