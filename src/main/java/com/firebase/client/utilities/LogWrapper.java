/*
 * Wraps one java.util.logging logger; logsDebug lets callers skip building a message when FINE is
 * off, and debug writes at FINE.
 */
package com.firebase.client.utilities;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One component's logger. Debug lines go to java.util.logging at level FINE.
 */
public class LogWrapper {

    private final Logger logger;

    public LogWrapper(Logger logger) {
        this.logger = logger;
    }

    public boolean logsDebug() {
        return logger.isLoggable(Level.FINE);
    }

    public void debug(String message) {
        logger.fine(message);
    }
}
