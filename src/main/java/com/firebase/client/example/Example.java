/*
 * Builds three scored children under "/scores", opens a view limited to two of them and prints
 * what a listener receives. It then previews which children a fourth, higher score would move,
 * applies that score to the holder, diffs the old root against the new one and passes the changes
 * at the query's path to the view, as QueryViewTest's set helper does.
 */
package com.firebase.client.example;

import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.core.Constants;
import com.firebase.client.core.Context;
import com.firebase.client.core.ListenerContainer;
import com.firebase.client.core.Path;
import com.firebase.client.core.Repo;
import com.firebase.client.core.SnapshotHolder;
import com.firebase.client.core.view.Change;
import com.firebase.client.core.view.EventData;
import com.firebase.client.core.view.QueryParams;
import com.firebase.client.core.view.QueryView;
import com.firebase.client.core.view.SnapshotDiffer;
import com.firebase.client.snapshot.ChildName;
import com.firebase.client.snapshot.DoublePriority;
import com.firebase.client.snapshot.LongNode;
import com.firebase.client.snapshot.Node;

import java.util.List;
import java.util.Map;

/**
 * Shows the two best scores of a list and prints the events that a new score raises.
 */
public class Example {

    public static void main(String[] args) {
        SnapshotHolder data = new SnapshotHolder();
        // Priorities equal the scores, so priority order is score order.
        data.update(new Path("/scores/alice"), new LongNode(10L, new DoublePriority(10)));
        data.update(new Path("/scores/bob"), new LongNode(20L, new DoublePriority(20)));
        data.update(new Path("/scores/carol"), new LongNode(30L, new DoublePriority(30)));

        QueryParams params = new QueryParams();
        // With a limit and no start, the view keeps the last two in priority order: bob and carol.
        params.setLimit(2);
        final Query query = new Query(new Repo(), new Path("/scores"), params);
        // The view starts from the node at the query's path, not from the whole root.
        final QueryView view = new QueryView(query, data.getRootNode().getChild(query.getPath()), new Context());

        ListenerContainer printer = new ListenerContainer() {
            @Override
            public boolean respondsTo(Constants.EventType eventType) {
                return true;
            }

            @Override
            public void fireEvent(EventData eventData) {
                DataSnapshot snapshot = eventData.getSnapshot();
                System.out.println(eventData.getEventType() + " " + snapshot.getName() + " = " + snapshot.getValue()
                        + " (after " + eventData.getPrevName() + ")");
            }

            @Override
            public void fireCancelEvent(FirebaseError error) {
                System.out.println("cancelled: " + error.getMessage());
            }
        };
        // Adding the listener replays the current children: CHILD_ADDED bob (after null), then
        // CHILD_ADDED carol (after bob).
        view.addCallback(printer);
        // Marking complete raises VALUE once for the listener already added.
        view.markComplete();

        Path davePath = new Path("/scores/dave");
        Node dave = new LongNode(40L, new DoublePriority(40));
        // Read before the holder changes, so the preview compares the current view with dave
        // added; the view itself is left as it is.
        Map<ChildName, QueryView.ViewState> relevance = view.getChildRelevance(davePath, dave, data);
        for (Map.Entry<ChildName, QueryView.ViewState> entry : relevance.entrySet()) {
            System.out.println("setting dave: " + entry.getKey().asString() + " " + entry.getValue());
        }

        // The old root must be taken before the update so the differ has both versions.
        Node oldRoot = data.getRootNode();
        data.update(davePath, dave);
        SnapshotDiffer.diff(oldRoot, data.getRootNode(), davePath, null, new SnapshotDiffer.DiffListener() {
            @Override
            public void onDiff(Path path, Node snapshot, List<Change> changes) {
                // Only changes reported at the query's own path feed the view.
                if (path.equals(query.getPath())) {
                    view.processChanges(snapshot, changes);
                }
            }
        });

        view.removeCallback(printer);
    }
}
