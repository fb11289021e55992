/*
 * Hands out per-component loggers: each call wraps the java.util.logging logger of that name,
 * which that library shares across calls with the same name.
 */
package com.firebase.client.core;

import com.firebase.client.utilities.LogWrapper;

import java.util.logging.Logger;

public class Context {

    /**
     * The component's name is the java.util.logging logger's name.
     */
    public LogWrapper getLogger(String component) {
        return new LogWrapper(Logger.getLogger(component));
    }
}
