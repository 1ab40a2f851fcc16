// Stand-in for Facebook's CallbackManager: logins here finish without a Facebook activity, so no result is theirs.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // Never claims a result; Facebook's own manager takes its login results.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
