/*
 * Computes the app-hash strings for each signing certificate of the installed package. It reads
 * the signatures through the PackageManager and hashes the package name, a space and the
 * certificate's char string with SHA-256. It keeps the first 9 bytes and base64-encodes them. The
 * list holds one hash per signature, comes back empty when there are no signatures, and stops at
 * the first exception, keeping what was gathered so far.
 */
package kr.co.zallelin.zallelin.etc;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The 11 character app hash that an SMS must end with for the SMS Retriever to hand it to this app:
 * SHA-256 of "package signature", base64, cut to 9 bytes.
 */
public class AppSignatureHelper extends ContextWrapper {

    /**
     * The wrapped context is what getPackageName and getPackageManager resolve against.
     */
    public AppSignatureHelper(Context context) {
        super(context);
    }

    public ArrayList<String> getAppSignatures() {
        ArrayList<String> appCodes = new ArrayList<>();
        try {
            String packageName = getPackageName();
            Signature[] signatures = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null) {
                return appCodes;
            }
            for (Signature signature : signatures) {
                String appInfo = packageName + " " + signature.toCharsString();
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
                // 9 bytes are 72 bits, which base64 without padding turns into exactly 12
                // characters; the substring below keeps the first 11.
                byte[] hashSignature = Arrays.copyOfRange(messageDigest.digest(), 0, 9);
                String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
                appCodes.add(base64Hash.substring(0, 11));
            }
        } catch (Exception e) {
            // A failed package lookup or missing digest algorithm is only printed, so callers get
            // a list, possibly empty, and never an exception.
            e.printStackTrace();
        }
        return appCodes;
    }
}
