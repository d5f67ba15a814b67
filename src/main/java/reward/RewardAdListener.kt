/*
 * Each load or show failure passes its error text, and the success steps take no arguments.
 */
package reward

/** Follows one rewarded ad: load, show, reward and close. */
interface RewardAdListener {
    fun onUserEarnedReward()
    fun onAdFailedToLoad(error: String)
    fun onAdFailedToShow(error: String)
    fun onRewardedAdLoaded()
    fun onAdClosed()
}
