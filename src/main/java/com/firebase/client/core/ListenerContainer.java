/*
 * Base for listeners: subclasses choose the event types they accept and handle events and
 * cancellation; createEvent turns one view change into an EventData addressed to this listener.
 */
package com.firebase.client.core;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.core.view.Change;
import com.firebase.client.core.view.EventData;
import com.firebase.client.snapshot.ChildName;

/**
 * A listener on a view. Callers subclass it to choose the event types they take and to handle
 * the events.
 */
public abstract class ListenerContainer {

    public abstract boolean respondsTo(Constants.EventType eventType);

    public abstract void fireEvent(EventData eventData);

    public abstract void fireCancelEvent(FirebaseError error);

    public EventData createEvent(Change change, Query query) {
        // The snapshot's reference is the query's path, or its child when the change names one.
        Path path = query.getPath();
        // A change naming a child gets a reference one level down, e.g. query "/scores" and child
        // "bob" give "/scores/bob"; otherwise the snapshot keeps the query's own path, as VALUE
        // events do.
        if (change.getChildName() != null) {
            path = path.child(change.getChildName().asString());
        }
        DataSnapshot snapshot = new DataSnapshot(new Firebase(query.getRepo(), path), change.getSnapshotNode());
        ChildName prevName = change.getPrevName();
        return new EventData(change.getEventType(), snapshot, prevName == null ? null : prevName.asString(), this);
    }
}
