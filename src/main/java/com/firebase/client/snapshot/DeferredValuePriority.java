/*
 * Kind 3 sorts after every other priority; its map value is not Comparable, so two deferred
 * priorities always tie.
 */
package com.firebase.client.snapshot;

import java.util.Map;

/**
 * A priority the server fills in, given as a server-value map such as {".sv": "timestamp"}.
 */
public class DeferredValuePriority extends NodePriority {

    public DeferredValuePriority(Map<?, ?> value) {
        super(3, value, "priority:deferredValue:" + value + ":");
    }
}
