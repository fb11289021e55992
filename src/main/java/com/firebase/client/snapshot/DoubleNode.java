/*
 * Leaf node holding a double beside its priority.
 */
package com.firebase.client.snapshot;

import com.firebase.client.utilities.Utilities;

public class DoubleNode extends LeafNode {
    private double value;

    /**
     * Unboxing a null Double throws NullPointerException.
     */
    public DoubleNode(Double value, NodePriority priority) {
        super(priority);
        this.value = value;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public String getHash() {
        String toHash = this.getPriorityHash();
        // LongNode uses the same tag and helper, so 3.0 here and 3L there with equal priorities
        // give the same hash.
        toHash += "number:";
        toHash += Utilities.doubleToHashString(value);
        return Utilities.sha1HexDigest(toHash);
    }

    @Override
    public DoubleNode updatePriority(NodePriority priority) {
        return new DoubleNode(this.value, priority);
    }
}
