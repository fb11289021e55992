/*
 * Keeps the children of one query's location that pass its start, end and limit bounds, and turns
 * raw child events into the events the view reports. filterChanges builds the bounds as predicates
 * over name and priority and applies each event to the stored snapshotNode. With a limit, it then
 * re-fits the window against the full new data and emits removals, additions, moves and changes
 * with predecessor names. getChildRelevance runs that filtering as a trial and restores the stored
 * node afterwards. The constructor starts empty and feeds the initial snapshot through the
 * inherited change handling.
 */
package com.firebase.client.core.view;

import com.firebase.client.Query;
import com.firebase.client.core.Constants;
import com.firebase.client.core.Constants.EventType;
import com.firebase.client.core.Context;
import com.firebase.client.core.Path;
import com.firebase.client.core.SnapshotHolder;
import com.firebase.client.core.utilities.Tree;
import com.firebase.client.snapshot.ChildName;
import com.firebase.client.snapshot.ChildrenNode;
import com.firebase.client.snapshot.EmptyNode;
import com.firebase.client.snapshot.Node;
import com.firebase.client.snapshot.NodePriority;
import com.firebase.client.utilities.tuple.NameAndPriority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * This class is responsible for maintaining a local state of a query and filtering incoming changes.
 */
public class QueryView extends View {

    /**
     * Describes how one child relates to the view across a trial update; getChildRelevance assigns
     * only the first three values.
     */
    public enum ViewState {
        ENTERING_VIEW,
        LEAVING_VIEW,
        IN_VIEW,
        OUT_OF_VIEW
    }

    public QueryView(Query query, Node snapshotNode, Context ctx) {
        // Starting from an empty node means the initial children are turned into changes by
        // generateChangesForSnapshot and handed to processChanges instead of being stored
        // directly.
        super(query, EmptyNode.Empty(), ctx);

        List<Change> changes = generateChangesForSnapshot(snapshotNode);
        processChanges(snapshotNode, changes);
    }

    /**
     * Reports how each child's membership would change if newNode were written at path into the
     * merged data, without keeping that change. Children visible now start as IN_VIEW, names that
     * appear only after the trial become ENTERING_VIEW, and any name whose child is empty
     * afterwards becomes LEAVING_VIEW. Example: view {a,b}, trial result {b,c}: a LEAVING_VIEW, b
     * IN_VIEW, c ENTERING_VIEW.
     */
    public Map<ChildName, ViewState> getChildRelevance(Path path, final Node newNode,
                                                       SnapshotHolder mergedData) {
        final Map<ChildName, ViewState> childRelevance = new HashMap<ChildName, ViewState>();
        if (!snapshotNode.isLeafNode()) {
            ((ChildrenNode)snapshotNode).forEachChild(new ChildrenNode.ChildVisitor() {
                @Override
                public void visitChild(ChildName name, Node child) {
                    childRelevance.put(name, ViewState.IN_VIEW);
                }
            });
        }

        // filterChanges reassigns this.snapshotNode during the trial, so this reference is what
        // gets put back at the end.
        Node snapshotCopy = this.snapshotNode;
        Node queryRoot = mergedData.getRootNode();

        // The mask is true only at the query's path, and onDiff below also ignores every other
        // path, so only changes at the query location reach filterChanges.
        Tree<Boolean> diffMask = new Tree<Boolean>();
        Path queryPath = query.getPath();
        Tree<Boolean> querySubTree = diffMask.subTree(queryPath);
        querySubTree.setValue(true);

        // The proposed tree is the merged root with newNode written at path, and it is diffed
        // against the current merged root.
        Node newSnap = queryRoot.updateChild(path, newNode);

        SnapshotDiffer.diff(queryRoot, newSnap, path, diffMask, new SnapshotDiffer.DiffListener() {
            @Override
            public void onDiff(Path path, Node snapshot, List<Change> childChanges) {
                if (childChanges != null && path.equals(query.getPath())) {
                    // The filtered list returned here is thrown away; only its effect on
                    // this.snapshotNode feeds the comparison below.
                    filterChanges(snapshot, childChanges);
                }
            }
        });

        if (!snapshotNode.isLeafNode()) {
            ((ChildrenNode) snapshotNode).forEachChild(new ChildrenNode.ChildVisitor() {
                @Override
                public void visitChild(ChildName name, Node child) {
                    if (!childRelevance.containsKey(name)) {
                        childRelevance.put(name, ViewState.ENTERING_VIEW);
                    }
                }
            });
            // Names just added as ENTERING_VIEW are present, so in effect only names from the
            // first pass can turn LEAVING_VIEW here.
            for (Iterator<Entry<ChildName, ViewState>> iter = childRelevance.entrySet().iterator(); iter.hasNext();) {
                Entry<ChildName, ViewState> entry = iter.next();
                if (snapshotNode.getImmediateChild(entry.getKey()).isEmpty()) {
                    entry.setValue(ViewState.LEAVING_VIEW);
                }
            }
        } else {
            // If the trial left a leaf, no child survives, so every previously visible child is
            // marked as leaving.
            for (Iterator<Entry<ChildName, ViewState>> iter = childRelevance.entrySet().iterator(); iter.hasNext();) {
                Entry<ChildName, ViewState> entry = iter.next();
                entry.setValue(ViewState.LEAVING_VIEW);
            }
        }

        // Restoring the pre-trial node means the call leaves this view's contents as they were.
        this.snapshotNode = snapshotCopy;

        return childRelevance;
    }

