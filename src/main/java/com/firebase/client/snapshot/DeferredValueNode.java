/*
 * Leaf node holding a map value beside its priority; the hash uses the map's string form, so two
 * maps hash alike only when those strings match.
 */
package com.firebase.client.snapshot;

import com.firebase.client.utilities.Utilities;

import java.util.Map;

public class DeferredValueNode extends LeafNode {
    private Map<Object, Object> value;

    public DeferredValueNode(Map<Object, Object> value, NodePriority priority) {
        super(priority);
        this.value = value;
    }

    @Override
    public Object getValue() {
        return this.value;
    }

    @Override
    public String getHash() {
        return Utilities.sha1HexDigest(this.getPriorityHash() + "deferredValue:" + this.value);
    }

    @Override
    public DeferredValueNode updatePriority(NodePriority priority) {
        // Keeps the same map instance; only the priority changes.
        return new DeferredValueNode(this.value, priority);
    }
}
