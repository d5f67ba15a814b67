// Stand-in for Google Play services Tasks (not served here): a task that has already succeeded when handed out;
// addOnCompleteListener runs the listener at once.
package com.google.android.gms.tasks;

public class Task<TResult> {
    Task() {
    }

    public boolean isSuccessful() {
        return true;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
