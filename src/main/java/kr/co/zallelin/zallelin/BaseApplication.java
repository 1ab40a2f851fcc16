package kr.co.zallelin.zallelin;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * Keeps the application context for classes that have none of their own (GpsInfo,
 * SharedPreferenceHelper, OtoplugBleManager).
 */
public class BaseApplication extends Application {

    /**
     * Set in onCreate and null before it, e.g. in a ContentProvider's onCreate, which runs
     * earlier.
     */
    private static BaseApplication instance;

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Same object as getAppContext.
     */
    public static Context getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Base64 SHA-1 of the app's signing certificate, as login SDKs want it registered; "" when the
     * package has no signature.
     */
    public String getKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures != null) {
                for (Signature signature : info.signatures) {
                    // "SHA" is SHA-1. Only the first signature is hashed, since the loop returns
                    // on its first pass.
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    // NO_WRAP leaves out the trailing newline.
                    return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
                }
            }
        } catch (Exception e) {
            // Any failure is only logged, and "" is returned.
            e.printStackTrace();
        }
        return "";
    }
}
