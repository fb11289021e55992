/*
 * Compares two snapshot trees at one path and reports the differences as child events through a
 * DiffListener. The static diff method finds both nodes at the path and builds a differ that holds
 * the listener and an optional mask. It then runs diffRecursive, which walks the sorted children
 * of each pair of nodes through diffChildrenRecursive and recurses into each child that was added,
 * removed, moved or changed, so each affected descendant path gets its own onDiff call. Afterwards
 * propagateDiffUpward reports the change to the ancestors of the path.
 */
package com.firebase.client.core.view;

import com.firebase.client.core.Constants;
import com.firebase.client.core.Path;
import com.firebase.client.core.utilities.Tree;
import com.firebase.client.snapshot.ChildName;
import com.firebase.client.snapshot.ChildrenNode;
import com.firebase.client.snapshot.EmptyNode;
import com.firebase.client.snapshot.Node;
import com.firebase.client.snapshot.NodeUtilities;
import com.firebase.client.utilities.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SnapshotDiffer {

    public static interface DiffListener {

        /**
         * Called once for each affected path, with the new node at that path. The changes list is
         * null when only that node's priority differs. It can be empty when no child events were
         * collected, such as for two differing leaf values or for a walk that stopped early
         * outside the mask.
         */
        public void onDiff(Path path, Node newNode, List<Change> changes);

    }

    public static void diff(Node oldRootNode, Node newRootNode, Path path, Tree diffMask, DiffListener callback) {

        Node oldNode = oldRootNode.getChild(path);
        Node newNode = newRootNode.getChild(path);

        SnapshotDiffer differ = new SnapshotDiffer(diffMask, callback);
        boolean changed = differ.diffRecursive(path, oldNode, newNode);

        // A priority difference counts as a move only when the node exists on both sides; a node
        // that appears or disappears is reported upward as added or removed instead.
        boolean didMove = !oldNode.isEmpty() && !newNode.isEmpty() && oldNode.getPriority().compareTo(newNode.getPriority()) != 0;

        // A pure priority change leaves changed false, but it still has to be propagated so that
        // the parent gets a CHILD_MOVED event.
        if (changed || didMove) {
            differ.propagateDiffUpward(path, oldRootNode, newRootNode, changed, didMove);
        }

    }

    private DiffListener callback;
    /**
     * A null mask means every path gets full event lists. Otherwise a path gets them only when its
     * subtree in the mask is non-empty, and the walk at any other path stops at its first
     * difference.
     */
    private Tree diffMask;

    private SnapshotDiffer(Tree diffMask, DiffListener callback) {
        this.diffMask = diffMask;
        this.callback = callback;
    }

    /**
     * Diffs the old and new node for the specified path
     * @param path
     * @param oldNode
     * @param newNode
     * @return True if something did change
     */
    private boolean diffRecursive(Path path, Node oldNode, Node newNode) {
        boolean changed;

        ArrayList<Change> events = new ArrayList<Change>();

        // Equal nodes return before any walk. Two leaves compare only their values, so a leaf
        // whose priority alone changed falls through to the priority check below.
        if (oldNode.equals(newNode)) {
            changed = false;
        } else if (oldNode.isLeafNode() && newNode.isLeafNode()) {
            changed = !oldNode.getValue().equals(newNode.getValue());
        } else if (oldNode.isLeafNode()) {
            // A leaf has no children, so a switch between a leaf and a children node is diffed as
            // every child being added (or, in the next branch, removed) against an empty node. The
            // result counts as changed even when no child events come out of it.
            diffChildrenRecursive(path, ((ChildrenNode)EmptyNode.Empty()), (ChildrenNode)newNode, events);
            changed = true;
        } else if (newNode.isLeafNode()) {
            diffChildrenRecursive(path, (ChildrenNode)oldNode, (ChildrenNode)EmptyNode.Empty(), events);
            changed = true;
        } else {
            changed = diffChildrenRecursive(path, (ChildrenNode)oldNode, (ChildrenNode)newNode, events);
        }
        // The callback runs after the children are walked, so the onDiff calls for descendants
        // come before the call for this path.
        if (changed) {
            callback.onDiff(path, newNode, events);
        } else if (oldNode.getPriority().compareTo(newNode.getPriority()) != 0) {
            callback.onDiff(path, newNode, null);
        }
        return changed;
    }

    /**
     * Walks both child iterators together in compareChildren order and advances whichever side
     * sorts first. A key seen only on the old side is queued as removed, and one seen only on the
     * new side is queued as added. If that key later turns up on the other side, the two entries
     * are paired as a move and the earlier list slot is set to null instead of being deleted, so
     * the indices kept in the maps stay valid. Example: old a meets new b and sorts first, so a is
     * queued as removed at index 0; when new a arrives, removedChildMap gives 0, (old a, new a)
     * becomes a move, and slot 0 becomes null.
     */
    private boolean diffChildrenRecursive(Path path, ChildrenNode oldNode, ChildrenNode newNode, List<Change> events) {
        boolean changed = false;
        boolean noDiffMask = this.diffMask == null;
        // Where the mask does not reach, the loop condition ends the walk at the first difference,
        // with no events built.
        boolean shouldTrackDiffMask = noDiffMask || !this.diffMask.subTree(path).isEmpty();

        List<Map.Entry<ChildName, Node>> addedChildList = new ArrayList<Map.Entry<ChildName, Node>>();
        List<Map.Entry<ChildName, Node>> removedChildList = new ArrayList<Map.Entry<ChildName, Node>>();
        List<Pair<Map.Entry<ChildName, Node>>> movedChildList = new ArrayList<Pair<Map.Entry<ChildName, Node>>>();
        List<Map.Entry<ChildName, Node>> changedChildList = new ArrayList<Map.Entry<ChildName, Node>>();

        Map<ChildName, Integer> addedChildMap = new HashMap<ChildName, Integer>();
        Map<ChildName, Integer> removedChildMap = new HashMap<ChildName, Integer>();

        Iterator<Map.Entry<ChildName, Node>> oldIterator = oldNode.getIterator();
        Iterator<Map.Entry<ChildName, Node>> newIterator = newNode.getIterator();

        Map.Entry<ChildName, Node> oldChild = oldIterator.hasNext() ? oldIterator.next() : null;
        Map.Entry<ChildName, Node> newChild = newIterator.hasNext() ? newIterator.next() : null;

        // A do-while body runs at least once, so two nodes with no children still reach the
        // both-null branch and return false.
        do {
            // Events are built only after both iterators are used up, because an entry still
            // waiting as removed or added may yet turn into a move.
            if (oldChild == null && newChild == null) {
                // generate all events
                // 1) Removed (diff recursive to generate all children changed events with empty node)
                for (int i = 0; i < removedChildList.size(); i++) {
                    Map.Entry<ChildName, Node> removedChild = removedChildList.get(i);
                    // A null slot is an entry that has already been turned into a move.
                    if (removedChild != null) {
                        Path childPath = path.child(removedChild.getKey().asString());
                        // Diffing against the empty node fires onDiff for the removed child's
                        // descendants before its CHILD_REMOVED is recorded.
                        diffRecursive(childPath, removedChild.getValue(), EmptyNode.Empty());
                        events.add(new Change(Constants.EventType.CHILD_REMOVED, removedChild.getValue(), removedChild.getKey()));
                    }
                }
                // 2) Added
                for (int i = 0; i < addedChildList.size(); i++) {
                    Map.Entry<ChildName, Node> addedChild = addedChildList.get(i);
                    if (addedChild != null) {
                        Path childPath = path.child(addedChild.getKey().asString());
                        // The predecessor is looked up in the new node, so listeners can place the
                        // child in the new order.
                        ChildName prevChildName = newNode.getPredecessorChildName(addedChild.getKey(), addedChild.getValue());
                        diffRecursive(childPath, EmptyNode.Empty(), addedChild.getValue());
                        events.add(new Change(Constants.EventType.CHILD_ADDED, addedChild.getValue(), addedChild.getKey(), prevChildName));
                    }
                }
                // 3) Moved
                for (int i = 0; i < movedChildList.size(); i++) {
                    Pair<Map.Entry<ChildName, Node>> pair = movedChildList.get(i);
                    Map.Entry<ChildName, Node> fromChild = pair.getFirst();
                    Map.Entry<ChildName, Node> toChild = pair.getSecond();
                    Path childPath = path.child(toChild.getKey().asString());
                    ChildName prevChildName = newNode.getPredecessorChildName(toChild.getKey(), toChild.getValue());
                    events.add(new Change(Constants.EventType.CHILD_MOVED, toChild.getValue(), toChild.getKey(), prevChildName));
                    // A moved child is diffed only here, after its CHILD_MOVED event. If its
                    // content also differs, it is added to changedChildList, so step 4 adds a
                    // CHILD_CHANGED as well.
                    boolean childChanged = diffRecursive(childPath, fromChild.getValue(), toChild.getValue());
                    if (childChanged) {
                        changedChildList.add(toChild);
                    }
                }
                // 4) Changed
                for (int i = 0; i < changedChildList.size(); i++) {
                    Map.Entry<ChildName, Node> changedChild = changedChildList.get(i);
                    ChildName prevChildName = newNode.getPredecessorChildName(changedChild.getKey(), changedChild.getValue());
                    events.add(new Change(Constants.EventType.CHILD_CHANGED, changedChild.getValue(), changedChild.getKey(), prevChildName));
                }

                return changed;
            }
            int cmp = compareChildren(oldChild, newChild);
            if (cmp < 0) {
                // ChildRemoved (oldChild)
                assert oldChild != null;
                if (addedChildMap.containsKey(oldChild.getKey())) {
                    // nope, actually it's a move or priority change
                    int addedIndex = addedChildMap.get(oldChild.getKey());
                    movedChildList.add(new Pair<Map.Entry<ChildName, Node>>(oldChild, addedChildList.get(addedIndex)));
                    addedChildList.set(addedIndex, null);
                } else {
                    removedChildMap.put(oldChild.getKey(), removedChildList.size());
                    removedChildList.add(oldChild);
                }
                // Every removal or addition, even one that later becomes a move, marks the walk as
                // changed.
                changed = true;

                oldChild = oldIterator.hasNext() ? oldIterator.next() : null;
            } else if (cmp > 0) {
                // ChildAdded (newChild)
                assert newChild != null;
                if (removedChildMap.containsKey(newChild.getKey())) {
                    // nope, actually it's a move or priority change
                    int removedIndex = removedChildMap.get(newChild.getKey());
                    movedChildList.add(new Pair<Map.Entry<ChildName, Node>>(removedChildList.get(removedIndex), newChild));
                    removedChildList.set(removedIndex, null);
                } else {
                    addedChildMap.put(newChild.getKey(), addedChildList.size());
                    addedChildList.add(newChild);
                }
                changed = true;
                newChild = newIterator.hasNext() ? newIterator.next() : null;
            } else {
                // CHANGED(oldChild, newChild)
                assert newChild != null;
                Path childPath = path.child(newChild.getKey().asString());
                assert oldChild != null;
                // The same key met at the same step but with a different priority is still
                // reported as a move, and step 3 diffs it.
                boolean moved = oldChild.getValue().getPriority().compareTo(newChild.getValue().getPriority()) != 0;
                boolean childChanged = !moved && diffRecursive(childPath, oldChild.getValue(), newChild.getValue());
                if (childChanged) {
                    changedChildList.add(newChild);
                    changed = true;
                }
                if (moved) {
                    movedChildList.add(new Pair<Map.Entry<ChildName, Node>>(oldChild, newChild));
                    changed = true;
                }

                oldChild = oldIterator.hasNext() ? oldIterator.next() : null;
                newChild = newIterator.hasNext() ? newIterator.next() : null;
            }
        } while(shouldTrackDiffMask || !changed);

        // Stopped early: outside the diff mask, knowing that something changed is enough
        return true;
    }

    /**
     * Orders entries for the walk. A null side (an exhausted iterator) sorts after everything, so
     * the other side gets drained. Equal keys return 0 whatever their priorities, so they are
     * handled as one pair. Other keys use name-and-priority order. Both sides null is handled by
     * the caller and never reaches here.
     */
    private int compareChildren(Map.Entry<ChildName, Node> a, Map.Entry<ChildName, Node> b) {
        if (a == null) {
            return 1;
        } else if (b == null) {
            return -1;
        }
        if (a.getKey().equals(b.getKey())) {
            return 0;
        } else {
            return NodeUtilities.nameAndPriorityCompare(a.getKey(), a.getValue().getPriority(), b.getKey(), b.getValue().getPriority());
        }
    }

    /**
     * Climbs from path until getParent returns null. It reports one event for the child being
     * passed to each parent whose mask subtree is non-empty, or to every parent when there is no
     * mask. Example: a pure priority change at /a/b/c gives /a/b a CHILD_MOVED for c. The move
     * then becomes a change, so /a gets a CHILD_CHANGED for b, and so on upward.
     */
    private void propagateDiffUpward(Path path, Node oldRootNode, Node newRootNode, boolean changed, boolean didMove) {
        while (path.getParent() != null) {
            Node oldNode = oldRootNode.getChild(path);
            Node newNode = newRootNode.getChild(path);
            Path parentPath = path.getParent();

            if (this.diffMask == null || !this.diffMask.subTree(parentPath).isEmpty()) {
                Node newParentSnapshotNode = newRootNode.getChild(parentPath);
                ArrayList<Change> events = new ArrayList<Change>();

                ChildName nodeName = ChildName.fromString(path.getBack());
                // Added or removed wins over moved or changed, so when a whole branch is new, each
                // ancestor level reports CHILD_ADDED.
                if (oldNode.isEmpty()) {
                    // Added
                    ChildName prevName = newParentSnapshotNode.getPredecessorChildName(nodeName, newNode);
                    events.add(new Change(Constants.EventType.CHILD_ADDED, newNode, nodeName, prevName));
                } else if (newNode.isEmpty()) {
                    // Removed
                    events.add(new Change(Constants.EventType.CHILD_REMOVED, oldNode, nodeName));
                } else {
                    // Changed/Moved
                    ChildName prevName = newParentSnapshotNode.getPredecessorChildName(nodeName, newNode);
                    if (didMove) {
                        events.add(new Change(Constants.EventType.CHILD_MOVED, newNode, nodeName, prevName));
                    }
                    if (changed) {
                        events.add(new Change(Constants.EventType.CHILD_CHANGED, newNode, nodeName, prevName));
                    }
                }
                this.callback.onDiff(parentPath, newParentSnapshotNode, events);
            }

            // A move only reorders the child inside its direct parent; for every higher ancestor
            // it is just a change of content.
            if (didMove) {
                didMove = false;
                changed = true;
            }
            path = parentPath;
        }
    }
}
