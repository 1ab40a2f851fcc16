// Stand-in for Braze's IEventSubscriber: receives Braze events.
package com.braze.events;

public interface IEventSubscriber<T> {
    void trigger(T event);
}
