// Stand-in for Google Play services Tasks (not served here): makes completed tasks.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        // Result is not kept.
        return new Task<>();
    }
}
