/*
 * Turns a raw Java value into a NodePriority: null, strings, numbers and server-value maps are
 * accepted, and anything else is rejected with a FirebaseException.
 */
package com.firebase.client.snapshot;

import com.firebase.client.FirebaseException;

import java.util.Map;

public class PriorityUtilities {
    public static NodePriority NullPriority() {
        return NullPriority.getInstance();
    }

    public static NodePriority parsePriority(Object object) {
        if (object == null) {
            return NullPriority();
        } else if (object instanceof String) {
            return new StringPriority((String) object);
        } else if (object instanceof Double) {
            return new DoublePriority((Double)object);
        } else if (object instanceof Integer) {
            // Integer and Long are converted to double, so 5 and 5.0 yield the same kind of
            // priority.
            return new DoublePriority(((Integer)object).doubleValue());
        } else if (object instanceof Long) {
            return new DoublePriority(((Long)object).doubleValue());
        } else if (object instanceof Map && ((Map<?, ?>) object).containsKey(".sv")) {
            return new DeferredValuePriority((Map) object);
        } else {
            throw new FirebaseException("Invalid Firebase priority (must be a string, double, ServerValue, or null)");
        }
    }
}
