// Stand-in for Play services' SmsRetrieverClient: starting the retriever always succeeds.
package com.google.android.gms.auth.api.phone;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SmsRetrieverClient {
    SmsRetrieverClient() {
    }

    public Task<Void> startSmsRetriever() {
        Log.d("SmsRetriever", "started; waiting for " + SmsRetriever.SMS_RETRIEVED_ACTION);
        // Sends no SMS_RETRIEVED broadcast, unlike Play services.
        return Tasks.forResult(null);
    }
}
