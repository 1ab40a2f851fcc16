// Stand-in for the crypt library's build information class (com.quariro.mobile.crypt.LibInfo).
package com.quariro.mobile.crypt;

import android.util.Log;

public final class LibInfo {
    public static void printInfo() {
        Log.d("LibInfo", "crypt library stand-in");
    }
}
