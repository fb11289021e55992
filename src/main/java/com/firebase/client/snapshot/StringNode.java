/*
 * Leaf node holding a string beside its priority; the hash input joins the priority hash, the tag
 * "string:" and the text.
 */
package com.firebase.client.snapshot;

import com.firebase.client.utilities.Utilities;

public class StringNode extends LeafNode {
    private String value;

    public StringNode(String value, NodePriority priority) {
        super(priority);
        this.value = value;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public String getHash() {
        return Utilities.sha1HexDigest(this.getPriorityHash() + "string:" + this.value);
    }

    @Override
    public StringNode updatePriority(NodePriority priority) {
        // Returns a new node with the same text; this one keeps its old priority.
        return new StringNode(this.value, priority);
    }
}
