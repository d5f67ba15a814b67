/*
 * Loads at most one app-open ad at a time through the Google Mobile Ads SDK, keeps it until it is
 * shown, and tells waiting callers whether the load worked. loadAd queues the caller's callback
 * and starts a load only if none is running. answer stores the result and calls every queued
 * callback once. showAd hands the stored ad out once and clears it, so another loadAd is needed
 * before the next show.
 */
package appopen

import android.app.Activity
import android.content.Context
import app.session.AsyncExecutors
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

/**
 * The app-open ad: loaded while the splash screen runs and shown over a screen when the app comes
 * back to the foreground (AdManager.showAd).
 */
object AppOpenAdManager {

    private const val APP_OPEN_AD_UNIT = "app_open"

    private var ad: AppOpenAd? = null
    private var loading = false
    private val waiting = ArrayList<(Boolean) -> Unit>()

    /**
     * Loads an ad on the main thread; onResult hears there whether one was loaded. A call while a
     * load runs waits for that load.
     */
    fun loadAd(activity: Activity, onResult: ((Boolean) -> Unit)? = null) {
        AsyncExecutors.mainExecutor.execute {
            onResult?.let { waiting.add(it) }
            // For example, two loadAd calls before the first load returns queue two callbacks but
            // start only one load; answer(loaded) then calls both with true.
            if (!loading) {
                loading = true
                AppOpenAd.load(activity, APP_OPEN_AD_UNIT, AdRequest.Builder().build(), object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(loaded: AppOpenAd) = answer(loaded)
                    override fun onAdFailedToLoad(error: LoadAdError) = answer(null)
                })
            }
        }
    }

    private fun answer(loaded: AppOpenAd?) {
        loading = false
        // A failed load sets ad to null, dropping any ad loaded earlier.
        ad = loaded
        // Copying and then clearing before the calls means each callback hears exactly one result,
        // and a later load starts with a fresh queue.
        val listeners = ArrayList(waiting)
        waiting.clear()
        listeners.forEach { it(loaded != null) }
    }

    fun isAdAvailable(context: Context): Boolean = ad != null

    /** Shows the loaded ad; false when there is none. onClosed runs when the shown ad closes. */
    fun showAd(activity: Activity, onClosed: () -> Unit): Boolean {
        val shown = ad ?: return false
        // Clearing before show means a second showAd returns false until another load succeeds.
        ad = null
        shown.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = onClosed()
            // onClosed runs on dismissal and also when the ad fails to show, so the caller's
            // continuation runs in both cases.
            override fun onAdFailedToShowFullScreenContent(error: AdError) = onClosed()
        })
        shown.show(activity)
        return true
    }
}
