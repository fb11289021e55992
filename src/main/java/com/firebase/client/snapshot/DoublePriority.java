/*
 * Kind 1, compared by numeric value; the hash text is built from the double's exact bits.
 */
package com.firebase.client.snapshot;

import com.firebase.client.utilities.Utilities;

public class DoublePriority extends NodePriority {

    public DoublePriority(double value) {
        super(1, value, "priority:number:" + Utilities.doubleToHashString(value) + ":");
    }
}
