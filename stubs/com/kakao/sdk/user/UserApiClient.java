// Stand-in for Kakao's UserApiClient: a KakaoTalk login succeeds on the main thread with an access token made on
// this machine, handed to the Kotlin callback (token, error).
package com.kakao.sdk.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.sdk.auth.model.OAuthToken;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class UserApiClient {
    private static final UserApiClient instance = new UserApiClient();

    public static UserApiClient getInstance() {
        return instance;
    }

    public void loginWithKakaoTalk(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        // Always succeeds; Kakao fails when KakaoTalk is not installed.
        new Handler(Looper.getMainLooper()).post(() ->
                callback.invoke(new OAuthToken(UUID.randomUUID().toString().replace("-", "")), null));
    }
}
