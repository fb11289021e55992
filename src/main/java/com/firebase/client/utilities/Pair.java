/*
 * Two values of one type, fixed at construction and returned unchanged; either may be null.
 */
package com.firebase.client.utilities;

public class Pair<T> {

    private final T first;
    private final T second;

    public Pair(T first, T second) {
        this.first = first;
        this.second = second;
    }

    public T getFirst() {
        return first;
    }

    public T getSecond() {
        return second;
    }
}
