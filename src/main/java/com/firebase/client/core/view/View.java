/*
 * Holds the current snapshot node and the registered listeners for one query, and turns Change
 * records into listener events. Each Change goes to every listener that responds to its event
 * type, and the resulting EventData are handed to the EventRaiser in one batch. Subclasses choose
 * which incoming changes apply through filterChanges, which processChanges calls before raising
 * anything. VALUE events appear only after the view is marked complete, and a newly added listener
 * is given the current children again as CHILD_ADDED changes.
 */
package com.firebase.client.core.view;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.Query;
import com.firebase.client.core.Constants;
import com.firebase.client.core.Context;
import com.firebase.client.core.ListenerContainer;
import com.firebase.client.snapshot.ChildName;
import com.firebase.client.snapshot.ChildrenNode;
import com.firebase.client.snapshot.Node;
import com.firebase.client.utilities.LogWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class View {

	protected Query query;
	protected Node snapshotNode;
	private List<ListenerContainer> callbacks;
	private EventRaiser eventRaiser;
	/**
	 * Until markComplete sets this, neither the existing listeners nor new ones receive a VALUE
	 * event.
	 */
	protected boolean complete = false;
	private LogWrapper logger;


	public View(Query query, Node initialNode, Context ctx) {
		this.query = query;
		snapshotNode = initialNode;
		callbacks = new ArrayList<ListenerContainer>();
		eventRaiser = new EventRaiser(ctx);
		logger = ctx.getLogger("View");
	}

	public Query getQuery() {
		return query;
	}

	public QueryParams getParams() {
        return this.query.getParams();
    }

	public boolean isComplete() {
		return complete;
	}

	/**
	 * Raises VALUE with the current snapshot to all listeners once; any later call does nothing.
	 */
	public void markComplete() {
		if (!complete) {
			complete = true;
			Change valueChange = new Change(Constants.EventType.VALUE, snapshotNode);
			raiseEventsForChanges(Arrays.asList(valueChange));
		}
	}

	/**
	 * Replays only to the new listener: one CHILD_ADDED for each current child in order, then
	 * VALUE if the view is complete, so it catches up without the other listeners being told
	 * again.
	 */
	public void addCallback(ListenerContainer eventListener) {
		callbacks.add(eventListener);
		List<EventData> eventDataList = new ArrayList<EventData>();
		List<Change> changes = generateChangesForSnapshot(snapshotNode);
		if (complete) {
			Change valueChange = new Change(Constants.EventType.VALUE, snapshotNode);
			changes.add(valueChange);
		}
		for (int i = 0; i < changes.size(); i++) {
			Change change = changes.get(i);
			if ( eventListener.respondsTo(change.getEventType())) {
				EventData eventData = eventListener.createEvent(change, this.query);
				eventDataList.add(eventData);
			}
		}
		eventRaiser.raiseEvents(eventDataList);
	}

	/**
	 * A null listener removes every listener. Otherwise only the first equal entry is removed, and
	 * a listener that is not found is ignored.
	 */
	public void removeCallback(ListenerContainer eventListener) {
		if (eventListener != null) {
			Iterator<ListenerContainer> iter = callbacks.iterator();
			while (iter.hasNext()) {
				if (iter.next().equals(eventListener)) {
					iter.remove();
					return;
				}
			}
		} else {
			callbacks.clear();
		}
	}
	
	public boolean hasCallbacks() {
		return callbacks.size() > 0;
	}

    public void processChanges(Node newSnapshotNode, List<Change> changes) {

        List<Change> queryFilteredChanges = filterChanges(newSnapshotNode, changes);

        // When filterChanges returns null, nothing is raised.
        if (queryFilteredChanges != null) {
            raiseEventsForChanges(queryFilteredChanges);
        }
    }

	public void raiseCancelEvents(FirebaseError error) {
		eventRaiser.raiseCancelEvents(callbacks, error);
	}

	public Node getSnapshotNode() {
		return snapshotNode;
	}


    protected abstract List<Change> filterChanges(Node newSnapshotNode, List<Change> changes);

	/**
	 * One batch covers all the changes. Events are grouped change by change in the given order,
	 * and within one change they follow the order in which listeners were registered.
	 */
	private void raiseEventsForChanges(List<Change> changes) {
		List<EventData> eventDataList = new ArrayList<EventData>();
		for (int i = 0; i < changes.size(); i++) {
			Change change = changes.get(i);
			// The reference points at the query path, or at the changed child when the change
			// names one; the snapshot built from it feeds the debug log line.
			Firebase ref = new Firebase(query.getRepo(), query.getPath());
			ChildName childName = change.getChildName();
			if (childName != null) {
				ref = new Firebase(query.getRepo(), query.getPath().child(childName.asString()));
			}
			DataSnapshot snapshot = new DataSnapshot(ref, change.getSnapshotNode());
            if (logger.logsDebug()) {
                String logData = "EventType (" + change.getEventType() + ") ";
                if (change.getEventType() == Constants.EventType.VALUE && !snapshot.hasChildren()) {
                    logData += " val ("+snapshot.getValue()+")";
                } else if (change.getEventType() != Constants.EventType.VALUE) {
                    logData += snapshot.getName();
                }
                logger.debug(logData);
            }
			for (int j = 0; j < this.callbacks.size(); j++) {
				ListenerContainer callback = this.callbacks.get(j);
				if (callback.respondsTo(change.getEventType())) {
					eventDataList.add(callback.createEvent(change, this.query));
				}
			}
		}
		eventRaiser.raiseEvents(eventDataList);
	}

	/**
	 * Returns an empty list for a leaf node. For a children node it returns one CHILD_ADDED per
	 * child in iteration order, each carrying the name of the child before it, with null for the
	 * first. The list can be changed, and addCallback appends a VALUE change to it.
	 */
	protected List<Change> generateChangesForSnapshot(Node snapshotNode) {
		final List<Change> events = new ArrayList<Change>();
		if (!snapshotNode.isLeafNode()) {
			ChildrenNode childrenNode = (ChildrenNode)snapshotNode;
			childrenNode.forEachChild(new ChildrenNode.ChildVisitor() {

				private ChildName prevName;

				@Override
				public void visitChild(ChildName name, Node child) {
					Change change = new Change(Constants.EventType.CHILD_ADDED, child);
					change.setChildName(name);
					change.setPrevName(this.prevName);
					events.add(change);
					this.prevName = name;
				}

			});
		}
		return events;
	}
}
