// Stand-in for Naver's OAuthLoginHandler: a Handler told the login's outcome by message (what 1: success).
package com.nhn.android.naverlogin;

import android.os.Handler;
import android.os.Message;

public abstract class OAuthLoginHandler extends Handler {
    public abstract void run(boolean success);

    @Override
    public void handleMessage(Message msg) {
        run(msg.what == 1);
    }
}
