package kr.co.zallelin.zallelin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import com.braze.Braze;
import com.braze.BrazeActivityLifecycleCallbackListener;
import com.braze.configuration.BrazeConfig;
import com.braze.events.IEventSubscriber;
import com.braze.events.SessionStateChangedEvent;
import com.igaworks.v2.core.AdBrixRm;
import com.igaworks.v2.core.application.AbxActivityHelper;
import com.igaworks.v2.core.application.AbxActivityLifecycleCallbacks;
import com.kakao.sdk.common.KakaoSdk;

import kr.co.pelrotro.R;
import kr.co.zallelin.zallelin.etc.AppSignatureHelper;
import kr.co.zallelin.zallelin.etc.RmLogger;

/**
 * Application class that starts the Kakao, Braze and Dfinery/SelveDex SDKs and passes deferred deep
 * links to MainActivity.
 */
public class UserApplication extends BaseApplication implements AdBrixRm.DeferredDeeplinkListener{

    // 다피니 init api DfineryKey
    private static final String DFINERY_APP_KEY = "YOUR_DFINERY_APP_KEY";
    private static final String DFINERY_SECRET_KEY = "YOUR_DFINERY_SECRET_KEY";

    private Uri deepLink;

    /**
     * Read-once: the link is cleared on return, so a second call gets null.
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

        // 카카오톡 초기화
        KakaoSdk.init(this, getString(R.string.kakao_app_key));


        Log.i("hash", getKeyHash(this));
        Log.i("hash", new AppSignatureHelper(this).getAppSignatures().toString());

        // 브레이즈 Init
        registerActivityLifecycleCallbacks(new BrazeActivityLifecycleCallbackListener(true, true));

        // 다피니 api Init
        AbxActivityHelper.initializeSdk(this, DFINERY_APP_KEY, DFINERY_SECRET_KEY);
        registerActivityLifecycleCallbacks(new AbxActivityLifecycleCallbacks());
        AdBrixRm.setDeferredDeeplinkListener(this);

        // Braze handles push deep links itself, separately from the SelveDex deferred link path.
        BrazeConfig brazeConfig = new BrazeConfig.Builder().setHandlePushDeepLinksAutomatically(true).build();
        Braze.configure(this, brazeConfig);
        try {
            // A failed session subscription is printed and does not stop startup.
            Braze.getInstance(this).subscribeToSessionUpdates(new IEventSubscriber<SessionStateChangedEvent>() {
                @Override
                public void trigger(SessionStateChangedEvent sessionStateChangedEvent) {
                    sessionStateChangedEvent.getEventType();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        PackageInfo pInfo;
        try {
            // Only logs the Play services version; if it is missing, the exception is printed.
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

        // The link is stored and forwarded only while MainActivity has an instance; a link that
        // arrives before then is dropped and is not saved for getDeepLink.
        if( MainActivity.getInstance() != null && (this.deepLink = Uri.parse(deepLink)) != null ) {
            MainActivity.getInstance().setDeepLinkUri(this.deepLink);

            // The page load runs on the UI thread because this callback may come from an SDK
            // thread.
            MainActivity.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.getInstance().loadMainUrl();
                    Log.d("ZALLELIN", "deeplink ==>  :: " + String.valueOf(UserApplication.this.deepLink));
                }
            });
        }
    }
}