    public boolean hasChild(String key) {
        // Converts the key and reports whether the view currently holds a non-empty child under
        // it.
        return !this.snapshotNode.getImmediateChild(ChildName.fromString(key)).isEmpty();
    }

    @Override
    protected List<Change> filterChanges(Node snapshotNode, List<Change> changes) {
        if (changes == null || changes.isEmpty()) {
            return null;
        }

        // Each constraint is one bound on a child's name and priority; a child passes only if all
        // of them hold.
        List<Constraint> constraints = new ArrayList<Constraint>();
        final QueryParams params = query.getParams();
        if (params.hasStartSet()) {
            if (params.getStartName() != null) {
                // With a start name, the bound is the pair of name and priority and is inclusive:
                // compareTo below 1 accepts a child that sorts equal to or after it.
                final NameAndPriority startPost = new NameAndPriority(ChildName.fromString(params.getStartName()), params.getStartPriority());
                constraints.add(new Constraint() {
                    @Override
                    public boolean meetsConstraint(ChildName key, NodePriority priority) {
                        return startPost.compareTo(new NameAndPriority(key, priority)) < 1;
                    }
                });
            }
            // A start also always bounds priority alone, so a child with a lower priority fails
            // even when its name would pass the pair bound.
            constraints.add(new Constraint() {
                @Override
                public boolean meetsConstraint(ChildName key, NodePriority priority) {
                    return params.getStartPriority().compareTo(priority) < 1;
                }
            });
        }
        // End bounds mirror the start ones, with compareTo above -1 keeping children that sort at
        // or before the bound; with neither an end name nor an end priority no end bound is added.
        if (params.hasEndSet()) {
            if (params.getEndName() != null) {
                final NameAndPriority endPost = new NameAndPriority(ChildName.fromString(params.getEndName()), params.getEndPriority());
                constraints.add(new Constraint() {
                    @Override
                    public boolean meetsConstraint(ChildName key, NodePriority priority) {
                        return endPost.compareTo(new NameAndPriority(key, priority)) > -1;
                    }
                });
            } else if (params.getEndPriority() != null) {
                constraints.add(new Constraint() {
                    @Override
                    public boolean meetsConstraint(ChildName key, NodePriority priority) {
                        return params.getEndPriority().compareTo(priority) > -1;
                    }
                });
            }
        }

        // Only one of these gets set: with a start, the limit counts forward and caps the end;
        // without one, it counts back from the last child and caps the start.
        ChildName limitEndName = null;
        ChildName limitStartName = null;
        if (params.hasLimitSet()) {
            if (params.hasStartSet()) {
                // Counting runs over the full new data, not the current view, using the bounds
                // gathered so far. Example: children a, b, c all passing and limit 2: the count
                // reaches zero at b, so b becomes an inclusive end bound and c fails it.
                limitEndName = getLimitName(snapshotNode, constraints, params.getLimit(), false);
                if (limitEndName != null) {
                    NodePriority limitEndPriority = snapshotNode.getImmediateChild(limitEndName).getPriority();
                    final NameAndPriority endPost = new NameAndPriority(limitEndName, limitEndPriority);
                    constraints.add(new Constraint() {
                        @Override
                        public boolean meetsConstraint(ChildName key, NodePriority priority) {
                            return endPost.compareTo(new NameAndPriority(key, priority)) > -1;
                        }
                    });
                }
            } else {
                limitStartName = getLimitName(snapshotNode, constraints, params.getLimit(), true);
                if (limitStartName != null) {
                    NodePriority limitStartPriority = snapshotNode.getImmediateChild(limitStartName).getPriority();
                    final NameAndPriority startPost = new NameAndPriority(limitStartName, limitStartPriority);
                    constraints.add(new Constraint() {
                        @Override
                        public boolean meetsConstraint(ChildName key, NodePriority priority) {
                            return startPost.compareTo(new NameAndPriority(key, priority)) < 1;
                        }
                    });
                }
            }
        }

        // Removals go straight into filteredChanges, while additions, moves and changes are held
        // back so their predecessor names can be computed once the view is final.
        Iterator<Change> iter = changes.iterator();
        List<Change> addedChildren = new ArrayList<Change>();
        final List<Change> filteredChanges = new ArrayList<Change>();
        List<Change> changedChildren = new ArrayList<Change>();
        List<Change> movedChildren = new ArrayList<Change>();
        while (iter.hasNext()) {
            Change change = iter.next();
            ChildName childName = change.getChildName();
            Node childNode = change.getSnapshotNode();
            switch (change.getEventType()) {
            case CHILD_ADDED:
                if (meetsConstraints(childNode, childName, constraints)) {
                    this.snapshotNode = this.snapshotNode.updateImmediateChild(childName, childNode);
                    addedChildren.add(change);
                }
                break;
            case CHILD_REMOVED:
                // A removal is reported only for a child the view currently holds; removing a
                // child it never held produces nothing.
                if (!this.snapshotNode.getImmediateChild(childName).isEmpty()) {
                    this.snapshotNode = this.snapshotNode.updateImmediateChild(childName, EmptyNode.Empty());
                    filteredChanges.add(change);
                }
                break;
            case CHILD_CHANGED:
                // A change is applied only to a child already in view that still passes every
                // bound; otherwise the event is dropped and the stored child stays as it was.
                if (!this.snapshotNode.getImmediateChild(childName).isEmpty()) {
                    if (meetsConstraints(childNode, childName, constraints)) {
                        this.snapshotNode = this.snapshotNode.updateImmediateChild(childName, childNode);
                        changedChildren.add(change);
                    }
                }
                break;
            case CHILD_MOVED:
                // A move can cross a bound: staying in bounds keeps it a move, leaving them
                // becomes a removal of the stored child, and entering them becomes an addition.
                boolean wasVisible = !this.snapshotNode.getImmediateChild(childName).isEmpty();
                boolean isNowVisible = meetsConstraints(childNode, childName,
                        constraints);

                if (wasVisible) {
                    if (isNowVisible) {
                        this.snapshotNode = this.snapshotNode.updateImmediateChild(childName, childNode);
                        movedChildren.add(change);
                    } else {
                        // The removal carries the stored child, read before the next step clears
                        // it.
                        Change removed = new Change(EventType.CHILD_REMOVED, this.snapshotNode
                                .getImmediateChild(childName), childName);
                        filteredChanges.add(removed);
                        this.snapshotNode = this.snapshotNode.updateImmediateChild(childName,
                                EmptyNode.Empty());
                    }
                } else {
                    if (isNowVisible) {
                        this.snapshotNode = this.snapshotNode.updateImmediateChild(childName, childNode);
                        addedChildren.add(change);
                    }
                }
            default:
                break;
            }
        }

        // With a limit, the accepted events can leave the wrong set of children near the window's
        // edges, so this pass walks the full new data to trim or refill the view.
        if (limitEndName != null || limitStartName != null) {
            final ChildName startDeletingAt = limitEndName != null ? limitEndName : limitStartName;
            // childrenNode is the view as updated by the loop above, and newChildrenNode is the
            // full incoming data that the walk traverses.
            ChildrenNode childrenNode = (ChildrenNode)this.snapshotNode; /* old node */
            ChildrenNode newChildrenNode = (ChildrenNode)snapshotNode; /* new node */
            // A window capped at its start was counted back from the last child, so the walk also
            // runs backward, and startAddingAt is the view's outermost child in the walk
            // direction.
            final boolean reverse = (limitStartName != null);
            final ChildName startAddingAt;
            if (reverse) {
                startAddingAt = childrenNode.getFirstChildName();
            } else {
                startAddingAt = childrenNode.getLastChildName();
            }
            final WindowProgress progress = new WindowProgress();
            ChildrenNode.ShortCircuitingChildVisitor visitor = new ChildrenNode.ShortCircuitingChildVisitor() {
                @Override
                public boolean shouldContinue(ChildName key, Node value) {
                    // When the view has no such edge (null), adding starts with the first child
                    // walked.
                    if (!progress.isAdding() && startAddingAt == null) {
                        progress.setAdding(true);
                    }
                    // With both flags set, the walk has passed both edges and stops.
                    if (progress.isAdding() && progress.isDeleting()) {
                        return false;
                    }
                    // Deleting takes precedence over adding: each child walked after the limit
                    // edge is cleared from the view and reported as CHILD_REMOVED.
                    if (progress.isDeleting()) {
                        filteredChanges.add(new Change(EventType.CHILD_REMOVED, value, key));
                        QueryView.this.snapshotNode = QueryView.this.snapshotNode.updateImmediateChild(key, EmptyNode
                                .Empty());
                    } else if (progress.isAdding()) {
                        addedChildren.add(new Change(EventType.CHILD_ADDED, value, key));
                        QueryView.this.snapshotNode = QueryView.this.snapshotNode.updateImmediateChild(key, value);
                    }
                    // Flags take effect from the next child walked. Example: new data a, b, c,
                    // forward limit 2, view a, b, c after the loop: b sets deleting, c is removed
                    // and then sets adding, and the walk ends.
                    if (startAddingAt != null && startAddingAt.equals(key)) {
                        progress.setAdding(true);
                    }
                    if (startDeletingAt.equals(key)) {
                        progress.setDeleting(true);
                    }
                    return true;
                }
            };
            newChildrenNode.forEachChild(visitor, reverse);
        }

        // Predecessors are looked up in the final view, after trimming and refilling, so each
        // reported position matches the view as it ends up.
        iter = addedChildren.iterator();
        while (iter.hasNext()) {
            Change change = iter.next();
            ChildName prevName = this.snapshotNode.getPredecessorChildName(change.getChildName(), change
                    .getSnapshotNode());
            filteredChanges.add(new Change(EventType.CHILD_ADDED, change.getSnapshotNode(), change.getChildName(),
                    prevName));
        }

        iter = movedChildren.iterator();
        while (iter.hasNext()) {
            Change change = iter.next();
            ChildName prevName = this.snapshotNode.getPredecessorChildName(change.getChildName(),
                    change.getSnapshotNode());
            filteredChanges.add(new Change(EventType.CHILD_MOVED, change.getSnapshotNode(), change.getChildName(),
                    prevName));
        }

        // Output order is all removals, then additions, moves and changes, each in the order
        // collected.
        iter = changedChildren.iterator();
        while (iter.hasNext()) {
            Change change = iter.next();
            ChildName prevName = this.snapshotNode
                    .getPredecessorChildName(change.getChildName(), change.getSnapshotNode());
            filteredChanges.add(new Change(EventType.CHILD_CHANGED, change.getSnapshotNode(), change
                    .getChildName(), prevName));
        }
        // A VALUE event carrying the whole view follows only when the inherited complete flag is
        // set and at least one child event was produced.
        if (this.complete && filteredChanges.size() > 0) {
            filteredChanges.add(new Change(Constants.EventType.VALUE, this.snapshotNode));
        }
        return filteredChanges;
    }

