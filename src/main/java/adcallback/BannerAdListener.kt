/*
 * AdManager.showAd reports here whether an app-open ad finished loading or was closed.
 */
package adcallback

/** Process-wide listener of AdManager's ads shown over the current screen (AdManager.setAdListener). */
interface BannerAdListener {
    fun onAdLoaded()
    fun onAdFailedToLoad()
    fun onAdClosed()
}
