// Stand-in for Play services' CredentialsApi: the hint picker intent (its activity answers with a Credential).
package com.google.android.gms.auth.api.credentials;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class CredentialsApi {
    public static final String ACTION_HINT_PICKER = "com.google.android.gms.auth.api.credentials.HINT_PICKER";

    /** Whoever answers the intent puts the picked Credential under Credential.EXTRA_KEY. */
    public PendingIntent getHintPickerIntent(GoogleApiClient client, HintRequest request) {
        Intent intent = new Intent(ACTION_HINT_PICKER)
                .putExtra("phoneNumberIdentifierSupported", request.phoneNumberIdentifierSupported);
        return PendingIntent.getActivity(client.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
