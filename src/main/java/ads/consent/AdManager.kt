/*
 * A single instance owns the app's ad objects and their loading state. The companion keeps that
 * instance, the consent flag and the app-open listener, and adsAllowed gates most requests on
 * consent and the removed-ads flag. Full-screen ads follow a load-once, show-once cycle: a load is
 * skipped while an ad is held or already loading, show clears the held ad before showing it, and
 * the close callback reports to the listener saved beforehand. Banners are collected in a list so
 * that pause, resume, destroy and release can reach them. initialize must run before
 * loadInterstitial, which uses the context it stores.
 */
package ads.consent

import adcallback.BannerAdListener
import adcallbacks.AdCloseListener
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.prefs.PreferencesStore
import app.session.AsyncExecutors
import appopen.AppOpenAdManager
import callback.Callback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.selrivio.threemenmorris.common.remoteconfig.RemoteConfigHelper
import compat.ContextInstaller
import dialogcallbacks.AdDismissListener
import interstitial.InterstitialListener
import nativead.NativeAdAssets
import popup.PopupDismissListener
import reward.RewardAdListener
import store.AdsHelper

/**
 * The app's ads: banners, the game and exit interstitials, the rewarded ad, native ads in the
 * action popups, the "no network" ad view, and the app-open ad shown over the current screen.
 * Ads are requested only once the consent flow has answered and while ads are not removed; a load
 * that ends in "no ad" lets each caller go on without one.
 */
class AdManager private constructor() {

    /**
     * This state is process-wide and shared by every caller of getInstance.
     */
    companion object {
        /**
         * The ad unit ids below are passed unchanged to every load of their format.
         */
        private const val BANNER_AD_UNIT = "banner"
        private const val INTERSTITIAL_AD_UNIT = "interstitial"
        private const val EXIT_INTERSTITIAL_AD_UNIT = "exit_interstitial"
        private const val REWARDED_AD_UNIT = "rewarded"
        private const val NATIVE_AD_UNIT = "native"

        /**
         * Created once with the class, so getInstance always returns this same object.
         */
        private val manager = AdManager()
        /**
         * Holds one listener at a time; a later setAdListener replaces the earlier one.
         */
        private var bannerAdListener: BannerAdListener? = null
        /**
         * Stays false until resolveConsent runs, so no gated ad is requested before the consent
         * answer arrives.
         */
        private var consented = false

        fun getInstance(): AdManager = manager

        /** The listener of the app-open ad shown over the current screen. */
        fun setAdListener(listener: BannerAdListener) {
            bannerAdListener = listener
        }

        /** Shows the app-open ad over activity when one is loaded; otherwise loads one. Either way the listener hears the end. */
        fun showAd(activity: Activity) {
            // With no consent or with ads removed, the listener hears a failed load at once, so a
            // screen waiting on it can go on.
            if (!adsAllowed()) {
                bannerAdListener?.onAdFailedToLoad()
                return
            }
            // A loaded ad is shown and its close is reported. Otherwise only a load starts,
            // nothing shows on this call, and the listener hears whether the load succeeded.
            if (AppOpenAdManager.isAdAvailable(activity)) {
                AppOpenAdManager.showAd(activity) { bannerAdListener?.onAdClosed() }
            } else {
                AppOpenAdManager.loadAd(activity) { loaded ->
                    if (loaded) bannerAdListener?.onAdLoaded() else bannerAdListener?.onAdFailedToLoad()
                }
            }
        }

        /** The consent flow's answer; ads are requested from then on when it is true. */
        fun resolveConsent(isConsented: Boolean): Boolean {
            // Returns its argument so the caller can use the answer directly.
            consented = isConsented
            return isConsented
        }

        /**
         * Both conditions must hold, so removing ads turns off every gated request even after
         * consent.
         */
        private fun adsAllowed(): Boolean = consented && !AdsHelper.AppOpenAdManager.hasRemovedAds()
    }

    /**
     * Keeps the application context rather than the activity, so this long-lived object does not
     * hold on to a screen. It stays null until initialize runs.
     */
    private var context: Context? = null
    /**
     * Holds every banner added and not yet failed, destroyed or released.
     */
    private val banners = ArrayList<AdView>()
    /**
     * Kept so that hideExitAd can reach the rectangle banner. It is null when ads were not
     * allowed, because addBanner then returns null.
     */
    private var rectBanner: AdView? = null
    private var interstitial: InterstitialAd? = null
    /**
     * Each loading flag blocks a second load while one is in flight, and both load callbacks reset
     * it.
     */
    private var interstitialLoading = false
    /**
     * Saved before the ad is shown, because the close arrives later through closeCallback.
     */
    private var interstitialCloseListener: AdCloseListener? = null
    private var exitInterstitial: InterstitialAd? = null
    private var exitInterstitialLoading = false
    private var exitListener: InterstitialListener? = null
    private var rewardedAd: RewardedAd? = null
    private var rewardLoading = false
    private var rewardListener: RewardAdListener? = null
    /**
     * Read by showPopupWithDismiss and written only by setGamePlayCount.
     */
    private var gamePlayCount = 0L

