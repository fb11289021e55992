/*
 * Children node that keeps, next to the inherited name-keyed map, a second immutable map keyed by
 * name and priority, so children can be walked in NameAndPriority order. Both maps must hold the
 * same children: from builds the second map from an existing node, updateImmediateChild edits both
 * in step, and updatePriority shares both unchanged. Iteration, visitor traversal, first and last
 * names and predecessor lookup read the sorted map and strip the priority off each key before
 * handing names out.
 */
package com.firebase.client.snapshot;

import com.firebase.client.collection.ImmutableSortedMap;
import com.firebase.client.collection.LLRBNode;
import com.firebase.client.utilities.tuple.NameAndPriority;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;

public class SortedChildrenNode extends ChildrenNode {

    /**
     * Delegates to NameAndPriority.compareTo; it orders the sorted map built by from.
     */
    public static Comparator<NameAndPriority> defaultComparator = new Comparator<NameAndPriority>() {
        @Override
        public int compare(NameAndPriority o1, NameAndPriority o2) {
            return o1.compareTo(o2);
        }
    };

    public static SortedChildrenNode from(ChildrenNode node) {
        Iterator<Map.Entry<ChildName, Node>> iter = node.getIterator();

        // Starts empty and grows by one insert per child; each insert returns a new map, hence the
        // reassignment.
        ImmutableSortedMap<NameAndPriority, Node> sortedChildren = new ImmutableSortedMap<NameAndPriority, Node>(SortedChildrenNode.defaultComparator);
        while (iter.hasNext()) {
            Map.Entry<ChildName, Node> entry = iter.next();
            Node child = entry.getValue();
            NameAndPriority k = new NameAndPriority(entry.getKey(), child.getPriority());
            sortedChildren = sortedChildren.insert(k, child);
        }
        // The name-keyed map is reused as is; only the sorted map is new.
        return new SortedChildrenNode(node.priority, node.children, sortedChildren);
    }

    private ImmutableSortedMap<NameAndPriority, Node> sortedChildren;

    /**
     * Callers must pass two maps that describe the same children, since lookups by name and
     * ordered walks use different ones.
     */
    public SortedChildrenNode(NodePriority priority, ImmutableSortedMap<ChildName, Node> children, ImmutableSortedMap<NameAndPriority, Node> sortedChildren) {
        super(priority, children);
        this.sortedChildren = sortedChildren;
    }

    @Override
    public SortedChildrenNode updatePriority(NodePriority priority) {
        return new SortedChildrenNode(priority, this.children, this.sortedChildren);
    }

    @Override
    public Node updateImmediateChild(ChildName name, Node node) {
        Node oldChild = this.getImmediateChild(name);
        // The sorted key includes priority, so the old entry can only be found with the old
        // child's priority; using the new one would leave a stale entry behind.
        ImmutableSortedMap<ChildName, Node> newChildren = this.children.remove(name);
        NameAndPriority k = new NameAndPriority(name, oldChild.getPriority());
        ImmutableSortedMap<NameAndPriority, Node> newSortedChildren = this.sortedChildren.remove(k);
        // For an empty node the child stays removed from both maps, which is how deletion works.
        if (!node.isEmpty()) {
            newChildren = newChildren.insert(name, node);
            k = new NameAndPriority(name, node.getPriority());
            newSortedChildren = newSortedChildren.insert(k, node);
        }
        return new SortedChildrenNode(this.priority, newChildren, newSortedChildren);
    }

    @Override
    public ChildName getPredecessorChildName(ChildName childName, Node childNode) {
        // The lookup key is built from childNode's priority, so it should be the priority the
        // child is stored under.
        NameAndPriority key = new NameAndPriority(childName, childNode.getPriority());
        NameAndPriority predecessor = this.sortedChildren.getPredecessorKey(key);
        return (predecessor == null) ? null : predecessor.getName();
    }

    @Override
    public Iterator<Map.Entry<ChildName, Node>> getIterator() {
        final Iterator<Map.Entry<NameAndPriority, Node>> iter = this.sortedChildren.getIterator();
        return new Iterator<Map.Entry<ChildName, Node>>() {
            @Override
            public boolean hasNext() {
                return iter.hasNext();
            }

            @Override
            public Map.Entry<ChildName, Node> next() {
                // Each entry is wrapped as it is reached; its key drops the priority and setValue
                // throws, keeping the map unchanged.
                final Map.Entry<NameAndPriority, Node> wrapped = iter.next();
                return new Map.Entry<ChildName, Node>() {
                    @Override
                    public ChildName getKey() {
                        return wrapped.getKey().getName();
                    }

                    @Override
                    public Node getValue() {
                        return wrapped.getValue();
                    }

                    @Override
                    public Node setValue(Node value) {
                        throw new UnsupportedOperationException("setValue called on immutable collection");
                    }
                };
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("remove called on immutable collection");
            }
        };
    }

    @Override
    public void forEachChild(final ChildVisitor visitor) {
        LLRBNode.NodeVisitor<NameAndPriority,Node> wrapper = new LLRBNode.NodeVisitor<NameAndPriority, Node>() {
            @Override
            public void visitEntry(NameAndPriority key, Node value) {
                visitor.visitEntry(key.getName(), value);
            }
        };
        // Visits children in sorted order, passing only the name to the visitor.
        this.sortedChildren.inOrderTraversal(wrapper);
    }

    @Override
    public void forEachChild(final ShortCircuitingChildVisitor visitor, boolean reverse) {
        LLRBNode.ShortCircuitingNodeVisitor<NameAndPriority, Node> wrapper = new LLRBNode.ShortCircuitingNodeVisitor<NameAndPriority, Node>() {
            @Override
            public boolean shouldContinue(NameAndPriority key, Node value) {
                return visitor.shouldContinue(key.getName(), value);
            }
        };
        // The visitor's answer is forwarded to the traversal; reverse selects the descending walk.
        if (reverse)
            this.sortedChildren.shortCircuitingReverseOrderTraversal(wrapper);
        else
            this.sortedChildren.shortCircuitingInOrderTraversal(wrapper);

    }

    @Override
    public ChildName getFirstChildName() {
        NameAndPriority minKey = this.sortedChildren.getMinKey();
        // Null is passed on when getMinKey yields none.
        if (minKey != null)
            return minKey.getName();
        else
            return null;
    }

    @Override
    public ChildName getLastChildName() {
        NameAndPriority maxKey = this.sortedChildren.getMaxKey();
        if (maxKey != null)
            return maxKey.getName();
        else
            return null;
    }
}
