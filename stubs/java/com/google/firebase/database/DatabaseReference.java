// Stand-in for Firebase Realtime Database (no database server here): a path in the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final String[] path;

    DatabaseReference(FirebaseDatabase db, String[] path) {
        this.db = db;
        this.path = path;
    }

    /** The last part of the path, or null for the root. */
    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    public DatabaseReference child(String pathString) {
        DatabaseReference sub = db.getReference(pathString);
        String[] joined = Arrays.copyOf(path, path.length + sub.path.length);
        System.arraycopy(sub.path, 0, joined, path.length, sub.path.length);
        return new DatabaseReference(db, joined);
    }

    /** A child under a new unique key. */
    public DatabaseReference push() {
        return child(db.nextPushKey());
    }

    /** Stores value at this path (null removes it); the write completes at once. */
    @SuppressWarnings("unchecked")
    public Task<Void> setValue(Object value) {
        synchronized (db) {
            Map<String, Object> node = db.root;
            for (int i = 0; i < path.length - 1; i++) {
                Object next = node.get(path[i]);
                if (!(next instanceof Map)) {
                    next = new LinkedHashMap<String, Object>();
                    node.put(path[i], next);
                }
                node = (Map<String, Object>) next;
            }
            if (path.length == 0) {
                db.root.clear();
                if (value instanceof Map) db.root.putAll((Map<String, Object>) value);
            } else if (value == null) {
                node.remove(path[path.length - 1]);
            } else {
                // The object is kept as given; the library instead converts beans to maps on write
                // and throws for types it cannot store.
                node.put(path[path.length - 1], value);
            }
        }
        // The library's task completes once the server commits the write; this one is done
        // already.
        return Tasks.forResult(null);
    }

    /** What is stored at this path: the object written, a map of children, or null. For tests. */
    @SuppressWarnings("unchecked")
    public Object storedValue() {
        synchronized (db) {
            Object node = db.root;
            for (String part : path) {
                if (!(node instanceof Map)) return null;
                node = ((Map<String, Object>) node).get(part);
            }
            return node;
        }
    }
}
