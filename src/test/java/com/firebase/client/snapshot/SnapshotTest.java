/*
 * Tests snapshot nodes: leaf values, priorities and hashes, priority parsing and ordering, child
 * name ordering, building and reading trees by path, and the order of sorted children. The tree
 * helper builds a root from path and node pairs, num makes a long leaf with a double priority, and
 * names records children in the order forEachChild visits them, which the ordering tests compare
 * against.
 */
package com.firebase.client.snapshot;

import com.firebase.client.FirebaseException;
import com.firebase.client.collection.ImmutableSortedMap;
import com.firebase.client.core.Path;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SnapshotTest {

    private static final NodePriority NONE = PriorityUtilities.NullPriority();

    /**
     * Takes alternating path strings and nodes, starting from an empty node; an odd count runs
     * past the array end, and a wrong type fails the cast.
     */
    private static Node tree(Object... pathsAndNodes) {
        Node node = EmptyNode.Empty();
        for (int i = 0; i < pathsAndNodes.length; i += 2) {
            node = node.updateChild(new Path((String) pathsAndNodes[i]), (Node) pathsAndNodes[i + 1]);
        }
        return node;
    }

    private static Node num(long value, double priority) {
        return new LongNode(value, new DoublePriority(priority));
    }

    /**
     * Keeps the visit order, so the result shows how the node sorts its children.
     */
    private static List<String> names(SortedChildrenNode node) {
        final List<String> names = new ArrayList<String>();
        node.forEachChild(new ChildrenNode.ChildVisitor() {
            @Override
            public void visitChild(ChildName name, Node child) {
                names.add(name.asString());
            }
        });
        return names;
    }

    @Test
    public void leavesHoldValuesAndPriorities() {
        Node leaf = new StringNode("hi", NONE);
        Node withPriority = leaf.updatePriority(new DoublePriority(3));
        assertEquals("hi", withPriority.getValue());
        assertEquals(3.0, withPriority.getPriority().getValue());
        // Setting a priority on leaf returns another node; leaf keeps the null priority.
        assertEquals(NONE, leaf.getPriority());
        assertTrue(leaf.isLeafNode());
        assertEquals(true, new BooleanNode(true, NONE).getValue());
        assertEquals(1.5, new DoubleNode(1.5, NONE).getValue());
        Map<Object, Object> serverValue = Collections.<Object, Object>singletonMap(".sv", "timestamp");
        // A map with a ".sv" key is kept as the deferred node's value.
        assertEquals(serverValue, new DeferredValueNode(serverValue, NONE).getValue());

        // A long and the equal double hash alike; type tags and priorities set hashes apart.
        assertEquals(new LongNode(2L, NONE).getHash(), new DoubleNode(2.0, NONE).getHash());
        // Same text, different type tags: a string "true" and a boolean true must not hash alike.
        assertNotEquals(new StringNode("true", NONE).getHash(), new BooleanNode(true, NONE).getHash());
        assertNotEquals(leaf.getHash(), withPriority.getHash());
        // The same 3 as a double priority and as a string priority must give different hashes.
        assertNotEquals(withPriority.getHash(), leaf.updatePriority(new StringPriority("3")).getHash());
    }

    @Test
    public void prioritiesAreParsedAndOrdered() {
        // Integers, longs and doubles all parse to a double priority, so 2 and 2L both read back
        // as 2.0.
        assertEquals(NONE, PriorityUtilities.parsePriority(null));
        assertEquals("a", PriorityUtilities.parsePriority("a").getValue());
        assertEquals(2.0, PriorityUtilities.parsePriority(2).getValue());
        assertEquals(2.0, PriorityUtilities.parsePriority(2L).getValue());
        assertEquals(2.5, PriorityUtilities.parsePriority(2.5).getValue());
        NodePriority server = PriorityUtilities.parsePriority(Collections.singletonMap(".sv", "timestamp"));
        assertTrue(server instanceof DeferredValuePriority);
        // fail throws an AssertionError, which this catch does not take, so a value that parses
        // ends the test.
        for (Object invalid : new Object[] { 1.5f, true, new HashMap<String, Object>() }) {
            try {
                PriorityUtilities.parsePriority(invalid);
                fail("accepted " + invalid);
            } catch (FirebaseException expected) {
            }
        }

        // null, then numbers by value, then strings, then server values.
        List<NodePriority> ordered = Arrays.asList(NONE, new DoublePriority(-1), new DoublePriority(10),
                new StringPriority("10"), new StringPriority("9"), server);
        // Each pair's compare sign must match the sign of their index difference; for example "10"
        // at index 3 against "9" at index 4 gives i - j = -1, so string priorities compare as
        // text, not as numbers.
        for (int i = 0; i < ordered.size(); i++) {
            for (int j = 0; j < ordered.size(); j++) {
                assertEquals(i + " vs " + j, Integer.signum(i - j), Integer.signum(ordered.get(i).compareTo(ordered.get(j))));
            }
        }
    }

    @Test
    public void childNamesPutIntegersFirst() {
        List<ChildName> names = new ArrayList<ChildName>();
        // Expected order: "-3", "2", "02" and "10" come first in numeric order, with "02" right
        // after "2", then "1a", "a", "b" as text.
        for (String name : new String[] { "b", "10", "a", "-3", "2", "02", "1a" }) {
            names.add(ChildName.fromString(name));
        }
        Collections.sort(names);
        List<String> sorted = new ArrayList<String>();
        for (ChildName name : names) {
            sorted.add(name.asString());
        }
        assertEquals(Arrays.asList("-3", "2", "02", "10", "1a", "a", "b"), sorted);
        assertEquals(ChildName.fromString("7"), ChildName.fromString("7"));
        // "7" and "07" sort next to each other but stay unequal names.
        assertNotEquals(ChildName.fromString("7"), ChildName.fromString("07"));
    }

    @Test
    public void treesAreBuiltReadAndChanged() {
        Node node = tree("/a/x", new StringNode("1", NONE), "/a/y", new StringNode("2", NONE), "/b", num(3, 1));
        assertEquals("2", node.getChild(new Path("/a/y")).getValue());
        // A path through missing children yields an empty node, not null or an exception.
        assertTrue(node.getChild(new Path("/a/z/w")).isEmpty());
        assertEquals(2, node.getChildCount());
        Map<String, Object> a = new HashMap<String, Object>();
        a.put("x", "1");
        a.put("y", "2");
        Map<String, Object> value = new HashMap<String, Object>();
        value.put("a", a);
        value.put("b", 3L);
        // The plain value nests maps by child name and drops priorities; b reads back as 3L.
        assertEquals(value, node.getValue());

        // The export format adds each priority.
        Map<String, Object> b = new HashMap<String, Object>();
        // With priorities asked for, a leaf that has one becomes a map of ".value" and
        // ".priority", and the root's own priority is added as a key; a, x and y have none and
        // keep their plain form.
        b.put(".value", 3L);
        b.put(".priority", 1.0);
        value.put("b", b);
        value.put(".priority", "top");
        assertEquals(value, node.updatePriority(new StringPriority("top")).getValue(true));

        // An empty node removes, and a parent left with no children goes too.
        Node removed = node.updateChild(new Path("/a/x"), EmptyNode.Empty()).updateChild(new Path("/a/y"), EmptyNode.Empty());
        assertTrue(removed.getImmediateChild(ChildName.fromString("a")).isEmpty());
        assertEquals(1, removed.getChildCount());
        assertNull(EmptyNode.Empty().getValue());

        // A leaf given a child becomes a children node.
        Node grown = node.updateChild(new Path("/b/c"), new BooleanNode(false, NONE));
        assertFalse(grown.getChild(new Path("/b")).isLeafNode());
        assertEquals(false, grown.getChild(new Path("/b/c")).getValue());

        // Equal data hashes alike whatever the order it was built in; other data does not.
        Node sameData = tree("/b", num(3, 1), "/a/y", new StringNode("2", NONE), "/a/x", new StringNode("1", NONE));
        assertEquals(node.getHash(), sameData.getHash());
        assertNotEquals(node.getHash(), removed.getHash());
    }

    @Test
    public void sortedChildrenFollowPriorityThenName() {
        // d has no priority and sorts first; c has 1; a and b share 2 and fall back to name order,
        // so a precedes b.
        SortedChildrenNode node = (SortedChildrenNode) tree("/c", num(1, 1), "/b", num(2, 2), "/a", num(3, 2), "/d", new LongNode(4L, NONE));
        assertEquals(Arrays.asList("d", "c", "a", "b"), names(node));
        assertEquals("d", node.getFirstChildName().asString());
        assertEquals("b", node.getLastChildName().asString());
        // The predecessor of a is c, and the first child, d, has none.
        assertEquals("c", node.getPredecessorChildName(ChildName.fromString("a"), num(3, 2)).asString());
        assertNull(node.getPredecessorChildName(ChildName.fromString("d"), new LongNode(4L, NONE)));

        // A priority change moves the child.
        SortedChildrenNode moved = (SortedChildrenNode) node.updateImmediateChild(ChildName.fromString("d"), num(4, 5));
        assertEquals(Arrays.asList("c", "a", "b", "d"), names(moved));
        assertEquals(4, moved.getChildCount());

        // Reverse walk, stopping after two children.
        final List<String> visited = new ArrayList<String>();
        // Passing true walks from the last child; shouldContinue returns false once two names are
        // recorded, so only d and b are visited.
        moved.forEachChild(new ChildrenNode.ShortCircuitingChildVisitor() {
            @Override
            public boolean shouldContinue(ChildName name, Node child) {
                visited.add(name.asString());
                return visited.size() < 2;
            }
        }, true);
        assertEquals(Arrays.asList("d", "b"), visited);

        // from() orders a plain children node the same way.
        ChildrenNode plain = new ChildrenNode(NONE, new ImmutableSortedMap<ChildName, Node>(null));
        // y has priority 1 and x has 9, so the sorted view puts y first although x was added
        // first.
        plain = (ChildrenNode) plain.updateImmediateChild(ChildName.fromString("x"), num(1, 9))
                .updateImmediateChild(ChildName.fromString("y"), num(2, 1));
        assertEquals(Arrays.asList("y", "x"), names(SortedChildrenNode.from(plain)));
    }
}
