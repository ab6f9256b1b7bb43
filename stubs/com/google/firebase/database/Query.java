package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/** Stand-in for Firebase Realtime Database's Query: the node at a path, optionally filtered. */
public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final Object equalTo;

    Query(FirebaseDatabase database, List<String> path, String orderBy, Object equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, null);
    }

    /** Keeps the children whose orderByChild key holds value. */
    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        // Removes the listener from every query, unlike Firebase, which removes it from this query
        // only.
        database.unlisten(listener);
    }

    Object value() {
        Object node = database.read(path);
        // Without equalTo, children stay in key order; Firebase orders them by the orderByChild
        // value.
        if (equalTo == null || !(node instanceof Map)) return node;
        Map<String, Object> matches = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet())
            if (e.getValue() instanceof Map && Objects.equals(((Map<?, ?>) e.getValue()).get(orderBy), equalTo))
                matches.put((String) e.getKey(), e.getValue());
        return matches.isEmpty() ? null : matches;
    }
}
