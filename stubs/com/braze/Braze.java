// Stand-in for Braze's SDK entry point: calls are logged and nothing is sent or kept; session subscribers hear
// sessions opened and closed by BrazeActivityLifecycleCallbackListener.
package com.braze;

import android.content.Context;
import android.util.Log;

import com.braze.configuration.BrazeConfig;
import com.braze.events.IEventSubscriber;
import com.braze.events.SessionStateChangedEvent;
import com.braze.models.outgoing.BrazeProperties;

import java.util.ArrayList;
import java.util.List;

public class Braze {
    static final String TAG = "Braze";
    private static Braze instance;

    private final List<IEventSubscriber<SessionStateChangedEvent>> sessionSubscribers = new ArrayList<>();
    private final BrazeUser currentUser = new BrazeUser();
    private int startedActivities;

    public static synchronized Braze getInstance(Context context) {
        if (instance == null) {
            instance = new Braze();
        }
        return instance;
    }

    public static boolean configure(Context context, BrazeConfig config) {
        Log.d(TAG, "configure " + config);
        return true;
    }

    public void subscribeToSessionUpdates(IEventSubscriber<SessionStateChangedEvent> subscriber) {
        sessionSubscribers.add(subscriber);
    }

    void changeSession(boolean start) {
        startedActivities += start ? 1 : -1;
        // The session ends as soon as the count of started activities falls to zero, unlike Braze,
        // which ends a session only after a timeout of inactivity.
        if (start ? startedActivities == 1 : startedActivities == 0) {
            SessionStateChangedEvent event = new SessionStateChangedEvent(start
                    ? SessionStateChangedEvent.ChangeType.SESSION_STARTED : SessionStateChangedEvent.ChangeType.SESSION_ENDED);
            Log.d(TAG, "session " + event.getEventType());
            for (IEventSubscriber<SessionStateChangedEvent> subscriber : sessionSubscribers) {
                subscriber.trigger(event);
            }
        }
    }

    public void setRegisteredPushToken(String token) {
        Log.d(TAG, "setRegisteredPushToken " + token);
    }

    public void setGoogleAdvertisingId(String id, boolean limitAdTrackingEnabled) {
        Log.d(TAG, "setGoogleAdvertisingId " + id + " " + limitAdTrackingEnabled);
    }

    public void changeUser(String userId) {
        Log.d(TAG, "changeUser " + userId);
    }

    public BrazeUser getCurrentUser() {
        return currentUser;
    }

    public void logCustomEvent(String name) {
        Log.d(TAG, "logCustomEvent " + name);
    }

    public void logCustomEvent(String name, BrazeProperties properties) {
        Log.d(TAG, "logCustomEvent " + name + " " + properties);
    }
}
