/*
 * The single priority of kind 0, with no value, which sorts before every other priority.
 */
package com.firebase.client.snapshot;

public class NullPriority extends NodePriority {

    private static final NullPriority instance = new NullPriority();

    private NullPriority() {
        super(0, null, "");
    }

    public static NullPriority getInstance() {
        return instance;
    }
}
