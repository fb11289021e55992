/*
 * One shared empty node: null priority, a name map in natural ChildName order and a second map in
 * the default priority-then-name order. Every call to Empty() returns that same instance.
 */
package com.firebase.client.snapshot;

import com.firebase.client.collection.ImmutableSortedMap;
import com.firebase.client.utilities.tuple.NameAndPriority;

/**
 * The node with no children and no priority. It is sorted, so every tree grown from it keeps its
 * children in priority-then-name order.
 */
public class EmptyNode extends SortedChildrenNode {

    private static final EmptyNode empty = new EmptyNode();

    private EmptyNode() {
        super(NullPriority.getInstance(), new ImmutableSortedMap<ChildName, Node>(null),
                new ImmutableSortedMap<NameAndPriority, Node>(SortedChildrenNode.defaultComparator));
    }

    public static Node Empty() {
        return empty;
    }
}
