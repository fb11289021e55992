/*
 * Splits a path text on "/" and drops empty pieces, so "/a//b/", "a/b" and "/a/b" are equal, and
 * both "" and "/" give the root. Paths are not changed after construction: child copies the list,
 * while popFront and getParent share it through subList views.
 */
package com.firebase.client.core;

import java.util.ArrayList;
import java.util.List;

/**
 * A location in the tree, such as "/a/b". The empty text and "/" are the root.
 */
public class Path {

    private final List<String> pieces;

    public Path(String pathString) {
        this.pieces = new ArrayList<String>();
        for (String piece : pathString.split("/")) {
            if (!piece.isEmpty()) {
                this.pieces.add(piece);
            }
        }
    }

    private Path(List<String> pieces) {
        this.pieces = pieces;
    }

    public boolean isEmpty() {
        return pieces.isEmpty();
    }

    /**
     * Not for the root, which has no names.
     */
    public String getFront() {
        // On the root this throws IndexOutOfBoundsException, so check isEmpty first.
        return pieces.get(0);
    }

    /**
     * @return This path without its first name; not for the root
     */
    public Path popFront() {
        // On the root subList(1, 0) throws IllegalArgumentException; the callers here check
        // isEmpty before calling it.
        return new Path(pieces.subList(1, pieces.size()));
    }

    /**
     * @return The last name, or null at the root
     */
    public String getBack() {
        return isEmpty() ? null : pieces.get(pieces.size() - 1);
    }

    /**
     * @return The parent path, or null at the root
     */
    public Path getParent() {
        return isEmpty() ? null : new Path(pieces.subList(0, pieces.size() - 1));
    }

    public Path child(String childName) {
        List<String> childPieces = new ArrayList<String>(pieces);
        childPieces.add(childName);
        return new Path(childPieces);
    }

    @Override
    public boolean equals(Object obj) {
        // List equality compares pieces in order and works across subList views, so a path built
        // by popFront equals one parsed from the same text.
        return (obj instanceof Path) && pieces.equals(((Path) obj).pieces);
    }

    @Override
    public int hashCode() {
        return pieces.hashCode();
    }
}
