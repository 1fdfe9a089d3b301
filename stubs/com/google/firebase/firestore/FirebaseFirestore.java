/*
 * Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), which Maven Central
 * doesn't serve: documents by collection and id, kept in memory for the life of the process, with
 * just the members that the app calls.
 */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    final Map<String, Map<String, Object>> documents = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    /**
     * Any path is taken, unlike Firestore, which rejects a collection path with an even number of
     * segments.
     */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
