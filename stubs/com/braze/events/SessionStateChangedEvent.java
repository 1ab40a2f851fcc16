// Stand-in for Braze's SessionStateChangedEvent: a session started or ended.
package com.braze.events;

public class SessionStateChangedEvent {
    public enum ChangeType { SESSION_STARTED, SESSION_ENDED }

    private final ChangeType eventType;

    public SessionStateChangedEvent(ChangeType eventType) {
        this.eventType = eventType;
    }

    public ChangeType getEventType() {
        return eventType;
    }
}
