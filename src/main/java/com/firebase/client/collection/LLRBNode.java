/*
 * Declares the two visitor shapes that ImmutableSortedMap's traversals call once per entry in key
 * order; the short-circuiting one can end a traversal early.
 */
package com.firebase.client.collection;

/**
 * Holds the visitor types that ImmutableSortedMap's traversals take.
 */
public class LLRBNode {

    public interface NodeVisitor<K, V> {
        public void visitEntry(K key, V value);
    }

    public interface ShortCircuitingNodeVisitor<K, V> {
        /**
         * @return False to stop the traversal
         */
        public boolean shouldContinue(K key, V value);
    }
}
