/*
 * Leaf node holding a long beside its priority.
 */
package com.firebase.client.snapshot;

import com.firebase.client.utilities.Utilities;

public class LongNode extends LeafNode {
    private long value;

    /**
     * Unboxing a null Long throws NullPointerException.
     */
    public LongNode(Long value, NodePriority priority) {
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
        toHash += "number:";
        // The long is widened to double for the helper, giving the same input as DoubleNode, so 3L
        // and 3.0 hash alike under equal priorities.
        toHash += Utilities.doubleToHashString(value);
        return Utilities.sha1HexDigest(toHash);
    }

    @Override
    public LongNode updatePriority(NodePriority priority) {
        return new LongNode(this.value, priority);
    }
}
