// Stand-in for Firebase Crashlytics (no crash service here): writes the user id and each recorded exception to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private String userId;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        Log.i(TAG, "user " + userId);
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "user " + userId, throwable);
    }
}
