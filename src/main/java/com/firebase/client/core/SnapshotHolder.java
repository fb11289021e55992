/*
 * Holds the root node and replaces it on each update; callers read the previous root first when
 * they need to diff old against new.
 */
package com.firebase.client.core;

import com.firebase.client.snapshot.EmptyNode;
import com.firebase.client.snapshot.Node;

/**
 * The caller's merged local data, starting empty.
 */
public class SnapshotHolder {

    private Node rootNode = EmptyNode.Empty();

    public Node getRootNode() {
        return rootNode;
    }

    public void update(Path path, Node node) {
        rootNode = rootNode.updateChild(path, node);
    }
}
