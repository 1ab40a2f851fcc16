// Stand-in for Facebook's LoginManager: a login succeeds on the main thread with an access token made on this machine,
// delivered to the callback registered for it.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        // Only logs; Facebook's logOut also clears the current access token and profile.
        Log.d("LoginManager", "logOut");
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        if (this.callbackManager == callbackManager) {
            this.callbackManager = null;
            callback = null;
        }
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d("LoginManager", "logInWithReadPermissions " + permissions);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onSuccess(new LoginResult(new AccessToken(UUID.randomUUID().toString().replace("-", ""))));
            }
        });
    }
}
