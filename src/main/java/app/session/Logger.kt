package app.session

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Crashlytics / logcat wrapper. */
object Logger {

    /** Debug logging is disabled; the message is ignored. */
    fun logDebug(tag: String?, message: String) {
    }

    fun logException(tag: String, e: Exception) {
        // Each exception goes to both Crashlytics and logcat, with an empty log message.
        FirebaseCrashlytics.getInstance().recordException(e)
        Log.e(tag, "", e)
    }
}
