package kr.co.zallelin.zallelin.etc;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.zallelin.zallelin.BaseApplication;

public class Utils {

    /**
     * versionName of the installed package, or "" when it cannot be read.
     */
    public static String appVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, so 0 means the height is
        // unknown.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * A file Uri for a new camera picture in the shared Pictures folder (the path used up to API 23).
     */
    public static Uri getOutputMediaFileUri() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return Uri.fromFile(new File(dir, "IMG_" + timeStamp() + ".jpg"));
    }

    /**
     * An empty JPEG file in the app's cache folder, which the FileProvider's cache-path shares.
     */
    public static File createCacheImageFile() throws IOException {
        // createTempFile puts a unique part between prefix and suffix, so calls within the same
        // second still get distinct files.
        return File.createTempFile("JPEG_" + timeStamp() + "_", ".jpg", BaseApplication.getAppContext().getCacheDir());
    }

    /**
     * Size in SI units: 999 B, 1.0 kB, 1.5 MB ...
     */
    public static String humanReadableByteCountSI(long bytes) {
        // Both bounds are exclusive: 999 prints "999 B", while 1000 and -1000 go on to kB.
        if (-1000 < bytes && bytes < 1000) {
            return bytes + " B";
        }
        String prefixes = "kMGTPE";
        int i = 0;
        double value = bytes;
        // The limit is 999,950 rather than 1,000,000 so that values which would round to "1000.0
        // kB" move up a prefix: 999,950 becomes 0.99995 and prints "1.0 MB". A long needs at most
        // 5 divisions, so i stays within "kMGTPE".
        while (value <= -999_950 || value >= 999_950) {
            value /= 1000;
            i++;
        }
        // Locale.US keeps "." as the decimal mark. Example: 1,500,000 is divided once to 1500,
        // then 1500/1000 prints "1.5 MB".
        return String.format(Locale.US, "%.1f %cB", value / 1000.0, prefixes.charAt(i));
    }

    private static String timeStamp() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe. Names resolve
        // to the second.
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}
