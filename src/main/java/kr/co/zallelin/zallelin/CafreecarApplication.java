/*
 * Starts the app process: it turns on RmLogger output, logs the key hash and app signatures,
 * starts the SDK with its lifecycle callbacks, and logs the installed Google Play services
 * version. A deferred deep link from the SDK is parsed, stored, given to MainActivity and followed
 * by loadMainUrl on the UI thread.
 */
package kr.co.zallelin.zallelin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.application.AbxActivityHelper;
import com.igaworks.v2.core.application.AbxActivityLifecycleCallbacks;

import kr.co.zallelin.zallelin.etc.AppSignatureHelper;
import kr.co.zallelin.zallelin.etc.RmLogger;

/**
 * Application class that starts the Dfinery/SelveDex SDK and passes deferred deep links to
 * MainActivity.
 */
public class CafreecarApplication extends BaseApplication implements AdBrixRm.DeferredDeeplinkListener{

    // 다피니 init api DfineryKey
    private static final String DFINERY_APP_KEY = "YOUR_DFINERY_APP_KEY";
    private static final String DFINERY_SECRET_KEY = "YOUR_DFINERY_SECRET_KEY";

    private Uri deepLink;

    /**
     * Returns the stored link once and clears it, so a second call gets null until another link
     * arrives.
     */
    public Uri getDeepLink() {      //Mainactivity에서 호출 메소드
        Uri ret = deepLink;     //임시 변수에 저장해놓고
        deepLink = null;        //값 삭제
        return ret;             //저장해놓은 값 리턴
    }

    @Override
    public void onCreate() {
        super.onCreate();

        RmLogger.printLog = true;

        Log.i("hash", getKeyHash(this));
        Log.i("hash", new AppSignatureHelper(this).getAppSignatures().toString());

        // 다피니 api Init
        AbxActivityHelper.initializeSdk(this, DFINERY_APP_KEY, DFINERY_SECRET_KEY);
        // Registers the SDK's lifecycle callbacks after initializeSdk, so later activity starts
        // and stops are reported to the SDK.
        registerActivityLifecycleCallbacks(new AbxActivityLifecycleCallbacks());
        AdBrixRm.setDeferredDeeplinkListener(this);

        PackageInfo pInfo;
        try {
            // If Google Play services is not installed, NameNotFoundException is printed and
            // startup carries on.
            pInfo = getPackageManager().getPackageInfo("com.google.android.gms", 0);
            long verCode = PackageInfoCompat.getLongVersionCode(pInfo);

            RmLogger.d("play_service", verCode+"");

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveDeferredDeeplink(String deepLink) {
        Log.d("Deferred Deeplink : ", deepLink);
        this.deepLink = Uri.parse(deepLink);

        // Uses the MainActivity instance directly, so MainActivity must already exist when the SDK
        // delivers the link.
        MainActivity.getInstance().setDeepLinkUri(this.deepLink);

        MainActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainActivity.getInstance().loadMainUrl();
                Log.d("ZALLELIN", "deeplink ==>  :: "+ String.valueOf(CafreecarApplication.this.deepLink));
            }
        });
    }
}