    fun getConsentManager(): ConsentManager = ConsentManager.getInstance(ContextInstaller.context)

    fun initialize(activity: Activity) {
        context = activity.applicationContext
    }

    // Banners

    fun showBannerAd(activity: Activity, container: ViewGroup) {
        // The remote-config flag is passed to BannerAdSizer, which picks the size for this
        // container.
        addBanner(activity, container, BannerAdSizer.getAdSize(activity, container, RemoteConfigHelper.canShowAdaptiveBannerAd()))
    }

    /**
     * This method and loadBannerAd are other names for showBannerAd.
     */
    fun loadBanner(activity: Activity, container: ViewGroup) = showBannerAd(activity, container)

    fun loadBannerAd(activity: Activity, container: ViewGroup) = showBannerAd(activity, container)

    /** The rectangle banner shown with the exit popup. */
    fun showRectBannerAd(activity: Activity, container: ViewGroup) {
        // A fixed 300×250 rectangle. Each call replaces the reference held from the previous call.
        rectBanner = addBanner(activity, container, AdSize(300, 250))
    }

    fun hideExitAd() {
        // INVISIBLE keeps the banner's space in the layout, and the ad itself stays loaded and in
        // the list.
        rectBanner?.visibility = View.INVISIBLE
    }

    /**
     * Returns the added AdView, or null when ads are not allowed, in which case the container is
     * left untouched.
     */
    private fun addBanner(activity: Activity, container: ViewGroup, size: AdSize): AdView? {
        if (!adsAllowed()) return null
        val adView = AdView(activity)
        adView.setAdSize(size)
        adView.adUnitId = BANNER_AD_UNIT
        adView.adListener = object : AdListener() {
            // A failed load undoes the add below, so no empty slot remains and pause or resume
            // never reach a dead view.
            override fun onAdFailedToLoad(error: LoadAdError) {
                // No ad: the empty slot is taken out again.
                container.removeView(adView)
                banners.remove(adView)
                adView.destroy()
            }
        }
        // Clears the container first, so a repeated call replaces the shown banner. The replaced
        // AdView stays in banners until destroy or release frees it.
        container.removeAllViews()
        container.addView(adView)
        banners.add(adView)
        adView.loadAd(AdRequest.Builder().build())
        return adView
    }

    // Interstitials

