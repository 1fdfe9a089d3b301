/* Stand-in for a Firebase Realtime Database value, as it was when read: see FirebaseDatabase. */
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(FirebaseDatabase.find(value, path));
    }

    /** A stored number comes back as a Double, as the database keeps numbers without their Java type. */
    public <T> T getValue(Class<T> valueType) {
        if (value instanceof Number && valueType == Double.class) {
            return valueType.cast(((Number) value).doubleValue());
        }
        // Any type other than Double is a plain cast that throws ClassCastException, where
        // Firebase throws DatabaseException when a conversion fails.
        return valueType.cast(value);
    }
}
