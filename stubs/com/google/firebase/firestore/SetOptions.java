/* Stand-in for Cloud Firestore's write options, of which the app uses merge() alone: see FirebaseFirestore. */
package com.google.firebase.firestore;

public final class SetOptions {
    private SetOptions() {
    }

    public static SetOptions merge() {
        return new SetOptions();
    }
}
