/*
 * Delivers events synchronously in list order, each to the listener stored in the event, and
 * cancellation to every given listener in order.
 */
package com.firebase.client.core.view;

import com.firebase.client.FirebaseError;
import com.firebase.client.core.Context;
import com.firebase.client.core.ListenerContainer;

import java.util.List;

/**
 * Hands events to their listeners, in list order, on the calling thread.
 */
public class EventRaiser {

    public EventRaiser(Context ctx) {
    }

    public void raiseEvents(List<EventData> events) {
        for (int i = 0; i < events.size(); i++) {
            EventData event = events.get(i);
            // An exception thrown by a listener leaves the loop, so the remaining events in the
            // list are not delivered.
            event.getListener().fireEvent(event);
        }
    }

    public void raiseCancelEvents(List<ListenerContainer> listeners, FirebaseError error) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).fireCancelEvent(error);
        }
    }
}
