// Stand-in for Play services' SmsRetriever: the retriever client and the SMS_RETRIEVED broadcast's names.
package com.google.android.gms.auth.api.phone;

import android.content.Context;

/**
 * The SMS arrives as the SMS_RETRIEVED_ACTION broadcast: EXTRA_STATUS holds a
 * com.google.android.gms.common.api.Status (SUCCESS or TIMEOUT), EXTRA_SMS_MESSAGE the message text.
 */
public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }
}
