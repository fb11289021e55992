/*
 * Checks QueryView against data kept in a SnapshotHolder at "/q": which children are visible under
 * bounds and limits, which events each listener gets and in what order, and what getChildRelevance
 * predicts. Helpers fill the holder, build the view, apply changes through SnapshotDiffer and
 * record events as text such as "1:CHILD_ADDED b after a". The holder is shared by all views made
 * within one test, so children set earlier stay present.
 */
package com.firebase.client.core.view;

import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.core.Constants.EventType;
import com.firebase.client.core.Context;
import com.firebase.client.core.ListenerContainer;
import com.firebase.client.core.Path;
import com.firebase.client.core.Repo;
import com.firebase.client.core.SnapshotHolder;
import com.firebase.client.snapshot.ChildName;
import com.firebase.client.snapshot.ChildrenNode;
import com.firebase.client.snapshot.DoublePriority;
import com.firebase.client.snapshot.EmptyNode;
import com.firebase.client.snapshot.LongNode;
import com.firebase.client.snapshot.Node;
import com.firebase.client.snapshot.PriorityUtilities;
import com.firebase.client.snapshot.StringNode;
import com.firebase.client.snapshot.StringPriority;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.firebase.client.core.view.SnapshotDifferTest.num;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class QueryViewTest {

    private static final Path QUERY_PATH = new Path("/q");

    private final SnapshotHolder data = new SnapshotHolder();
    /**
     * Filled by every Recorder in firing order and emptied by takeEvents.
     */
    private final List<String> events = new ArrayList<String>();
    private QueryView view;

    private class Recorder extends ListenerContainer {
        private final String label;
        private final EventType only;

        Recorder(String label, EventType only) {
            this.label = label;
            this.only = only;
        }

        @Override
        public boolean respondsTo(EventType eventType) {
            // A null type accepts every event; otherwise only that one type.
            return only == null || only == eventType;
        }

        @Override
        public void fireEvent(EventData eventData) {
            DataSnapshot snapshot = eventData.getSnapshot();
            // The "after" part is left out when there is no predecessor.
            String prev = eventData.getPrevName() == null ? "" : " after " + eventData.getPrevName();
            events.add(label + eventData.getEventType() + " " + snapshot.getName() + prev);
        }

        @Override
        public void fireCancelEvent(FirebaseError error) {
            events.add(label + "cancelled " + error.getMessage());
        }
    }

    /**
     * Fills /q with name, node pairs and makes a view over it.
     */
    private QueryView view(QueryParams params, Object... namesAndNodes) {
        for (int i = 0; i < namesAndNodes.length; i += 2) {
            // Even slots hold names and odd slots their nodes, so an odd count throws.
            data.update(QUERY_PATH.child((String) namesAndNodes[i]), (Node) namesAndNodes[i + 1]);
        }
        Query query = new Query(new Repo(), QUERY_PATH, params);
        view = new QueryView(query, data.getRootNode().getChild(QUERY_PATH), new Context());
        return view;
    }

    /**
     * Applies a change as a caller does: holder, differ, then the view at the query's path.
     */
    private void set(String name, Node node) {
        Path path = QUERY_PATH.child(name);
        // The old root must be read before the update so the differ sees both versions.
        Node oldRoot = data.getRootNode();
        data.update(path, node);
        SnapshotDiffer.diff(oldRoot, data.getRootNode(), path, null, new SnapshotDiffer.DiffListener() {
            @Override
            public void onDiff(Path path, Node snapshot, List<Change> changes) {
                if (path.equals(QUERY_PATH)) {
                    view.processChanges(snapshot, changes);
                }
            }
        });
    }

    private List<String> visible() {
        // Lists visible names in the order the snapshot node visits them, which the expected lists
        // show to be priority order.
        final List<String> names = new ArrayList<String>();
        ((ChildrenNode) view.getSnapshotNode()).forEachChild(new ChildrenNode.ChildVisitor() {
            @Override
            public void visitChild(ChildName name, Node child) {
                names.add(name.asString());
            }
        });
        return names;
    }

    private List<String> takeEvents() {
        // Copies before clearing, so each assertion sees only the events since the last call.
        List<String> taken = new ArrayList<String>(events);
        events.clear();
        return taken;
    }

    @Test
    public void listenersGetStateAndEvents() {
        view(new QueryParams(), "a", num(1, 1), "b", num(2, 2));
        Recorder all = new Recorder("1:", null);
        view.addCallback(all);
        // Adding a listener replays the existing children at once; no VALUE yet because the view
        // is not complete.
        assertEquals(Arrays.asList("1:CHILD_ADDED a", "1:CHILD_ADDED b after a"), takeEvents());
        view.markComplete();
        view.markComplete();
        assertEquals(Arrays.asList("1:VALUE q"), takeEvents());

        Recorder values = new Recorder("2:", EventType.VALUE);
        view.addCallback(values);
        // A VALUE-only listener added to a complete view gets just the current VALUE, and the
        // second markComplete above raised nothing.
        assertEquals(Arrays.asList("2:VALUE q"), takeEvents());
        set("c", num(3, 3));
        // Each listener gets its own events, child events before VALUE, listeners in the order
        // added.
        assertEquals(Arrays.asList("1:CHILD_ADDED c after b", "1:VALUE q", "2:VALUE q"), takeEvents());

        view.raiseCancelEvents(new FirebaseError(1, "denied"));
        assertEquals(Arrays.asList("1:cancelled denied", "2:cancelled denied"), takeEvents());

        view.removeCallback(all);
        set("a", EmptyNode.Empty());
        // The removed listener gets nothing for the deletion of "a".
        assertEquals(Arrays.asList("2:VALUE q"), takeEvents());
        assertTrue(view.hasCallbacks());
        view.removeCallback(null);
        assertFalse(view.hasCallbacks());
    }

    @Test
    public void boundsKeepChildrenBetweenStartAndEnd() {
        // The second number in each num call acts as the priority, so the order is a(1), b(2),
        // c(2), d(3), then e, whose string priority sorts after all numbers.
        Object[] children = { "a", num(1, 1), "b", num(2, 2), "c", num(3, 2), "d", num(4, 3), "e", new StringNode("x", new StringPriority("x")) };
        QueryParams params = new QueryParams();
        params.setStart(new DoublePriority(2), null);
        params.setEnd(new DoublePriority(3), null);
        view(params, children);
        // Bounds are inclusive and a string priority lies above an end of 3, so a and e drop out.
        assertEquals(Arrays.asList("b", "c", "d"), visible());

        // A fresh QueryParams each time, since setters only overwrite and an old start would
        // otherwise carry over.
        params = new QueryParams();
        params.setEnd(new DoublePriority(2), "b");
        view(params, children);
        // End (2, "b") keeps b but cuts c, which has the same priority and a later name; start (2,
        // "c") below cuts b the same way.
        assertEquals(Arrays.asList("a", "b"), visible());

        params = new QueryParams();
        params.setStart(new DoublePriority(2), "c");
        params.setEnd(new DoublePriority(3), null);
        view(params, children).addCallback(new Recorder("", null));
        assertEquals(Arrays.asList("c", "d"), visible());
        takeEvents();
        set("e", new StringNode("x", new DoublePriority(2.5)));
        set("d", num(4, 4));
        // e moves to 2.5 and enters between c and d; d moves to 4, past the end, and leaves.
        assertEquals(Arrays.asList("CHILD_ADDED e after c", "CHILD_REMOVED d"), takeEvents());
        assertEquals(Arrays.asList("c", "e"), visible());
    }

    @Test
    public void limitCountsFromTheEndOrFromTheStart() {
        QueryParams params = new QueryParams();
        params.setLimit(2);
        view(params, "a", num(1, 1), "b", num(2, 2), "c", num(3, 3)).addCallback(new Recorder("", null));
        // With a limit and no start, the last two in priority order stay.
        assertEquals(Arrays.asList("b", "c"), visible());
        takeEvents();
        set("d", num(4, 4));
        // d enters at the end and pushes out b, the first of the two.
        assertEquals(Arrays.asList("CHILD_REMOVED b", "CHILD_ADDED d after c"), takeEvents());
        set("d", EmptyNode.Empty());
        // Removing d lets b back in, and b has no predecessor in view.
        assertEquals(Arrays.asList("CHILD_REMOVED d", "CHILD_ADDED b"), takeEvents());

        params = new QueryParams();
        params.setStart(new DoublePriority(2), null);
        params.setLimit(2);
        // The holder still has a, b and c, and d is set again; with a start of 2 the limit counts
        // from the start, keeping b and c.
        view(params, "d", num(4, 4)).addCallback(new Recorder("", null));
        assertEquals(Arrays.asList("b", "c"), visible());
        takeEvents();
        set("b", EmptyNode.Empty());
        // Removing b lets the next in order, d, in after c.
        assertEquals(Arrays.asList("CHILD_REMOVED b", "CHILD_ADDED d after c"), takeEvents());
        set("x", num(9, 2.5));
        // x at priority 2.5 sorts first and pushes out d, the last of the three.
        assertEquals(Arrays.asList("CHILD_REMOVED d", "CHILD_ADDED x"), takeEvents());
        assertEquals(Arrays.asList("x", "c"), visible());
    }

    @Test
    public void relevancePreviewsAChangeAndLeavesTheView() {
        QueryParams params = new QueryParams();
        params.setLimit(2);
        view(params, "a", num(1, 1), "b", num(2, 2), "c", num(3, 3));
        Map<ChildName, QueryView.ViewState> expected = new HashMap<ChildName, QueryView.ViewState>();
        expected.put(ChildName.fromString("b"), QueryView.ViewState.LEAVING_VIEW);
        expected.put(ChildName.fromString("c"), QueryView.ViewState.IN_VIEW);
        expected.put(ChildName.fromString("d"), QueryView.ViewState.ENTERING_VIEW);
        // Setting d would push b out, keep c and bring d in; a is out of view before and after, so
        // it is not listed.
        assertEquals(expected, view.getChildRelevance(new Path("/q/d"), num(4, 4), data));

        expected.clear();
        expected.put(ChildName.fromString("b"), QueryView.ViewState.LEAVING_VIEW);
        expected.put(ChildName.fromString("c"), QueryView.ViewState.LEAVING_VIEW);
        // Replacing all of /q with a leaf leaves no children, so both visible ones leave and none
        // enter.
        assertEquals(expected, view.getChildRelevance(QUERY_PATH, new LongNode(0L, PriorityUtilities.NullPriority()), data));

        assertEquals(Arrays.asList("b", "c"), visible());
        assertTrue(view.hasChild("b"));
        assertFalse(view.hasChild("a"));
    }
}
