package appopen

import android.app.Activity
import android.content.Context
import app.session.AsyncExecutors

/**
 * The app-open ad: loaded while the splash screen runs and shown over a screen when the app comes
 * back to the foreground (AdManager.showAd). The ads stand-in has no app-open format, so a load
 * ends in "no ad" and no ad is ever available; the callers then go on without one.
 */
object AppOpenAdManager {

    private var loading = false

    /** onResult hears on the main thread whether an ad was loaded. */
    fun loadAd(activity: Activity, onResult: ((Boolean) -> Unit)? = null) {
        if (loading) return
        loading = true
        AsyncExecutors.mainExecutor.execute {
            loading = false
            onResult?.invoke(false)
        }
    }

    fun isAdAvailable(context: Context): Boolean = false

    /** Shows the loaded ad; false when there is none. onClosed runs when the shown ad closes. */
    fun showAd(activity: Activity, onClosed: () -> Unit): Boolean = false
}
