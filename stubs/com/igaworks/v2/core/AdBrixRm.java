// Stand-in for AdBrix (Dfinery) AdBrixRm: events are logged and nothing is sent; no attribution server answers here,
// so no deferred deep link ever arrives.
package com.igaworks.v2.core;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Every member only writes to Logcat under the tag AdBrixRm; AttrModel just gathers attributes, in
 * insertion order, for that log line.
 */
public class AdBrixRm {
    private static final String TAG = "AdBrixRm";

    public interface DeferredDeeplinkListener {
        void onReceiveDeferredDeeplink(String deepLink);
    }

    public static class AttrModel {
        private final Map<String, Object> attrs = new LinkedHashMap<>();

        public AttrModel setAttrs(String key, Object value) {
            attrs.put(key, value);
            return this;
        }

        @Override
        public String toString() {
            return attrs.toString();
        }
    }

    public static void setDeferredDeeplinkListener(DeferredDeeplinkListener listener) {
        Log.d(TAG, "setDeferredDeeplinkListener " + listener);
    }

    public static void deeplinkEvent(Activity activity) {
        Log.d(TAG, "deeplinkEvent " + activity.getIntent().getData());
    }

    public static void event(String eventName) {
        Log.d(TAG, "event " + eventName);
    }

    public static void event(String eventName, AttrModel attrs) {
        Log.d(TAG, "event " + eventName + " " + attrs);
    }
}
