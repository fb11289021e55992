/*
 * Tests that SnapshotDiffer.diff reports, through its listener, a change list for the diffed path
 * and for the paths above and below it, and that a mask tree limits which paths get full lists.
 * The private diff helper writes each callback into the shared reported map as text from describe,
 * and at reads it back by path. Each test builds old and new roots with set and num, runs one
 * diff, then compares texts. Tests that diff again clear the map first, since the listener fails
 * on any path reported twice.
 */
package com.firebase.client.core.view;

import com.firebase.client.core.Path;
import com.firebase.client.core.utilities.Tree;
import com.firebase.client.snapshot.DoublePriority;
import com.firebase.client.snapshot.EmptyNode;
import com.firebase.client.snapshot.LongNode;
import com.firebase.client.snapshot.Node;

import org.junit.Test;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class SnapshotDifferTest {

    /**
     * Each path's reported changes as "TYPE name after prev" texts, or "null" for no list.
     */
    private final Map<Path, String> reported = new HashMap<Path, String>();

    /**
     * Joins the changes with ", ", each as event type and child name, plus "after prev" when a
     * previous name is given; a null list gives "null" and an empty list gives "", so the two stay
     * apart in asserts.
     */
    static String describe(List<Change> changes) {
        if (changes == null) {
            return "null";
        }
        StringBuilder text = new StringBuilder();
        for (Change change : changes) {
            text.append(text.length() == 0 ? "" : ", ").append(change.getEventType()).append(" ").append(change.getChildName().asString());
            if (change.getPrevName() != null) {
                text.append(" after ").append(change.getPrevName().asString());
            }
        }
        return text.toString();
    }

    static Node num(long value, double priority) {
        return new LongNode(value, new DoublePriority(priority));
    }

    /**
     * The tests reuse the old root after calling this, so they rely on updateChild leaving the
     * given root unchanged.
     */
    static Node set(Node root, String path, Node node) {
        return root.updateChild(new Path(path), node);
    }

    private void diff(Node oldRoot, Node newRoot, String path, Tree<Boolean> mask) {
        SnapshotDiffer.diff(oldRoot, newRoot, new Path(path), mask, new SnapshotDiffer.DiffListener() {
            @Override
            public void onDiff(Path path, Node newNode, List<Change> changes) {
                // Each path must get exactly one callback per diff, which is why the map is
                // cleared between runs.
                assertFalse("reported twice", reported.containsKey(path));
                reported.put(path, describe(changes));
            }
        });
    }

    private String at(String path) {
        return reported.get(new Path(path));
    }

    @Test
    public void reportsChildChangesAndAncestors() {
        // Old list holds a, b, c with priorities 1, 2, 3; the new one drops a, gives b a new value
        // at the same priority and adds d at priority 4, so d lands after c.
        Node old = set(set(set(EmptyNode.Empty(), "/top/list/a", num(1, 1)), "/top/list/b", num(2, 2)), "/top/list/c", num(3, 3));
        Node now = set(set(set(old, "/top/list/a", EmptyNode.Empty()), "/top/list/b", num(20, 2)), "/top/list/d", num(4, 4));
        diff(old, now, "/top/list", null);
        // Removals come first, then additions, then changes; the removed and added children are
        // still reported, with empty lists.
        assertEquals("CHILD_REMOVED a, CHILD_ADDED d after c, CHILD_CHANGED b", at("/top/list"));
        assertEquals("", at("/top/list/a"));
        assertEquals("", at("/top/list/d"));
        assertEquals("CHILD_CHANGED list", at("/top"));
        assertEquals("CHILD_CHANGED top", at("/"));
        // Six paths are reported, one more than the five checked here.
        assertEquals(6, reported.size());
    }

    @Test
    public void priorityChangeIsAMoveAtTheParentAndAChangeHigherUp() {
        Node old = set(set(EmptyNode.Empty(), "/list/a", num(1, 1)), "/list/b", num(2, 2));
        // Priority 1 becomes 3, which puts a after b (priority 2); the leaf itself gets no list.
        diff(old, set(old, "/list/a", num(1, 3)), "/list/a", null);
        assertEquals("null", at("/list/a"));
        assertEquals("CHILD_MOVED a after b", at("/list"));
        assertEquals("CHILD_CHANGED list", at("/"));

        // Seen from the parent, the merge walk pairs the removal and the addition into a move.
        reported.clear();
        // Value 1 becomes 5 as well, so the parent gets both a move and a change, each placed
        // after b.
        diff(old, set(old, "/list/a", num(5, 3)), "/list", null);
        assertEquals("CHILD_MOVED a after b, CHILD_CHANGED a after b", at("/list"));

        // A child that keeps its place but gets a new priority and value is diffed once.
        reported.clear();
        // Priority 1.5 still sorts before b's 2, so a has no predecessor and neither change
        // carries an "after".
        diff(old, set(old, "/list/a", num(5, 1.5)), "/list", null);
        assertEquals("CHILD_MOVED a, CHILD_CHANGED a", at("/list"));
    }

    @Test
    public void diffMaskLimitsEventLists() {
        Node old = set(set(EmptyNode.Empty(), "/list/a", num(1, 1)), "/other/x", num(1, 1));
        Node now = set(set(old, "/list/a", num(2, 1)), "/other/x", num(2, 1));
        Tree<Boolean> mask = new Tree<Boolean>();
        mask.subTree(new Path("/list")).setValue(true);
        // A look-up alone marks nothing.
        mask.subTree(new Path("/other/x"));
        // Only /list has a value set in the mask; /other still gets a callback, but with an empty
        // list, while the root lists both children in name order.
        diff(old, now, "/", mask);
        assertEquals("CHILD_CHANGED a", at("/list"));
        assertEquals("", at("/other"));
        assertEquals("CHILD_CHANGED list, CHILD_CHANGED other after list", at("/"));
    }
}
