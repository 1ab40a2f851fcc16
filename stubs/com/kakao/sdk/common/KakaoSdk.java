// Stand-in for Kakao's KakaoSdk: SDK start, logged.
package com.kakao.sdk.common;

import android.content.Context;
import android.util.Log;

public final class KakaoSdk {
    public static void init(Context context, String appKey) {
        Log.d("KakaoSdk", "init " + appKey);
    }
}
