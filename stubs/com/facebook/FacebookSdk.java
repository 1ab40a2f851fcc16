// Stand-in for Facebook's FacebookSdk: the request codes its activities answer on.
package com.facebook;

public final class FacebookSdk {
    private static final int CALLBACK_REQUEST_CODE_OFFSET = 0xface;

    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode >= CALLBACK_REQUEST_CODE_OFFSET && requestCode < CALLBACK_REQUEST_CODE_OFFSET + 100;
    }
}
