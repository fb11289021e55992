/*
 * Each insert or remove copies every entry into a new TreeMap, changes the copy and wraps it, so a
 * change costs time linear in the size and leaves the old map as it was. Reads and traversals go
 * straight to the backing map in comparator order.
 */
package com.firebase.client.collection;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * A sorted map that is never changed: insert and remove return a new map. Each change copies
 * the entries into a new TreeMap.
 */
public class ImmutableSortedMap<K, V> {

    private final NavigableMap<K, V> map;

    /**
     * @param comparator The key order; null orders keys by their natural order
     */
    public ImmutableSortedMap(Comparator<? super K> comparator) {
        this.map = new TreeMap<K, V>(comparator);
    }

    /**
     * Takes ownership of the given map; callers pass only a fresh copy that nothing else holds,
     * which is what keeps every instance unchanged.
     */
    private ImmutableSortedMap(NavigableMap<K, V> map) {
        this.map = map;
    }

    public ImmutableSortedMap<K, V> insert(K key, V value) {
        // The declared type is a SortedMap, so this copy constructor keeps this map's comparator
        // and the new map sorts the same way.
        TreeMap<K, V> newMap = new TreeMap<K, V>(this.map);
        newMap.put(key, value);
        return new ImmutableSortedMap<K, V>(newMap);
    }

    public ImmutableSortedMap<K, V> remove(K key) {
        TreeMap<K, V> newMap = new TreeMap<K, V>(this.map);
        newMap.remove(key);
        return new ImmutableSortedMap<K, V>(newMap);
    }

    /**
     * @return The value, or null when the key is absent
     */
    public V get(K key) {
        return this.map.get(key);
    }

    public boolean isEmpty() {
        return this.map.isEmpty();
    }

    public int size() {
        return this.map.size();
    }

    /**
     * @return The key before the given one, or null when it is the first
     */
    public K getPredecessorKey(K key) {
        // lowerKey finds the greatest key strictly below the given one, and that key need not be
        // present: with keys "a" and "c", the predecessor of "b" is "a" and of "a" is null.
        return this.map.lowerKey(key);
    }

    public K getMinKey() {
        // firstKey throws on an empty map, hence the guard that returns null instead.
        return this.map.isEmpty() ? null : this.map.firstKey();
    }

    public K getMaxKey() {
        return this.map.isEmpty() ? null : this.map.lastKey();
    }

    /**
     * In key order; the entries are read-only and remove throws.
     */
    public Iterator<Map.Entry<K, V>> getIterator() {
        return Collections.unmodifiableMap(this.map).entrySet().iterator();
    }

    public void inOrderTraversal(LLRBNode.NodeVisitor<K, V> visitor) {
        for (Map.Entry<K, V> entry : this.map.entrySet()) {
            visitor.visitEntry(entry.getKey(), entry.getValue());
        }
    }

    public void shortCircuitingInOrderTraversal(LLRBNode.ShortCircuitingNodeVisitor<K, V> visitor) {
        shortCircuitingTraversal(this.map, visitor);
    }

    public void shortCircuitingReverseOrderTraversal(LLRBNode.ShortCircuitingNodeVisitor<K, V> visitor) {
        shortCircuitingTraversal(this.map.descendingMap(), visitor);
    }

    private static <K, V> void shortCircuitingTraversal(Map<K, V> map, LLRBNode.ShortCircuitingNodeVisitor<K, V> visitor) {
        for (Map.Entry<K, V> entry : map.entrySet()) {
            // Stops at the first entry the visitor rejects; entries after it are not visited.
            if (!visitor.shouldContinue(entry.getKey(), entry.getValue())) {
                return;
            }
        }
    }
}
