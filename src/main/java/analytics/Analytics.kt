/*
 * Every form of event funnels into logEvent, which joins its parameters into one debug log line,
 * and screen views go through logScreen. The flag methods read and write booleans in
 * PreferencesStore under the key the caller gives.
 */
package analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import app.prefs.PreferencesStore

/**
 * Records events and screen views to the log (the app has no analytics service here), and keeps
 * the first-time flags in the app's preferences. The callers use several names for the same call.
 */
object Analytics {

    private const val TAG = "Analytics"

    /**
     * Parameters are joined with " | ", and a null entry prints as "null". For example, ("game",
     * "start", null) logs "event: game | start | null".
     */
    fun logEvent(vararg params: String?) {
        Log.d(TAG, "event: " + params.joinToString(" | "))
    }

    fun logEventMinimal(category: String, action: String, label: String) = logEvent(category, action, label)

    fun logEventSimple(category: String, action: String, label: String) = logEvent(category, action, label)

    fun logCategoryEvent(category: String, action: String, label: String) = logEvent(category, action, label)

    fun logDetailedEvent(category: String, action: String, label: String, value: String) =
        logEvent(category, action, label, value)

    fun sendEvent(category: String, action: String, label: String, value: String) =
        logEvent(category, action, label, value)

    /**
     * The bundle is flattened into key=value pairs joined by ", " and logged as one parameter
     * after the name. A bundle holding a=1 and b=2 gives "event: name | a=1, b=2".
     */
    fun logEventWithParams(name: String, params: Bundle) =
        logEvent(name, params.keySet().joinToString { "$it=${params.get(it)}" })

    fun logScreen(name: String) {
        Log.d(TAG, "screen: $name")
    }

    fun sendScreenView(name: String) = logScreen(name)

    fun setUserEmail(email: String?) {
        // Logs only whether a non-blank email was given, never the address itself.
        Log.d(TAG, "user email set: ${!email.isNullOrBlank()}")
    }

    /**
     * The value comes from PreferencesStore, including the default for a key that was never set;
     * getBooleanPref is another name for this.
     */
    fun hasFlag(context: Context, key: String): Boolean = PreferencesStore.getBoolean(context, key)

    fun getBooleanPref(context: Context, key: String): Boolean = hasFlag(context, key)

    fun setFlag(context: Context, key: String, value: Boolean) = PreferencesStore.putBoolean(context, key, value)

    fun setBooleanPref(context: Context, key: String, value: Boolean) = setFlag(context, key, value)
}
