/*
 * Priority decides first, so (b, 1) sorts before (a, 2); only equal priorities fall back to name
 * order.
 */
package com.firebase.client.snapshot;

public class NodeUtilities {

    /**
     * Priority first, then name.
     */
    public static int nameAndPriorityCompare(ChildName aName, NodePriority aPriority, ChildName bName, NodePriority bPriority) {
        int cmp = aPriority.compareTo(bPriority);
        return (cmp != 0) ? cmp : aName.compareTo(bName);
    }
}
