/*
 * AdManager calls it both when an interstitial is dismissed and when it fails to show.
 */
package adcallbacks

/** Told when an interstitial closes. */
interface AdCloseListener {
    fun onAdClosed()
}
