/*
 * An unchecked exception that carries only a message.
 */
package com.firebase.client;

public class FirebaseException extends RuntimeException {

    public FirebaseException(String message) {
        super(message);
    }
}
