/*
 * Key for maps ordered by priority then name, as in EmptyNode's second map; compareTo hands both
 * pairs to NodeUtilities.nameAndPriorityCompare. equals is not overridden, so only the ordering
 * treats two keys as equal.
 */
package com.firebase.client.utilities.tuple;

import com.firebase.client.snapshot.ChildName;
import com.firebase.client.snapshot.NodePriority;
import com.firebase.client.snapshot.NodeUtilities;

public class NameAndPriority implements Comparable<NameAndPriority> {

    private final ChildName name;
    private final NodePriority priority;

    public NameAndPriority(ChildName name, NodePriority priority) {
        this.name = name;
        this.priority = priority;
    }

    public ChildName getName() {
        return name;
    }

    @Override
    public int compareTo(NameAndPriority other) {
        return NodeUtilities.nameAndPriorityCompare(this.name, this.priority, other.name, other.priority);
    }
}
