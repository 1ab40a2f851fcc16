package io.selvedex.sdk.container;

import android.content.SharedPreferences;

/**
 * The SDK's stored settings (keys in DataKeys), kept in SharedPreferences.
 * A value stored under a key with another type throws ClassCastException.
 */
public final class DataRegistry {
    private final SharedPreferences preferences;

    public DataRegistry(final SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public long getLong(final String key, final long defaultValue) {
        // defaultValue is returned only when the key is absent.
        return preferences.getLong(key, defaultValue);
    }

    public String getString(final String key, final String defaultValue) {
        // defaultValue may be null and is returned as it is when the key is absent.
        return preferences.getString(key, defaultValue);
    }
}
