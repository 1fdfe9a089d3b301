/* Stand-in for Firebase Realtime Database's error, which the in-memory tree never raises: see FirebaseDatabase. */
package com.google.firebase.database;

/**
 * Only a message is kept; Firebase's error also carries a code.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
