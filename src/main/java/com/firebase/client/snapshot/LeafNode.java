/*
 * Base for single-value nodes with no children: reads below it give the empty node, and writing a
 * non-empty child below it makes a children node that keeps the priority but drops the leaf's
 * value. Subclasses supply getValue() and the hash.
 */
package com.firebase.client.snapshot;

import com.firebase.client.core.Path;

import java.util.HashMap;
import java.util.Map;

/**
 * A node that holds one value and no children.
 */
public abstract class LeafNode implements Node {

    protected final NodePriority priority;

    public LeafNode(NodePriority priority) {
        this.priority = priority;
    }

    @Override
    public boolean isLeafNode() {
        return true;
    }

    @Override
    public NodePriority getPriority() {
        return priority;
    }

    @Override
    public Node getChild(Path path) {
        // Any non-empty path misses, since a leaf has no children.
        return path.isEmpty() ? this : EmptyNode.Empty();
    }

    @Override
    public Node getImmediateChild(ChildName name) {
        return EmptyNode.Empty();
    }

    /**
     * A non-empty child turns the leaf into a children node that keeps the leaf's priority.
     */
    @Override
    public Node updateImmediateChild(ChildName name, Node newChild) {
        // Removing a child from a leaf changes nothing, so the leaf itself is returned.
        if (newChild.isEmpty()) {
            return this;
        }
        return EmptyNode.Empty().updatePriority(priority).updateImmediateChild(name, newChild);
    }

    @Override
    public Node updateChild(Path path, Node newChildNode) {
        if (path.isEmpty()) {
            return newChildNode;
        } else if (newChildNode.isEmpty()) {
            return this;
        }
        // For example, a leaf with priority 5 updated at "a/b" becomes a children node with
        // priority 5 holding "a" with "b" inside it; the leaf's value is gone.
        return EmptyNode.Empty().updatePriority(priority).updateChild(path, newChildNode);
    }

    @Override
    public boolean isEmpty() {
        // Never empty, even though it reports no children.
        return false;
    }

    @Override
    public int getChildCount() {
        return 0;
    }

    @Override
    public Object getValue(boolean useExportFormat) {
        // Exports as {".value": v, ".priority": p} only in export format with a priority value;
        // otherwise the plain value.
        if (!useExportFormat || priority.getValue() == null) {
            return getValue();
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put(".value", getValue());
        result.put(".priority", priority.getValue());
        return result;
    }

    @Override
    public ChildName getPredecessorChildName(ChildName childName, Node childNode) {
        return null;
    }

    protected String getPriorityHash() {
        return priority.getHashText();
    }
}
