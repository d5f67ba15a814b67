// Stand-in for Firebase Realtime Database (no database server here): one in-memory tree per process; what is
// written through a DatabaseReference stays there and can be read back with DatabaseReference.storedValue().
package com.google.firebase.database;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final Map<String, Object> root = new LinkedHashMap<>();
    private long pushCount;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }

    public DatabaseReference getReference(String path) {
        // Path characters Firebase rejects (such as . # $ [ ]) pass here unchecked, where Firebase
        // throws DatabaseException.
        return new DatabaseReference(this, Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new));
    }

    /** Unique keys that sort in the order they were made: the time, then a running count. */
    synchronized String nextPushKey() {
        return String.format("-%013d%08d", System.currentTimeMillis(), ++pushCount);
    }
}
