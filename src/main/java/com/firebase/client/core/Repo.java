package com.firebase.client.core;

/**
 * Stand-in for the database connection that queries and references point into. The view layer
 * reads nothing from it; it only identifies the database.
 */
public class Repo {
}
