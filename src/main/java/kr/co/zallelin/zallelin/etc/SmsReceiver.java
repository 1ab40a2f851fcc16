/*
 * Turns SMS Retriever broadcasts and an optional main-thread timer into at most one callback per
 * receiver instance. The finished flag is shared by the broadcast path and the timer runnable, and
 * whichever sets it first wins. A SUCCESS broadcast cancels the timer and passes the message to
 * onSuccessMessage. A retriever TIMEOUT or the timer firing calls onTimeoutMessage. The flag is
 * never reset, so another wait needs a new instance, and subclasses supply the behaviour by
 * overriding the two empty hooks.
 */
package kr.co.zallelin.zallelin.etc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives SmsRetriever.SMS_RETRIEVED_ACTION. Reports either the message or a timeout, once: the
 * retriever's own TIMEOUT status or the timer started with startTimeout, whichever comes first.
 */
public class SmsReceiver extends BroadcastReceiver {

    /**
     * The main looper puts the timer on the main thread, where receivers registered without a
     * handler also get onReceive.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean finished = false;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finishWithTimeout();
        }
    };

    /**
     * @param time seconds to wait for the message
     */
    public void startTimeout(int time) {
        // Multiplying by 1000L keeps the delay in long arithmetic. A second call posts another
        // run, but removeCallbacks clears all of them once one outcome is reported.
        handler.postDelayed(timeout, time * 1000L);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Foreign actions and broadcasts without extras return without finishing, so the timer
        // keeps running.
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || intent.getExtras() == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        Status status = extras.getParcelable(SmsRetriever.EXTRA_STATUS);
        if (status == null) {
            return;
        }
        // Status codes other than SUCCESS and TIMEOUT are ignored and leave the wait open.
        switch (status.getStatusCode()) {
            case CommonStatusCodes.SUCCESS:
                // A message arriving after the timer already fired is dropped.
                if (finished) {
                    return;
                }
                finished = true;
                handler.removeCallbacks(timeout);
                onSuccessMessage(extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));
                break;
            case CommonStatusCodes.TIMEOUT:
                finishWithTimeout();
                break;
        }
    }

    private void finishWithTimeout() {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacks(timeout);
        onTimeoutMessage();
    }

    public void onSuccessMessage(String message) {
    }

    public void onTimeoutMessage() {
    }
}
