/*
 * The kinds of events handed to listeners; each listener's respondsTo filters by them.
 */
package com.firebase.client.core;

public class Constants {

    public enum EventType {
        VALUE,
        CHILD_ADDED,
        CHILD_REMOVED,
        CHILD_CHANGED,
        CHILD_MOVED
    }
}
