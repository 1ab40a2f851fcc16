// Stand-in for Naver's OAuthLogin: a login of an initialised module succeeds with an access token made on this machine.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * No login screen opens: the handler is sent its message at once, 0 before init and otherwise 1
 * with a random token.
 */
public class OAuthLogin {
    private static final OAuthLogin instance = new OAuthLogin();

    private String clientId;
    private String accessToken;
    private String lastErrorDesc;

    public static OAuthLogin getInstance() {
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName) {
        Log.d("OAuthLogin", "init " + clientId + " " + clientName);
        this.clientId = clientId;
    }

    public boolean logoutAndDeleteToken(Context context) {
        accessToken = null;
        return true;
    }

    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        if (clientId == null) {
            lastErrorDesc = "OAuthLogin.init was not called";
            handler.sendEmptyMessage(0);
            return;
        }
        accessToken = UUID.randomUUID().toString().replace("-", "");
        lastErrorDesc = null;
        handler.sendEmptyMessage(1);
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public String getLastErrorDesc(Context context) {
        return lastErrorDesc;
    }
}
