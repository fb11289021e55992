/*
 * An immutable record of one event: its type, the snapshot, the predecessor's name and the
 * listener it goes to, which EventRaiser reads to deliver it.
 */
package com.firebase.client.core.view;

import com.firebase.client.DataSnapshot;
import com.firebase.client.core.Constants;
import com.firebase.client.core.ListenerContainer;

/**
 * One event for one listener.
 */
public class EventData {

    private final Constants.EventType eventType;
    private final DataSnapshot snapshot;
    /**
     * Null for the first child in order and for events without a predecessor, as the tests' VALUE
     * and first CHILD_ADDED events show.
     */
    private final String prevName;
    private final ListenerContainer listener;

    public EventData(Constants.EventType eventType, DataSnapshot snapshot, String prevName, ListenerContainer listener) {
        this.eventType = eventType;
        this.snapshot = snapshot;
        this.prevName = prevName;
        this.listener = listener;
    }

    public Constants.EventType getEventType() {
        return eventType;
    }

    public DataSnapshot getSnapshot() {
        return snapshot;
    }

    /**
     * @return The name of the child ordered before this one, or null
     */
    public String getPrevName() {
        return prevName;
    }

    public ListenerContainer getListener() {
        return listener;
    }
}