    /**
     * Each bound is checked against the key together with the node's own priority; an empty list
     * accepts any child.
     */
    private boolean meetsConstraints(Node node, ChildName key, List<Constraint> constraints) {
        Iterator<Constraint> iter = constraints.iterator();
        NodePriority priority = node.getPriority();
        while (iter.hasNext()) {
            if (!iter.next().meetsConstraint(key, priority)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks children from the first, or from the last when reverse, counting those that pass the
     * bounds, and returns the name where the count reaches zero. If fewer than limit pass, the
     * last passing one is returned, and a leaf or no passing child gives null. A limit of zero or
     * less never reaches zero on decrement, so it also yields the last passing child.
     */
    private ChildName getLimitName(Node node, final List<Constraint> constraints, int limit, boolean reverse) {
        if (node.isLeafNode()) {
            return null;
        }
        final LimitProgress progress = new LimitProgress(limit, null);
        ChildrenNode.ShortCircuitingChildVisitor visitor = new ChildrenNode.ShortCircuitingChildVisitor() {
            @Override
            public boolean shouldContinue(ChildName key, Node value) {
                if (meetsConstraints(value, key, constraints)) {
                    progress.setLastChild(key);
                    if (progress.decrementLimit()) {
                        return false;
                    }
                }
                return true;
            }
        };
        ((ChildrenNode) node).forEachChild(visitor, reverse);
        return progress.getLastChild();
    }

    /**
     * One bound on a child's name and priority, built in filterChanges from the query parameters.
     */
    private interface Constraint {
        public boolean meetsConstraint(ChildName key, NodePriority priority);
    }

    /**
     * Holds mutable flags for the anonymous visitor in filterChanges, which cannot assign captured
     * local variables.
     */
    private static class WindowProgress {
        private boolean adding = false;
        private boolean deleting = false;

        public boolean isAdding() {
            return adding;
        }

        public void setAdding(boolean adding) {
            this.adding = adding;
        }

        public boolean isDeleting() {
            return deleting;
        }

        public void setDeleting(boolean deleting) {
            this.deleting = deleting;
        }
    }

    /**
     * Counter and last match for the visitor in getLimitName, kept in an object for the same
     * reason.
     */
    private static class LimitProgress {
        private int limit;
        private ChildName lastChild;

        private LimitProgress(int limit, ChildName lastChild) {
            this.limit = limit;
            this.lastChild = lastChild;
        }

        public boolean decrementLimit() {
            // The count is decremented first, so this returns true when the call brings it from 1
            // to 0.
            return --limit == 0;
        }

        public ChildName getLastChild() {
            return lastChild;
        }

        public void setLastChild(ChildName lastChild) {
            this.lastChild = lastChild;
        }
    }

}
