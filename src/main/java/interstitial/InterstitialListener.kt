/*
 * The listener carries no result; it only learns that the ad has closed.
 */
package interstitial

/** Told when the exit interstitial closes. */
interface InterstitialListener {
    fun onAdClosed()
}
