/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase:firebase-database), which Maven
 * Central doesn't serve: one in-memory tree of values by path for the life of the process, with
 * value listeners called on the main thread, and just the members that the app calls.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final Map<String, Object> root = new HashMap<>();
    private final Map<ValueEventListener, String> listeners = new ConcurrentHashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized DataSnapshot read(String path) {
        return new DataSnapshot(copy(find(root, path)));
    }

    /** Writes each value at its path (null removes it), then calls each listener at or above or below one. */
    @SuppressWarnings("unchecked")
    synchronized void write(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String[] keys = entry.getKey().split("/");
            Map<String, Object> node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                if (!(node.get(keys[i]) instanceof Map)) {
                    node.put(keys[i], new HashMap<String, Object>());
                }
                node = (Map<String, Object>) node.get(keys[i]);
            }
            if (entry.getValue() == null) {
                node.remove(keys[keys.length - 1]);
            } else {
                node.put(keys[keys.length - 1], copy(entry.getValue()));
            }
        }
        // Every write that touches a listener's path calls that listener, even if the value is
        // unchanged, unlike Firebase, which raises no event when the data does not change.
        for (Map.Entry<ValueEventListener, String> listener : listeners.entrySet()) {
            for (String path : values.keySet()) {
                if ((path + "/").startsWith(listener.getValue() + "/") || (listener.getValue() + "/").startsWith(path + "/")) {
                    deliver(listener.getKey(), listener.getValue());
                    break;
                }
            }
        }
    }

    synchronized void listen(ValueEventListener listener, String path) {
        // Each listener keeps one path, so attaching it again elsewhere drops the first path,
        // unlike Firebase, where one listener can watch several references.
        listeners.put(listener, path);
        deliver(listener, path);
    }

    synchronized void unlisten(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private void deliver(ValueEventListener listener, String path) {
        DataSnapshot snapshot = read(path);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (path.equals(listeners.get(listener))) {
                listener.onDataChange(snapshot);
            }
        });
    }

    /** The value at path below node, or null. */
    static Object find(Object node, String path) {
        for (String key : path.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node instanceof Map && ((Map<?, ?>) node).isEmpty() ? null : node;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }
}
