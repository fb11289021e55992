/*
 * Holds the repo and path that name one database location; only the name is read here, taken as
 * the path's last piece, so "/scores/bob" gives "bob".
 */
package com.firebase.client;

import com.firebase.client.core.Path;
import com.firebase.client.core.Repo;

/**
 * A reference to one location in a database.
 */
public class Firebase {

    private final Repo repo;
    private final Path path;

    public Firebase(Repo repo, Path path) {
        this.repo = repo;
        this.path = path;
    }

    /**
     * @return The last name of this location's path, or null at the root
     */
    public String getName() {
        return path.getBack();
    }
}
