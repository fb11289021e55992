/*
 * A mutable tree with an optional value at each node, keyed by path pieces; a null value means no
 * value.
 */
package com.firebase.client.core.utilities;

import com.firebase.client.core.Path;

import java.util.HashMap;
import java.util.Map;

/**
 * A tree of optional values, one per path.
 */
public class Tree<T> {

    private T value;
    private final Map<String, Tree<T>> children = new HashMap<String, Tree<T>>();

    /**
     * @return The tree at the path below this one, made empty where it is missing
     */
    public Tree<T> subTree(Path path) {
        // Walks one piece at a time and creates every missing node on the way, so even a lookup
        // grows the tree: subTree("a/b") on a fresh tree adds "a" and "a/b", both without values.
        Tree<T> tree = this;
        for (; !path.isEmpty(); path = path.popFront()) {
            Tree<T> child = tree.children.get(path.getFront());
            if (child == null) {
                child = new Tree<T>();
                tree.children.put(path.getFront(), child);
            }
            tree = child;
        }
        return tree;
    }

    public void setValue(T value) {
        this.value = value;
    }

    /**
     * @return True when neither this node nor any node below it holds a value
     */
    public boolean isEmpty() {
        // Recurses through all descendants, so nodes created by subTree alone still count as
        // empty.
        if (value != null) {
            return false;
        }
        for (Tree<T> child : children.values()) {
            if (!child.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
