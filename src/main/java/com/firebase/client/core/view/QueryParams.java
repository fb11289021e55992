/*
 * Mutable holder of a query's optional start bound, end bound and limit; each setter overwrites
 * only its own part. A bound counts as set only through its priority, a limit only once it has
 * been given.
 */
package com.firebase.client.core.view;

import com.firebase.client.snapshot.NodePriority;

/**
 * The bounds and limit of a query. A new one has no bound and no limit.
 */
public class QueryParams {

    private NodePriority startPriority;
    private String startName;
    private NodePriority endPriority;
    private String endName;
    /**
     * Boxed so that null can mean no limit; setLimit(0) still counts as a limit.
     */
    private Integer limit;

    /**
     * @param name The child name that also bounds the start among equal priorities, or null
     */
    public void setStart(NodePriority priority, String name) {
        // A null priority leaves hasStartSet false even when a name is given.
        this.startPriority = priority;
        this.startName = name;
    }

    public void setEnd(NodePriority priority, String name) {
        this.endPriority = priority;
        this.endName = name;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public boolean hasStartSet() {
        return startPriority != null;
    }

    public NodePriority getStartPriority() {
        return startPriority;
    }

    public String getStartName() {
        return startName;
    }

    public boolean hasEndSet() {
        return endPriority != null;
    }

    public NodePriority getEndPriority() {
        return endPriority;
    }

    public String getEndName() {
        return endName;
    }

    public boolean hasLimitSet() {
        return limit != null;
    }

    public int getLimit() {
        // Unboxing an absent limit throws NullPointerException, so check hasLimitSet first.
        return limit;
    }
}