    fun loadInterstitial() {
        // Does nothing until initialize has stored a context.
        val ctx = context ?: return
        // Skips the load when ads are not allowed, an ad is already held, or a load is in flight,
        // so at most one game interstitial exists.
        if (!adsAllowed() || interstitial != null || interstitialLoading) return
        interstitialLoading = true
        InterstitialAd.load(ctx, INTERSTITIAL_AD_UNIT, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialLoading = false
                interstitial = ad
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                // Only clears the flag. There is no retry here, so the next call to
                // loadInterstitial tries again.
                interstitialLoading = false
            }
        })
    }

    /**
     * Covers only the game interstitial, not the exit one.
     */
    fun isInterstitialReady(): Boolean = interstitial != null

    fun setInterstitialCloseListener(listener: AdCloseListener) {
        interstitialCloseListener = listener
    }

    fun showInterstitialAd(activity: Activity) {
        // With nothing loaded it returns without telling the close listener.
        val ad = interstitial ?: return
        // Cleared before show, so the same ad is never shown twice and the reload in the callback
        // is not blocked.
        interstitial = null
        // The listener hears the close first, then the next interstitial is loaded for a later
        // show.
        ad.setFullScreenContentCallback(closeCallback {
            interstitialCloseListener?.onAdClosed()
            loadInterstitial()
        })
        ad.show(activity)
    }

    /**
     * The interstitial before a game: counts the game and shows the ad when the play-count rule
     * allows it and one is loaded. Returns whether it was shown; the listener then hears its close.
     */
    fun showInterstitialAd(activity: Activity, playCount: Long, listener: AdCloseListener): Boolean {
        // Stores playCount + 1 before any check, so every game is counted even when no ad shows.
        // For example, 4 is stored for a playCount of 3.
        PreferencesStore.putLong(activity, "PREF_GAME_PLAY_COUNT", playCount + 1)
        // The rule uses the count as passed, before the increment. With a cutoff of 3, games
        // passed as 0, 1 and 2 get no ad, and from 3 on one may show.
        if (!playCountAllowsAd(playCount) || !isInterstitialReady()) return false
        // Replaces any close listener set before, including one from showPopupWithDismiss.
        setInterstitialCloseListener(listener)
        showInterstitialAd(activity)
        return true
    }

    /**
     * Only kept in memory; storing the count is done by showInterstitialAd.
     */
    fun setGamePlayCount(context: Context, count: Long) {
        gamePlayCount = count
    }

    /**
     * The remote switch must be on and the count must have reached the cutoff.
     */
    private fun playCountAllowsAd(count: Long): Boolean =
        RemoteConfigHelper.canShowAdOnStartGame() && count >= RemoteConfigHelper.getStartGameAdCutoffCount()

    /** The home screen's ad popup: the loaded interstitial, under the play-count rule. */
    fun showPopupWithDismiss(activity: Activity, rootView: ViewGroup, listener: PopupDismissListener, tag: String): Boolean {
        // Uses the count held in memory, which this call does not increment.
        if (!playCountAllowsAd(gamePlayCount) || !isInterstitialReady()) return false
        // Adapts the popup's dismiss callback to the interstitial close, so the popup hears either
        // a dismissal or a failure to show.
        setInterstitialCloseListener(object : AdCloseListener {
            override fun onAdClosed() = listener.onDismiss()
        })
        showInterstitialAd(activity)
        return true
    }

    /** Loads the exit interstitial when none is loaded yet, so a later back press may find it. */
    fun isExitAdReady(): Boolean {
        // Returns the state as of now, so the first call usually gives false while the load runs,
        // and a later back press may find the ad.
        if (exitInterstitial == null) loadExitAd()
        return exitInterstitial != null
    }

    fun loadExitInterstitial(listener: InterstitialListener) {
        // Replaces any earlier exit listener. That listener hears the close in
        // showExitInterstitial.
        exitListener = listener
        loadExitAd()
    }

    fun showExitInterstitial(activity: Activity) {
        // With nothing loaded it returns without telling exitListener.
        val ad = exitInterstitial ?: return
        exitInterstitial = null
        // Unlike the game interstitial, nothing is reloaded here after the exit ad closes.
        ad.setFullScreenContentCallback(closeCallback { exitListener?.onAdClosed() })
        ad.show(activity)
    }

    private fun loadExitAd() {
        if (!adsAllowed() || exitInterstitial != null || exitInterstitialLoading) return
        exitInterstitialLoading = true
        // Uses ContextInstaller.context instead of the stored context, so this load works before
        // initialize.
        InterstitialAd.load(ContextInstaller.context, EXIT_INTERSTITIAL_AD_UNIT, AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    exitInterstitialLoading = false
                    exitInterstitial = ad
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    exitInterstitialLoading = false
                }
            })
    }

    /**
     * Dismissal and failure to show both run onClosed, so a caller waiting on the close is
     * released either way.
     */
    private fun closeCallback(onClosed: () -> Unit) = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() = onClosed()
        override fun onAdFailedToShowFullScreenContent(error: AdError) = onClosed()
    }

    // Rewarded ad

    fun loadRewardAd(activity: Activity) {
        // Only the held and in-flight checks apply here; adsAllowed is not checked for the
        // rewarded ad.
        if (rewardedAd != null || rewardLoading) return
        rewardLoading = true
        RewardedAd.load(activity, REWARDED_AD_UNIT, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                rewardLoading = false
                rewardedAd = ad
                // Reports to whichever listener is set when the load ends, not the one set when it
                // began.
                rewardListener?.onRewardedAdLoaded()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                rewardLoading = false
                rewardListener?.onAdFailedToLoad(error.message)
            }
        })
    }

    fun isRewardAdReady(): Boolean = rewardedAd != null

    fun isRewardAdLoading(): Boolean = rewardLoading

    fun setRewardListener(listener: RewardAdListener) {
        rewardListener = listener
    }

    fun showRewardAd(activity: Activity) {
        // With nothing loaded, the listener hears a failure to show at once.
        val ad = rewardedAd ?: return run { rewardListener?.onAdFailedToShow("No rewarded ad loaded.") }
        // Cleared before show. Nothing here reloads it, so loadRewardAd must run again before the
        // next show.
        rewardedAd = null
        ad.setFullScreenContentCallback(object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                rewardListener?.onAdClosed()
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                rewardListener?.onAdFailedToShow(error.message)
            }
        })
        // The earned reward is reported through this lambda, apart from the close and failure
        // callbacks.
        ad.show(activity) { rewardListener?.onUserEarnedReward() }
    }

    // Native ads

    /** Loads a native ad for slot: onLoaded hears call(ad) and the slot shows; with no ad it is hidden. */
    fun loadNativeAd(context: Context, slot: View, onLoaded: Callback) {
        // When ads are not allowed the slot is hidden and onLoaded is never called.
        if (!adsAllowed()) {
            slot.visibility = View.GONE
            return
        }
        // Builds a new loader for every call. onLoaded runs before setNativeAd, so the asset views
        // it registers are in place when the ad is set.
        AdLoader.Builder(context, NATIVE_AD_UNIT)
            .forNativeAd { ad ->
                onLoaded.call(ad)
                (slot as? NativeAdView)?.setNativeAd(ad)
                // The slot shows only after it is filled. A slot that is not a NativeAdView is
                // shown without setNativeAd.
                slot.visibility = View.VISIBLE
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    // On failure the slot is hidden and onLoaded is not called.
                    slot.visibility = View.GONE
                }
            })
            .build()
            .loadAd(AdRequest.Builder().build())
    }

    /** Loads a native ad into adView, its assets filled into the given views. */
    fun showNativeAd(adView: NativeAdView, assets: NativeAdAssets) =
        loadNativeAd(adView.context, adView) { params ->
            val ad = params[0] as NativeAd
            // params[0] is the ad that loadNativeAd passed to call. Each asset view is registered
            // on adView and then filled.
            adView.setHeadlineView(assets.headline)
            assets.headline.text = ad.headline
            adView.setCallToActionView(assets.callToAction)
            assets.callToAction.text = ad.callToAction
            adView.setAdvertiserView(assets.advertiser)
            assets.advertiser.text = ad.advertiser
            adView.setIconView(assets.appIcon)
            // An ad without an icon sets a null drawable, which clears the image.
            assets.appIcon.setImageDrawable(ad.icon?.drawable)
            adView.setStarRatingView(assets.stars)
            // A missing rating shows 0 stars; a rating of 4.5 shows as 4.5f.
            assets.stars.rating = ad.starRating?.toFloat() ?: 0f
            // Only registered here; setNativeAd fills the media view.
            adView.setMediaView(assets.media)
        }

    /**
     * This method and bind are other names for showNativeAd.
     */
    fun populateNativeAd(adView: NativeAdView, assets: NativeAdAssets) = showNativeAd(adView, assets)

    fun bind(adView: NativeAdView, assets: NativeAdAssets) = showNativeAd(adView, assets)

    /**
     * Stands in for an interstitial when none is loaded: the "no network" ad view shows the app's
     * own ad it holds until a tap closes it; an empty view is dismissed at once.
     */
    fun showNoNetworkAd(activity: Activity, view: View, listener: AdDismissListener, tag: String) {
        // The same dismiss runs for both branches: it hides the view, then tells the listener.
        val dismiss = Runnable {
            view.visibility = View.GONE
            listener.onDismiss()
        }
        // Only a ViewGroup with at least one child counts as an ad to show. Every tap on it runs
        // dismiss.
        if (view is ViewGroup && view.childCount > 0) {
            view.setOnClickListener { dismiss.run() }
            view.visibility = View.VISIBLE
        } else {
            // An empty or plain view is dismissed through the executor rather than inline, with no
            // tap needed.
            AsyncExecutors.mainExecutor.execute(dismiss)
        }
    }

    // Lifecycle of the banners

    fun pause() = banners.forEach { it.pause() }

    /**
     * Like pause, this reaches every held banner, whatever screen it sits on.
     */
    fun resume() = banners.forEach { it.resume() }

    /** Destroys the banners of the screens that are going away. */
    fun destroy() {
        // A banner whose context is not an Activity also counts as gone, through the ?: true. A
        // banner of a finishing activity is destroyed, and one of a running activity is kept.
        val gone = banners.filter { (it.context as? Activity)?.let { a -> a.isFinishing || a.isDestroyed } ?: true }
        gone.forEach { it.destroy() }
        banners.removeAll(gone)
        // Forgets the rectangle banner if it was among those destroyed.
        if (rectBanner in gone) rectBanner = null
    }

    /** Frees the banners; all also drops the loaded full-screen ads and their listeners. */
    fun release(all: Boolean) {
        // Destroys every banner here, whatever the state of its screen.
        banners.forEach { it.destroy() }
        banners.clear()
        rectBanner = null
        // With all false, the loaded interstitials, the rewarded ad and their listeners are kept.
        if (all) {
            interstitial = null
            exitInterstitial = null
            rewardedAd = null
            interstitialCloseListener = null
            exitListener = null
            rewardListener = null
        }
    }
}
