package com.firebase.client.snapshot;

import com.firebase.client.core.Path;

/**
 * Update methods return a new node. The implementations shown never modify the receiver.
 */
public interface Node {
    public boolean isLeafNode();

    public NodePriority getPriority();

    public Node getChild(Path path);

    /**
     * SortedChildrenNode reads the result's priority without a null check, so an absent child must
     * still yield a node, not null.
     */
    public Node getImmediateChild(ChildName name);

    /**
     * Replaces a child node of this node and returns a new node, or removes it if newChild is empty.
     * @param name ChildName of the node
     * @param newChild The child node to insert
     * @return A node instance reflecting the insertion or removal
     */
    public Node updateImmediateChild(ChildName name, Node newChild);

    /**
     * Updates the child node at the given Path and returns a new node, or removes it if newChild is empty.
     * @param path The Path to the child
     * @param newChildNode The child node to insert
     * @return A node instance reflecting the insertion or removal
     */
    public Node updateChild(Path path, Node newChildNode);

    /**
     * The leaf implementations return a new node with the same value and leave this one unchanged.
     */
    public Node updatePriority(NodePriority priority);

    public boolean isEmpty();

    /**
     * @return The number of children of this node
     */
    public int getChildCount();

    public Object getValue();

    /**
     * @param useExportFormat Whether or not to include metadata such as the priority in the result
     * @return Converts the underlying node to plain Java types
     */
    public Object getValue(boolean useExportFormat);

    /**
     * @param childName The name of the child to get a predecessor of
     * @param childNode The node of the child to get a predecessor of
     * @return  The name of the direct predecessor if any, otherwise {@code null} (i.e. means child is the first one)
     */
    public ChildName getPredecessorChildName(ChildName childName, Node childNode);

    /**
     * Leaf implementations prefix getPriorityHash, so the priority is part of the hash.
     */
    public String getHash();
}
