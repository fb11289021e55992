/*
 * An immutable node with one priority whose children sit in a name-ordered ImmutableSortedMap.
 * Path reads and writes recurse one name at a time through getImmediateChild and
 * updateImmediateChild, so a write rebuilds each node from the changed child up to this one and
 * leaves the old nodes untouched. getValue and getHash walk the children to build a plain map or a
 * SHA-1 text.
 */
package com.firebase.client.snapshot;

import com.firebase.client.collection.ImmutableSortedMap;
import com.firebase.client.collection.LLRBNode;
import com.firebase.client.core.Path;
import com.firebase.client.utilities.Utilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A node with children, kept in name order. SortedChildrenNode keeps them in priority-then-name
 * order instead.
 */
public class ChildrenNode implements Node {

    /**
     * Adapts the generic entry visitor, so forEachChild callers implement only visitChild.
     */
    public static abstract class ChildVisitor implements LLRBNode.NodeVisitor<ChildName, Node> {

        @Override
        public void visitEntry(ChildName name, Node child) {
            visitChild(name, child);
        }

        public abstract void visitChild(ChildName name, Node child);
    }

    public static interface ShortCircuitingChildVisitor extends LLRBNode.ShortCircuitingNodeVisitor<ChildName, Node> {
    }

    protected final NodePriority priority;
    protected final ImmutableSortedMap<ChildName, Node> children;

    public ChildrenNode(NodePriority priority, ImmutableSortedMap<ChildName, Node> children) {
        this.priority = priority;
        this.children = children;
    }

    @Override
    public boolean isLeafNode() {
        return false;
    }

    @Override
    public NodePriority getPriority() {
        return priority;
    }

    @Override
    public Node getChild(Path path) {
        if (path.isEmpty()) {
            return this;
        }
        // A missing name yields EmptyNode.Empty(), and the rest of the path is looked up in it.
        return getImmediateChild(ChildName.fromString(path.getFront())).getChild(path.popFront());
    }

    @Override
    public Node getImmediateChild(ChildName name) {
        Node child = children.get(name);
        return (child == null) ? EmptyNode.Empty() : child;
    }

    @Override
    public Node updateImmediateChild(ChildName name, Node newChild) {
        // An empty child removes the name instead of being stored, so no stored child is empty;
        // the priority carries over unchanged.
        ImmutableSortedMap<ChildName, Node> newChildren = newChild.isEmpty() ? children.remove(name) : children.insert(name, newChild);
        return new ChildrenNode(priority, newChildren);
    }

    @Override
    public Node updateChild(Path path, Node newChildNode) {
        if (path.isEmpty()) {
            // An empty path replaces this whole node, its priority included.
            return newChildNode;
        }
        ChildName front = ChildName.fromString(path.getFront());
        // Rebuilds one level at a time: for "a/b", child "a" gets "b" set inside it and the result
        // goes back under "a", which is removed if it came out empty.
        return updateImmediateChild(front, getImmediateChild(front).updateChild(path.popFront(), newChildNode));
    }

    @Override
    public Node updatePriority(NodePriority priority) {
        return new ChildrenNode(priority, children);
    }

    @Override
    public boolean isEmpty() {
        // Only the children count, so a node that has a priority but no children is still empty.
        return children.isEmpty();
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    @Override
    public Object getValue() {
        return getValue(false);
    }

    /**
     * @return A map of child name to value, or null when there are no children
     */
    @Override
    public Object getValue(boolean useExportFormat) {
        if (isEmpty()) {
            return null;
        }
        // A HashMap, so the result does not keep the children's order.
        Map<String, Object> result = new HashMap<String, Object>();
        Iterator<Map.Entry<ChildName, Node>> iter = children.getIterator();
        while (iter.hasNext()) {
            Map.Entry<ChildName, Node> entry = iter.next();
            result.put(entry.getKey().asString(), entry.getValue().getValue(useExportFormat));
        }
        // The ".priority" entry appears only in the export format and only when the priority has a
        // value.
        if (useExportFormat && priority.getValue() != null) {
            result.put(".priority", priority.getValue());
        }
        return result;
    }

    @Override
    public ChildName getPredecessorChildName(ChildName childName, Node childNode) {
        // Uses name order and ignores childNode; the name need not be present, and the first name
        // gets null.
        return children.getPredecessorKey(childName);
    }

    /**
     * Built from the priority and the children in name order, so equal data hashes alike in
     * either kind of children node.
     */
    @Override
    public String getHash() {
        StringBuilder toHash = new StringBuilder(priority.getHashText());
        Iterator<Map.Entry<ChildName, Node>> iter = children.getIterator();
        while (iter.hasNext()) {
            Map.Entry<ChildName, Node> entry = iter.next();
            // Each child adds "child:", its name, ":", its own hash and ":", so the hash covers
            // the whole subtree.
            toHash.append("child:").append(entry.getKey().asString()).append(":").append(entry.getValue().getHash()).append(":");
        }
        return Utilities.sha1HexDigest(toHash.toString());
    }

    public Iterator<Map.Entry<ChildName, Node>> getIterator() {
        return children.getIterator();
    }

    public void forEachChild(ChildVisitor visitor) {
        children.inOrderTraversal(visitor);
    }

    public void forEachChild(ShortCircuitingChildVisitor visitor, boolean reverse) {
        // Reverse runs from the last name back to the first; either way the visitor can stop
        // early.
        if (reverse) {
            children.shortCircuitingReverseOrderTraversal(visitor);
        } else {
            children.shortCircuitingInOrderTraversal(visitor);
        }
    }

    public ChildName getFirstChildName() {
        // Null when there are no children.
        return children.getMinKey();
    }

    public ChildName getLastChildName() {
        return children.getMaxKey();
    }
}
