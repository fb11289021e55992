/*
 * Leaf node that stores one boolean beside its priority; updatePriority returns a new node rather
 * than changing this one.
 */
package com.firebase.client.snapshot;

import com.firebase.client.utilities.Utilities;

public class BooleanNode extends LeafNode {
    private boolean value;

    /**
     * Unboxing a null Boolean here throws NullPointerException.
     */
    public BooleanNode(Boolean value, NodePriority priority) {
        super(priority);
        this.value = value;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public String getHash() {
        return Utilities.sha1HexDigest(this.getPriorityHash() + "boolean:" + this.value);
    }

    @Override
    public BooleanNode updatePriority(NodePriority priority) {
        return new BooleanNode(this.value, priority);
    }
}
