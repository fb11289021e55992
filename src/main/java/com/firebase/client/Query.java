/*
 * Bundles the repo, path and parameters that a view is built from, and hands all three back
 * unchanged. The params object is held by reference and QueryParams has setters, so changing it
 * after building the query changes this query too.
 */
package com.firebase.client;

import com.firebase.client.core.Path;
import com.firebase.client.core.Repo;
import com.firebase.client.core.view.QueryParams;

/**
 * A location in a database together with the bounds and limit that select its children.
 */
public class Query {

    private final Repo repo;
    private final Path path;
    private final QueryParams params;

    public Query(Repo repo, Path path, QueryParams params) {
        this.repo = repo;
        this.path = path;
        this.params = params;
    }

    public Repo getRepo() {
        return repo;
    }

    public Path getPath() {
        return path;
    }

    public QueryParams getParams() {
        return params;
    }
}
