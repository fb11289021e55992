/*
 * An immutable code and message pair that EventRaiser passes unchanged to every cancelled
 * listener.
 */
package com.firebase.client;

/**
 * An error handed to listeners when their view is cancelled.
 */
public class FirebaseError {

    private final int code;
    private final String message;

    public FirebaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
