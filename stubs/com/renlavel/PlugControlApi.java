// Stand-in for the plug maker's device library (com.renlavel.PlugControlApi), which is not available here.
// Only the members OtoplugController calls. Command frames are plain text built from their arguments; the key
// check stays in force as a licence check: no key is known, so plugKeyInit answers "702" (invalid key) for every key.
package com.renlavel;

import android.content.Context;

public class PlugControlApi {
    private String terminal;

    public PlugControlApi() {
    }

    public String getApiVersion() {
        return "stand-in 1.0";
    }

    public String plugKeyInit(Context context, String terminal, String authKey) {
        this.terminal = terminal;
        return "702";
    }

    public String getControlCmdDoorM(int action, int option) {
        return "DGP$DOOR:" + action + "," + option + "$";
    }

    public String getControlCmdHornM(int count, int duration, int onTime, int offTime) {
        return "DGP$HORN:" + count + "," + duration + "," + onTime + "," + offTime + "$";
    }

    public String getControlCmdHazardM(int action, int duration) {
        return "DGP$HAZARD:" + action + "," + duration + "$";
    }

    public String getAuthCommand() {
        return "DGP$PING:" + terminal + "$";
    }

    public String getBLEName() {
        return terminal == null ? null : "PLUG" + terminal;
    }
}
