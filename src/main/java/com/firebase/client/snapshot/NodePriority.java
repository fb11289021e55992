/*
 * Each subclass fixes a kind number (null 0, number 1, string 2, deferred 3), a value and a hash
 * text; compareTo orders by kind first and then by value.
 */
package com.firebase.client.snapshot;

import com.firebase.client.utilities.Utilities;

/**
 * A node's priority. All kinds share one order: the null priority first, then numbers by value,
 * then strings, then deferred (server) values.
 */
public abstract class NodePriority implements Comparable<NodePriority> {

    private final int kindOrder;
    private final Object value;
    private final String hashText;

    protected NodePriority(int kindOrder, Object value, String hashText) {
        this.kindOrder = kindOrder;
        this.value = value;
        this.hashText = hashText;
    }

    /**
     * @return The plain value, as the export format writes it; null for the null priority
     */
    public Object getValue() {
        return value;
    }

    /**
     * @return A tagged text of the priority for node hashes; empty for the null priority
     */
    public String getHashText() {
        return hashText;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int compareTo(NodePriority other) {
        int cmp = Utilities.compareInts(this.kindOrder, other.kindOrder);
        // Numbers and strings compare by value within their kind; null and deferred values tie.
        if (cmp == 0 && this.value instanceof Comparable) {
            // E.g. DoublePriority(2) against DoublePriority(2.5) compares the Doubles and gives a
            // negative result, while DoublePriority(2) against StringPriority("x") is settled by
            // kind, 1 before 2. Values of one kind share a class, so the cast comparison matches
            // like with like.
            return ((Comparable<Object>) this.value).compareTo(other.value);
        }
        return cmp;
    }
}
