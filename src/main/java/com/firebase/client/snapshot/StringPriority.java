/*
 * Kind 2: after numbers and before deferred values; strings compare in String order.
 */
package com.firebase.client.snapshot;

public class StringPriority extends NodePriority {

    public StringPriority(String value) {
        super(2, value, "priority:string:" + value + ":");
    }
}
