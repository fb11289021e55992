/*
 * Holds one event produced for a view: its event type, the node it carries, and, for child events,
 * the child's name and the name of the child before it. The three constructors differ only in how
 * many of these they fill, and names left unset stay null. Both names can be replaced afterwards
 * through the setters.
 */
package com.firebase.client.core.view;

import com.firebase.client.core.Constants;
import com.firebase.client.snapshot.ChildName;
import com.firebase.client.snapshot.Node;

public class Change {

    private ChildName childName = null;
    private Constants.EventType eventType;
    private Node snapshotNode;
    private ChildName prevName;

    public Change(Constants.EventType eventType, Node snapshotNode) {
        this.eventType = eventType;
        this.snapshotNode = snapshotNode;
    }

    /**
     * The predecessor name is left null here and can be filled in later with setPrevName.
     */
    public Change(Constants.EventType eventType, Node snapshotNode, ChildName childName) {
        this.eventType = eventType;
        this.snapshotNode = snapshotNode;
        this.childName = childName;
        this.prevName = null;
    }

    public Change(Constants.EventType eventType, Node snapshotNode, ChildName childName, ChildName prevName) {
        this.eventType = eventType;
        this.snapshotNode = snapshotNode;
        this.childName = childName;
        this.prevName = prevName;
    }

    public ChildName getChildName() {
        return childName;
    }

    public void setChildName(ChildName key) {
        this.childName = key;
    }

    public Constants.EventType getEventType() {
        return eventType;
    }

    public Node getSnapshotNode() {
        return snapshotNode;
    }

    public ChildName getPrevName() {
        return prevName;
    }
    public void setPrevName(ChildName prevName){
        this.prevName = prevName;
    }

    @Override
    public String toString() {
        // Only the type and child name are printed; the node and predecessor are left out.
        return "Change: " + eventType + " " + childName;
    }
}
