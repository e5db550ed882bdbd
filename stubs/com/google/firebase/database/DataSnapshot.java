// Stand-in for Firebase Realtime Database (a server holding one JSON tree): an unchanging copy of
// one node, taken when a listener is called.
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** A leaf value, a Map for an inner node, or null when the node does not exist. */
    public Object getValue() {
        return value;
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String childKey = key;
        for (String k : DatabaseReference.split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(k) : null;
            childKey = k;
        }
        return new DataSnapshot(childKey, node);
    }
}
