// Stand-in for Braze's BrazeUser: attribute calls are logged and nothing is kept.
package com.braze;

import android.util.Log;

import com.braze.enums.Gender;
import com.braze.enums.Month;

import java.util.Arrays;

public class BrazeUser {
    BrazeUser() {
    }

    private boolean log(String what, Object value) {
        Log.d(Braze.TAG, "user " + what + " " + value);
        // Every setter reports success here; Braze's setters return false for values they reject,
        // such as a malformed email address.
        return true;
    }

    public boolean setFirstName(String value) {
        return log("firstName", value);
    }

    public boolean setLastName(String value) {
        return log("lastName", value);
    }

    public boolean setEmail(String value) {
        return log("email", value);
    }

    public boolean setGender(Gender value) {
        return log("gender", value);
    }

    public boolean setHomeCity(String value) {
        return log("homeCity", value);
    }

    public boolean setCountry(String value) {
        return log("country", value);
    }

    public boolean setLanguage(String value) {
        return log("language", value);
    }

    public boolean setDateOfBirth(int year, Month month, int day) {
        return log("dateOfBirth", year + " " + month + " " + day);
    }

    public boolean setPhoneNumber(String value) {
        return log("phoneNumber", value);
    }

    public boolean setCustomUserAttribute(String key, int value) {
        return log(key, value);
    }

    public boolean setCustomUserAttribute(String key, String value) {
        return log(key, value);
    }

    public boolean setCustomUserAttribute(String key, boolean value) {
        return log(key, value);
    }

    public boolean setCustomAttributeArray(String key, String[] values) {
        return log(key, Arrays.toString(values));
    }

    public boolean unsetCustomUserAttribute(String key) {
        return log("unset", key);
    }
}
