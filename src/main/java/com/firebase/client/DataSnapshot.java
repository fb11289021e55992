/*
 * Pairs a reference with the node found at its location: value and child count come from the node,
 * the name from the reference's path, so the root's name is null.
 */
package com.firebase.client;

import com.firebase.client.snapshot.Node;

/**
 * The data at one location, as handed to listeners.
 */
public class DataSnapshot {

    private final Firebase ref;
    private final Node node;

    public DataSnapshot(Firebase ref, Node node) {
        this.ref = ref;
        this.node = node;
    }

    public Object getValue() {
        return node.getValue();
    }

    public boolean hasChildren() {
        return node.getChildCount() > 0;
    }

    public String getName() {
        return ref.getName();
    }
}
