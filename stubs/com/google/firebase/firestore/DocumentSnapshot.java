/* Stand-in for a Cloud Firestore document as it was when read: see FirebaseFirestore. */
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public Double getDouble(String field) {
        // Only top-level keys are read, unlike Firestore, which reads a dotted field path as
        // nested fields.
        Number value = data == null ? null : (Number) data.get(field);
        return value == null ? null : value.doubleValue();
    }
}
