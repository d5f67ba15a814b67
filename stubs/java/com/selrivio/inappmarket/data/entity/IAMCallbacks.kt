// Stand-in for the SelriVio in-app market SDK (no billing service here): the callbacks of its store views.
package com.selrivio.inappmarket.data.entity

interface IAMStoreViewCallback {
    fun iamClose()
    fun iamLoadRewardAd()
    fun notPermanentUser()
    fun iamShowRewardAd(callback: IAMRewardAdRequestCallback) {}
}

interface IAMRemoveAdsSecondaryActionViewCallback : IAMStoreViewCallback {
    fun onSecondaryCTAClick()
}

fun interface IAMDataRefreshCallback {
    fun onDataRefreshed()
}

interface IAMRewardAdRequestCallback {
    fun onUserEarnedReward()
    fun onRewardedAdFailedToLoad()
    fun onRewardedAdFailedToShow()
    /** alreadyLoaded: the ad was ready when asked; returns whether it is still wanted. */
    fun onRewardedAdLoaded(alreadyLoaded: Boolean): Boolean
    fun onRewardAdClosed()
    fun rewardVideoLoading()
    fun rewardVideoLoadRequested()
}
