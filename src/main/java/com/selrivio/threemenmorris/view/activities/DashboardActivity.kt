/*
 * Runs the game's home screen. It sizes and styles the mode tiles, sends every tile tap through
 * one onClick to the matching game, SDK or store screen, and shows popups inside the shared
 * popupView container, which hidePopup empties and hides. Banner, reward and exit interstitial
 * calls go to adManager and AppOpenAdManager from the lifecycle methods, the back handler and the
 * store callbacks. onCreate builds the screen and handles any deep link; onResume refreshes the
 * profile and starts the consent flow, whose callback then tries the home popups in turn. SDK
 * screens are started with numeric request codes, and onActivityResult matches those codes to
 * launch online play, resolve rematch requests or refresh the profile.
 */
package com.selrivio.threemenmorris.view.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import store.AdsHelper.AppOpenAdManager
import app.animation.ButtonAnimator
import app.animation.PopupManager
import analytics.Analytics
import app.binding.ActivityDashboardBinding
import app.binding.ExitPopupBinding
import app.binding.SettingsPopupBinding
import callback.Callback
import config.FeatureFlags
import config.PreferenceKey
import config.SoundSetting
import interstitial.InterstitialListener
import net.ConnectivityHelper
import popup.PopupDismissListener
import app.prefs.PreferencesStore
import com.selrivio.threemenmorris.R
import reward.RewardAdListener
import app.session.AppUtils
import app.session.ImageCache
import app.session.Logger
import util.SoundManager
import ui.TextStyler
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.entity.IAMRewardAdRequestCallback
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.utils.SDKUiUtils
import com.selrivio.threemenmorris.SelriVioApplication
import com.selrivio.threemenmorris.model.AppUpdateSection
import com.selrivio.threemenmorris.model.GameMode
import com.selrivio.threemenmorris.model.GameType
import com.selrivio.threemenmorris.model.SoundType

/**
 * A single onClick serves as the listener for every tile and button that setupUI wires, and the
 * two IAM interfaces let the store popups close themselves, ask for reward ads and report ad-free
 * state changes back to this screen.
 */
class DashboardActivity : BaseActivity(), View.OnClickListener, IAMDataRefreshCallback,
    IAMStoreViewCallback {

    private lateinit var binding: ActivityDashboardBinding

    /**
     * Set back to false by the click handlers before they navigate or open a popup.
     */
    private var suppressPopup = false
    /**
     * Becomes true the first time the exit interstitial is shown and is never cleared, so each
     * instance of this activity offers that ad at most once.
     */
    private var exitAdShown = false
    /**
     * Starts true and is cleared at the end of the first onResume and again inside the consent
     * callback; the consent callback reads it to decide whether the user-initiated home popups may
     * run.
     */
    private var isFirstLaunch = true

    // ── Lifecycle ─────────────────────────────────────────────────

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is inflated before anything else because every later step, including the ad
        // and popup calls, reaches its views through it.
        binding = ActivityDashboardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Passing the same flag as value and mask sets only FLAG_FULLSCREEN and leaves every other
        // window flag untouched.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // The app-open ad manager is enabled and then registered under this class's simple name,
        // so the registration is made after the manager has been turned on.
        AppOpenAdManager.setEnabled(true)
        AppOpenAdManager.register(DashboardActivity::class.java.simpleName, this)
        SelriVioSDK.getInstance().rescheduleAlarms()
        setupUI()
        Analytics.logScreen("MainScreen")
        ConnectivityHelper.startMonitoring()
        requestNotificationPermission()
        showBannerAds()
        // The stored flag makes the FirstAppOpen event fire only once per install; later launches
        // find the flag already set and skip it.
        if (!Analytics.hasFlag(this, "FIRSTTIME_APP_OPEN")) {
            Analytics.logEvent("FirstAppOpen", "FirstAppOpen", "FirstAppOpen", "FirstAppOpen")
            Analytics.setFlag(this, "FIRSTTIME_APP_OPEN", true)
        }
        // Exactly one of the two network events is logged on each onCreate, based on the
        // connectivity at that moment.
        if (ImageCache.isNetworkConnected(this)) {
            Analytics.logEvent("NetworkAvailable", "NetworkAvailable", "NetworkAvailable", "NetworkAvailable")
        } else {
            Analytics.logEvent("NetworkNotAvailable", "NetworkNotAvailable", "NetworkNotAvailable", "NetworkNotAvailable")
        }
        SelriVioSDK.getInstance().leaderboardClient(this).checkForLeaderboardUpSyncDownSync()
        // This runs after setupUI because the deep-link path may place an app update popup into
        // popupView, which must already be wired.
        handleDeeplink(intent)
        // The tile sizes are computed once, here, and depend on whether the banner container is
        // visible at this point in onCreate; later visibility changes do not trigger a
        // recalculation.
        adjustLayoutSizes()
    }

    /**
     * When this existing instance receives a new intent, the deep link is handled again, so
     * invitation and join-room links work without the activity being recreated.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleDeeplink(intent)
    }

    /**
     * Every resume redraws the profile, asks for banners and a reward ad again, starts the consent
     * flow and re-applies the ad-free state before marking the first launch as over.
     */
    override fun onResume() {
        super.onResume()
        refreshUserProfile()
        showBannerAds()
        runConsentFlow()
        onDataRefreshed()
        isFirstLaunch = false
    }

    override fun onDestroy() {
        // The ad manager is released before super.onDestroy so that ad views are let go while the
        // activity is still valid.
        adManager.release(true)
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // While the app-open loader view is showing, back presses are ignored so that the ad
        // cannot be dismissed from under the user.
        if (isAdViewVisible) {
            return
        }
        when {
            // An open popup takes priority: back closes it rather than leaving the screen.
            binding.popupView.visibility == View.VISIBLE -> hidePopup()
            // Trace of a first back press with an exit ad ready: the flag is set, the ad and the
            // loader view are shown; when the ad closes, the loader is hidden and onBackPressed
            // runs again, which now falls through to the exit popup because exitAdShown is true.
            !exitAdShown && adManager.isExitAdReady() -> {
                exitAdShown = true
                Analytics.logEvent(
                    "ExitInterstitialAdShown", "ExitInterstitialAdShown", "ExitInterstitialAdShown",
                    "ExitInterstitialAdShown"
                )
                // The listener is registered before showExitInterstitial so that the close event
                // can trigger the second pass through this method.
                adManager.loadExitInterstitial(object : InterstitialListener {
                    override fun onAdClosed() {
                        binding.appOpenAdLoader.appopenAdLoaderView.visibility = View.INVISIBLE
                        // This re-entry is what shows the exit popup after the ad, because
                        // exitAdShown was set before the ad was displayed.
                        onBackPressed()
                    }
                })
                adManager.showExitInterstitial(this@DashboardActivity)
                // The loader view is made visible after the show call, and it stays visible until
                // onAdClosed or hidePopup hides it.
                binding.appOpenAdLoader.appopenAdLoaderView.visibility = View.VISIBLE
            }
            else -> showExitPopup()
        }
    }

    // ── Init ──────────────────────────────────────────────────────

    private fun setupUI() {
        TextStyler.applyStyle(binding.tvSinglePlayer, this)
        TextStyler.applyStyle(binding.tvMultiPlayer, this)
        TextStyler.applyStyle(binding.tvMoreGames, this)
        TextStyler.applyStyle(binding.tvQuickGame, this)
        TextStyler.applyStyle(binding.tvPlayWithFriends, this)
        TextStyler.applyStyle(binding.tvPlayOnBluetooth, this)
        TextStyler.applyStyle(binding.tvUser, this)
        TextStyler.applyStyle(binding.tvScore, this)
        TextStyler.applyStyle(binding.tvLeaderboard, this)
        TextStyler.applyStyle(binding.tvInvitation, this)
        TextStyler.applyStyle(binding.tvRemoveAds, this)
        binding.clSinglePlayer.setOnClickListener(this)
        binding.clMultiPlayer.setOnClickListener(this)
        binding.clMoreGames.setOnClickListener(this)
        binding.clQuickGame.setOnClickListener(this)
        binding.clPlayWithFriends.setOnClickListener(this)
        binding.clPlayOnBluetooth.setOnClickListener(this)
        binding.clMatchHistory.setOnClickListener(this)
        binding.rate.setOnClickListener(this)
        binding.share.setOnClickListener(this)
        binding.ivSettings.setOnClickListener(this)
        binding.clUser.setOnClickListener(this)
        binding.clLeaderboard.setOnClickListener(this)
        binding.clInvitation.setOnClickListener(this)
        binding.clRemoveAds.setOnClickListener(this)
        // Swallows clicks so they don't reach the views below the popup
        binding.popupView.setOnClickListener { }
        // The invalid-operator banner is either shown or removed from layout entirely, so it takes
        // no space when AppUtils reports a valid operator.
        binding.invalidOperatorView.visibility =
            if (AppUtils.isInvalidOperator()) View.VISIBLE else View.GONE
        // The first banner request is made here during setup; showBannerAds asks for it again
        // later in onCreate and on every resume.
        adManager.showBannerAd(this, binding.bannerAdContainer)
    }

    // ── Permissions ───────────────────────────────────────────────

    private fun requestNotificationPermission(): Boolean {
        // It returns true only when the permission was missing and a request was launched; the
        // answer arrives asynchronously in notificationPermissionLauncher.
        if (!ConnectivityHelper.hasNotificationPermission()) {
            Analytics.logEvent(
                "NotificationPermission", "NotificationPermission_Requesting",
                "NotificationPermission_Requesting", "NotificationPermission_Requesting"
            )
            notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
            return true
        }
        return false
    }

    /**
     * These requests use the classic permissions API, so their results arrive in
     * onRequestPermissionsResult under the same requestCode.
     */
    private fun requestBluetoothPermissions(perms: Array<String>, requestCode: Int) {
        ActivityCompat.requestPermissions(this, perms, requestCode)
    }

    /**
     * The launcher is registered as a property initializer, during construction, because the
     * Activity Result API requires registration before the activity reaches STARTED; registering
     * it later in a click handler would throw.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                Analytics.logEvent(
                    "NotificationPermission", "NotificationPermission_Granted", "NotificationPermission_Granted",
                    "NotificationPermission_Granted"
                )
            } else {
                Analytics.logEvent(
                    "NotificationPermission", "NotificationPermission_Denied", "NotificationPermission_Denied",
                    "NotificationPermission_Denied"
                )
            }
        }

    // ── User profile ──────────────────────────────────────────────

    private fun refreshUserProfile() {
        // With no SDK user, the screen falls back to the signed-out state: a default avatar, the
        // sign-in label and no score.
        val user = SelriVioSDK.getInstance().user
        if (user != null) {
            binding.tvUser.text = user.playerName
            // The score line is shown only when the leaderboard client returns data; a null result
            // hides it even for a signed-in user.
            val leaderBoardData = SelriVioSDK.getInstance().leaderboardClient(this).leaderBoardData(true)
            if (leaderBoardData != null) {
                // The text is the localized prefix, a space, then the score, for example "Score
                // 120" if the prefix resource reads "Score".
                binding.tvScore.text = "${resources.getString(R.string.str_score_pr)} ${leaderBoardData.score}"
                binding.tvScore.visibility = View.VISIBLE
            } else {
                binding.tvScore.visibility = View.GONE
            }
            binding.signedInView.visibility = View.VISIBLE
            SDKUiUtils.loadUserImage(binding.ivUser, this, user)
        } else {
            // Resources.getDrawable without a theme is used here and in the settings popup to load
            // the icons.
            binding.ivUser.setImageDrawable(resources.getDrawable(com.selrivio.sdk.R.drawable.user))
            binding.signedInView.visibility = View.GONE
            binding.tvUser.text = resources.getString(R.string.str_sign_in)
            binding.tvScore.visibility = View.GONE
        }
    }

    // ── Ads ───────────────────────────────────────────────────────

    private fun showBannerAds() {
        // Each call requests the banner, the rectangular banner and a reward ad, and passes the
        // stored game play count to the ad manager.
        adManager.showBannerAd(this, binding.bannerAdContainer)
        adManager.showRectBannerAd(this, binding.rectBannerAdContainer)
        adManager.loadRewardAd(this)
        adManager.setGamePlayCount(this, PreferencesStore.getLong(this, "PREF_GAME_PLAY_COUNT"))
    }

    /**
     * This override supplies the app-open loader view; it is the same view that hidePopup hides
     * and the exit-ad path shows.
     */
    override val adView: View get() = binding.appOpenAdLoader.appopenAdLoaderView

    /**
     * Store popups close through the same reset that every other popup uses.
     */
    override fun iamClose() { hidePopup() }

    override fun iamLoadRewardAd() { adManager.loadRewardAd(this) }

    /**
     * The request is answered in one of three ways depending on the reward ad's state; in every
     * case the listener below relays the ad events to the store's callback.
     */
    override fun iamShowRewardAd(callback: IAMRewardAdRequestCallback) {
        // This adapter turns ad events into store callbacks, so the store never talks to adManager
        // directly.
        val rewardAdListener = object : RewardAdListener {
            override fun onUserEarnedReward() { callback.onUserEarnedReward() }
            override fun onAdFailedToLoad(error: String) { callback.onRewardedAdFailedToLoad() }
            override fun onAdFailedToShow(error: String) { callback.onRewardedAdFailedToShow() }
            // An ad that finishes loading later is shown only if the store still wants it, which
            // it signals by returning true from onRewardedAdLoaded(false).
            override fun onRewardedAdLoaded() {
                if (callback.onRewardedAdLoaded(false)) {
                    adManager.showRewardAd(this@DashboardActivity)
                }
            }
            // A closed ad triggers a new load right away, so that the next request can find an ad
            // ready.
            override fun onAdClosed() {
                adManager.loadRewardAd(this@DashboardActivity)
                callback.onRewardAdClosed()
            }
        }
        when {
            // When an ad is already loaded, the store is told with onRewardedAdLoaded(true) and
            // the ad is shown at once; that call's return value is not checked on this path.
            adManager.isRewardAdReady() -> {
                adManager.setRewardListener(rewardAdListener)
                callback.onRewardedAdLoaded(true)
                adManager.showRewardAd(this)
            }
            // During a load in progress, only the listener is attached; showing waits for
            // onRewardedAdLoaded in the adapter.
            adManager.isRewardAdLoading() -> {
                adManager.setRewardListener(rewardAdListener)
                callback.rewardVideoLoading()
            }
            else -> {
                // With no ad loaded or loading, the store is told a load was requested, and a load
                // is started before the listener is attached.
                callback.rewardVideoLoadRequested()
                adManager.loadRewardAd(this)
                adManager.setRewardListener(rewardAdListener)
            }
        }
    }

    // ── Consent & popups ──────────────────────────────────────────

    private fun runConsentFlow() {
        // The consent manager may draw its own UI into popupView; its callback reports whether ads
        // may be shown.
        val consentManager = adManager.getConsentManager()
        consentManager.gatherConsent(this, binding.popupView) { canShowAds ->
            showHomePopups(userInitiated = isFirstLaunch)
            isFirstLaunch = false
            if (canShowAds) showBannerAds()
        }
    }

    /**
     * Once popupView is visible, an existing popup is left alone; otherwise the container is reset
     * before the helpers below are tried.
     */
    private fun showHomePopups(userInitiated: Boolean) {
        if (binding.popupView.visibility == View.VISIBLE) return
        hidePopup()
        // The helpers pass a type code as the first argument; a missing argument counts as 0, and
        // only type 0 closes the popup.
        val dismissCallback = Callback { args ->
            val type = if (args.isNotEmpty()) args[0] as Int else 0
            if (type == 0) hidePopup()
        }
        when {
            userInitiated && adManager.showPopupWithDismiss(
                this, binding.popupView,
                object : PopupDismissListener {
                    // Closing the first popup also asks for banners again, but only when the
                    // network is connected.
                    override fun onDismiss() {
                        hidePopup()
                        if (ImageCache.isNetworkConnected(this@DashboardActivity)) showBannerAds()
                    }
                }, "Home"
            ) -> { }
            // This branch and the HomePopup-tagged one pass this activity as the store callback,
            // so their popups close through iamClose.
            AppOpenAdManager.showPopup(this, binding.popupView, this) -> { }
            userInitiated && PopupManager.showMoreGamesPopup(this, binding.popupView, dismissCallback) -> { }
            AppOpenAdManager.showPopupWithTag(this, binding.popupView, this, "HomePopup") -> { }
            PopupManager.maybeShowRatePopup(this, binding.popupView, dismissCallback) -> { }
            else -> return
        }
        // The container is made visible here on behalf of whichever helper succeeded.
        binding.popupView.visibility = View.VISIBLE
    }

    /**
     * It returns true whenever a deep link was recognized, even if only the update popup or the
     * offline toast was shown; when no link is recognized it returns false, and the shown callers
     * do not read the result.
     */
    private fun handleDeeplink(intent: Intent?): Boolean {
        if (intent == null) return false
        // A deeplink extra of 1 opens the SDK invitation inbox; an app update popup, if one is
        // due, takes precedence and stops the link.
        if (intent.hasExtra("deeplink") && intent.getIntExtra("deeplink", 1) == 1) {
            if (PopupManager.showAppUpdatePopup(AppUpdateSection.PLAY_WITH_FRIENDS, this, binding.popupView)) return true
            if (ImageCache.isNetworkConnected(this)) {
                val checkInvitationIntent = SelriVioSDK.getInstance().multiplayerClient(this).invitationInboxIntent
                startActivityForResult(checkInvitationIntent, 9003)
                Analytics.logEvent(
                    "CheckInvitationDeeplink", "CheckInvitationDeeplink", "CheckInvitationDeeplink",
                    "CheckInvitationDeeplink"
                )
            } else {
                Toast.makeText(this, resources.getString(R.string.str_no_internet), Toast.LENGTH_LONG).show()
            }
            return true
        } else if (intent.hasExtra("deeplink") && intent.getIntExtra("deeplink", 2) == 2 && intent.hasExtra("rid")) {
            if (PopupManager.showAppUpdatePopup(AppUpdateSection.PLAY_WITH_FRIENDS, this, binding.popupView)) return true
            if (ImageCache.isNetworkConnected(this)) {
                // The SDK receives 9013, while the activity result uses 9003, so a joined room
                // comes back through the same onActivityResult branch as the invitation inbox.
                val joinRoomIntent = SelriVioSDK.getInstance().multiplayerClient(this).getJoinRoomIntent(9013, intent.getStringExtra("rid"))
                startActivityForResult(joinRoomIntent, 9003)
                Analytics.logEvent(
                    "CheckInvitationDeeplink", "CheckInvitationDeeplink", "CheckInvitationDeeplink",
                    "CheckInvitationDeeplink"
                )
            } else {
                Toast.makeText(this, resources.getString(R.string.str_no_internet), Toast.LENGTH_LONG).show()
            }
            return true
        }
        return false
    }

    /**
     * Removing the child views makes sure the next popup starts from an empty container; the
     * rectangular banner and the ad loader are hidden along with it.
     */
    private fun hidePopup() {
        binding.popupView.removeAllViews()
        binding.popupView.visibility = View.INVISIBLE
        binding.rectBannerAdContainer.visibility = View.INVISIBLE
        binding.appOpenAdLoader.appopenAdLoaderView.visibility = View.INVISIBLE
    }

    // ── Click handling ────────────────────────────────────────────

    override fun onClick(src: View) {
        // Each handler except the profile one runs inside the Callback passed to
        // ButtonAnimator.playThenRun, together with the view that was tapped.
        when (src) {
            binding.clMatchHistory -> ButtonAnimator.playThenRun(binding.clMatchHistory, this, Callback {
                suppressPopup = false
                startActivity(Intent(this, SinglePlayerCareerActivity::class.java))
                Analytics.logEvent("SavedGamesClick", "SavedGamesClick", "SavedGamesClick", "SavedGamesClick")
            })

            binding.clRemoveAds -> ButtonAnimator.playThenRun(binding.clRemoveAds, this, Callback {
                suppressPopup = false
                Analytics.logEventSimple("RemoveAdsClick", "RemoveAdsClick", "RemoveAdsClick")
                // The store popup is given code 1 and a placement tag; popupView is made visible
                // only if the helper reports that it showed something.
                if (AppOpenAdManager.showRemoveAdsPopup(this@DashboardActivity, binding.popupView, this@DashboardActivity, 1, "HomeRemoveAdsCTA")) {
                    binding.popupView.visibility = View.VISIBLE
                }
            })

            binding.clPlayOnBluetooth -> ButtonAnimator.playThenRun(binding.clPlayOnBluetooth, this, Callback {
                suppressPopup = false
                // With all Bluetooth permissions granted, the Bluetooth screen opens right away;
                // otherwise only the missing permissions are requested under code 199.
                if (FeatureFlags.hasBluetoothPermissions()) {
                    val intent = Intent(this, BluetoothDashboardActivity::class.java)
                    intent.putExtra("game_mode", GameMode.BLUETOOTH.id())
                    intent.putExtra("game_type", GameType.TYPE_ONE.id())
                    startActivity(intent)
                    Analytics.logEventSimple("BluetoothModeClick", "BluetoothModeClick", "BluetoothModeClick")
                } else {
                    Analytics.logEventSimple(
                        "BluetoothModeClickAskPermission", "BluetoothModeClickAskPermission",
                        "BluetoothModeClickAskPermission"
                    )
                    try {
                        // A null or empty list means there is nothing to request, so no dialog
                        // appears; any exception is logged and the tap does nothing further.
                        val missing = FeatureFlags.getMissingBluetoothPermissions()
                        if (!missing.isNullOrEmpty()) {
                            requestBluetoothPermissions(missing.toTypedArray(), 199)
                        }
                    } catch (e: Exception) {
                        Logger.logException(DashboardActivity::class.java.simpleName, e)
                    }
                }
            })

            binding.clSinglePlayer -> ButtonAnimator.playThenRun(binding.clSinglePlayer, this, Callback {
                // An update popup, if one is due, blocks single-player mode; return@Callback
                // leaves only this lambda.
                if (PopupManager.showAppUpdatePopup(AppUpdateSection.SINGLE_PLAYER, this, binding.popupView)) return@Callback
                suppressPopup = false
                Analytics.logEvent("SinglePlayerClick", "SinglePlayerClick", "SinglePlayerClick", "SinglePlayerClick")
                if (!Analytics.hasFlag(this, "FIRSTTIME_SINGLEPLAYER_CLICKED")) {
                    Analytics.logEvent(
                        "FirstSinglePlayerClick", "FirstSinglePlayerClick", "FirstSinglePlayerClick",
                        "FirstSinglePlayerClick"
                    )
                    Analytics.setFlag(this, "FIRSTTIME_SINGLEPLAYER_CLICKED", true)
                }
                val intent = Intent(this, DifficultySelectionActivity::class.java)
                intent.putExtra("game_mode", GameMode.SINGLE_PLAYER.id())
                startActivity(intent)
            })

            binding.clQuickGame -> ButtonAnimator.playThenRun(binding.clQuickGame, this, Callback {
                if (PopupManager.showAppUpdatePopup(AppUpdateSection.QUICK_MATCH, this, binding.popupView)) return@Callback
                suppressPopup = false
                // Quick match uses request code 9002, which onActivityResult checks to mark the
                // game with 9012 instead of 9007.
                startActivityForResult(
                    SelriVioSDK.getInstance().multiplayerClient(this).quickMatchRoomIntent, 9002
                )
                Analytics.logEvent("QuickGameClick", "QuickGameClick", "QuickGameClick", "QuickGameClick")
                // This one flag is shared by quick match, friends, invitations, leaderboard and
                // profile edit, so only the first of these actions ever logs
                // FirstOnlineGameAction, labelled with that action.
                if (!Analytics.hasFlag(this, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED")) {
                    Analytics.logEvent("FirstOnlineGameAction", "FirstOnlineGameAction", "FirstOnlineAction_Quick", "Quick")
                    Analytics.setFlag(this, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED", true)
                }
            })

            binding.clPlayWithFriends -> ButtonAnimator.playThenRun(binding.clPlayWithFriends, this, Callback {
                if (PopupManager.showAppUpdatePopup(AppUpdateSection.PLAY_WITH_FRIENDS, this, binding.popupView)) return@Callback
                suppressPopup = false
                startActivityForResult(
                    SelriVioSDK.getInstance().multiplayerClient(this).selectOpponentsIntent, 9001
                )
                Analytics.logEvent("PlayWithFriendsClick", "PlayWithFriendsClick", "PlayWithFriendsClick", "PlayWithFriendsClick")
                if (!Analytics.hasFlag(this, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED")) {
                    Analytics.logEvent("FirstOnlineGameAction", "FirstOnlineGameAction", "FirstOnlineGameAction_Friends", "Friends")
                    Analytics.setFlag(this, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED", true)
                }
            })

            binding.clInvitation -> ButtonAnimator.playThenRun(binding.clInvitation, this, Callback {
                suppressPopup = false
                // Unlike the other online tiles, this one clears suppressPopup before the update
                // check, so the flag is cleared even if the update popup blocks the inbox.
                if (PopupManager.showAppUpdatePopup(AppUpdateSection.PLAY_WITH_FRIENDS, this, binding.popupView)) return@Callback
                startActivityForResult(
                    SelriVioSDK.getInstance().multiplayerClient(this).invitationInboxIntent, 9003
                )
                Analytics.logEvent("CheckInvitationClick", "CheckInvitationClick", "CheckInvitationClick", "CheckInvitationClick")
                if (!Analytics.hasFlag(this, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED")) {
                    Analytics.logEvent("FirstOnlineGameAction", "FirstOnlineGameAction", "FirstOnlineGameAction_Invite", "Invite")
                    Analytics.setFlag(this, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED", true)
                }
            })

            binding.clMultiPlayer -> ButtonAnimator.playThenRun(binding.clMultiPlayer, this, Callback {
                if (PopupManager.showAppUpdatePopup(AppUpdateSection.MULTI_PLAYER, this, binding.popupView)) return@Callback
                suppressPopup = false
                Analytics.logEvent("MultiPlayerClick", "MultiPlayerClick", "MultiPlayerClick", "MultiPlayerClick")
                if (!Analytics.hasFlag(this, "FIRSTTIME_MULTIPLAYER_CLICKED")) {
                    Analytics.logEvent(
                        "FirstMultiPlayerClick", "FirstMultiPlayerClick", "FirstMultiPlayerClick",
                        "FirstMultiPlayerClick"
                    )
                    Analytics.setFlag(this, "FIRSTTIME_MULTIPLAYER_CLICKED", true)
                }
                val intent = Intent(this, DifficultySelectionActivity::class.java)
                // FLAG_ACTIVITY_CLEAR_TOP makes an existing DifficultySelectionActivity in the
                // task come to the front, closing the activities above it, instead of a second
                // copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("game_mode", GameMode.MULTI_PLAYER.id())
                intent.putExtra("game_type", GameType.TYPE_ONE.id())
                startActivity(intent)
            })

            binding.clMoreGames -> ButtonAnimator.playThenRun(binding.clMoreGames, this, Callback {
                suppressPopup = false
                // startActivity throws ActivityNotFoundException when nothing can handle the VIEW
                // intent; the catch logs that and the analytics event is skipped.
                try {
                    startActivity(
                        Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID&referrer=utm_source%3Dcheckers%26utm_medium%3Dmgc%26utm_campaign%3Dhp")
                        )
                    )
                    Analytics.logEvent("MoreGameClick", "MoreGameClick", "MoreGameClick", "MoreGameClick")
                } catch (e: Exception) {
                    Logger.logException(DashboardActivity::class.java.simpleName, e)
                }
            })

            binding.clLeaderboard -> ButtonAnimator.playThenRun(binding.clLeaderboard, this, Callback {
                if (PopupManager.showAppUpdatePopup(AppUpdateSection.LEADERBOARD, this, binding.popupView)) return@Callback
                suppressPopup = false
                startActivityForResult(
                    SelriVioSDK.getInstance().leaderboardClient(this).leaderBoardIntent, 9004
                )
                Analytics.logEvent("LeaderboardClick", "LeaderboardClick", "LeaderboardClick", "LeaderboardClick")
                if (!Analytics.hasFlag(this, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED")) {
                    Analytics.logEvent("FirstOnlineGameAction", "FirstOnlineGameAction", "FirstOnlineGameAction_Leader", "Leader")
                    Analytics.setFlag(this, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED", true)
                }
            })

            binding.rate -> ButtonAnimator.playThenRun(binding.rate, this, Callback {
                suppressPopup = false
                // Any open popup is cleared first, and the rate popup closes through
                // RateDismissCallback.
                hidePopup()
                PopupManager.showRatePopup(this, binding.popupView, "btnRate", RateDismissCallback(this))
                Analytics.logEvent("AppRateClick", "AppRateClick", "AppRateClick", "AppRateClick")
            })

            binding.share -> ButtonAnimator.playThenRun(binding.share, this, Callback {
                // If no app can receive ACTION_SEND, the exception is logged and the share event
                // is not recorded.
                suppressPopup = false
                try {
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND
                    sendIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(R.string.str_share))
                    sendIntent.type = "text/plain"
                    startActivity(sendIntent)
                    Analytics.logEvent("AppShareClick", "AppShareClick", "AppShareClick", "AppShareClick")
                } catch (e: Exception) {
                    Logger.logException(DashboardActivity::class.java.simpleName, e)
                }
            })

            binding.ivSettings -> ButtonAnimator.playThenRun(binding.ivSettings, this, Callback {
                suppressPopup = false
                showSettingsPopup()
                Analytics.logEvent("SettingsClick", "SettingsClick", "SettingsClick", "SettingsClick")
            })

            // The profile tap is not animated; the plain return here leaves onClick itself when an
            // update popup is due.
            binding.clUser -> {
                suppressPopup = false
                if (PopupManager.showAppUpdatePopup(AppUpdateSection.PROFILE, this, binding.popupView)) return
                openProfileEdit()
            }
        }
    }

    // ── Popups ────────────────────────────────────────────────────

    private fun showExitPopup() {
        // The container is cleared first so the exit prompt is the only popup in it.
        hidePopup()
        Analytics.logEvent(
            "HomeBackPressPopup", "HomeBackPressPopup_Shown", "HomeBackPressPopup_Shown",
            "HomeBackPressPopup_Shown"
        )
        // Inflating with attachToRoot false and then calling addView gives the popup root the
        // container's layout params without adding it twice.
        val popupBinding = ExitPopupBinding.inflate(layoutInflater, binding.popupView, false)
        TextStyler.applyStyle(popupBinding.tvExitMsg, this)
        TextStyler.applyStyle(popupBinding.tvYesCTA, this)
        TextStyler.applyStyle(popupBinding.tvNoCTA, this)
        popupBinding.tvYesCTA.setOnClickListener {
            Analytics.logEvent(
                "HomeBackPressPopup", "HomeBackPressPopup_Leave", "HomeBackPressPopup_Leave",
                "HomeBackPressPopup_Leave"
            )
            // The application's activity reference is cleared before finish so that it no longer
            // points at this screen once it closes.
            SelriVioApplication.instance.setActivity(null)
            binding.rectBannerAdContainer.visibility = View.INVISIBLE
            finish()
        }
        popupBinding.tvNoCTA.setOnClickListener {
            hidePopup()
            Analytics.logEvent(
                "HomeBackPressPopup", "HomeBackPressPopup_Dismiss", "HomeBackPressPopup_Dismiss",
                "HomeBackPressPopup_Dismiss"
            )
            // Staying clears the popup and asks the ad manager to hide the exit ad that was shown
            // with it.
            adManager.hideExitAd()
        }
        binding.popupView.addView(popupBinding.root)
        binding.popupView.visibility = View.VISIBLE
        // The rectangular banner is shown under the exit prompt; hidePopup hides it again when the
        // prompt goes away.
        binding.rectBannerAdContainer.visibility = View.VISIBLE
    }

    private fun showSettingsPopup() {
        hidePopup()
        val popupBinding = SettingsPopupBinding.inflate(layoutInflater, binding.popupView, false)
        TextStyler.applyStyle(popupBinding.tvSettingsHeading, this)
        TextStyler.applyStyle(popupBinding.tvMusic, this)
        TextStyler.applyStyle(popupBinding.tvPrivacy, this)
        // The close button goes through the animator and then SettingsCloseCallback, which calls
        // hidePopup.
        popupBinding.btnSettingClose.setOnClickListener { ButtonAnimator.playThenRun(popupBinding.btnSettingClose, this, SettingsCloseCallback(this)) }
        // The stored sound code is read with ON as the default, so a missing preference shows
        // sound as on.
        var soundSetting = SoundSetting.fromCode(PreferencesStore.getIntOrDefault(this, PreferenceKey.SOUND.key(), SoundSetting.ON.code()))
        popupBinding.tvPrivacy.setOnClickListener {
            try {
                startActivity(Intent("android.intent.action.VIEW", Uri.parse("https://www.games.example/policy.html")))
                Analytics.logEvent("PrivacyPolicyClick", "PrivacyPolicyClick", "PrivacyPolicyClick", "PrivacyPolicyClick")
            } catch (e: Exception) {
                Logger.logException(DashboardActivity::class.java.simpleName, e)
            }
        }
        // The local variable and the stored preference change together on each tap, so repeated
        // taps keep toggling without reading preferences again.
        popupBinding.ivSound.setOnClickListener {
            if (soundSetting == SoundSetting.OFF) {
                soundSetting = SoundSetting.ON
                PreferencesStore.putInt(this, PreferenceKey.SOUND.key(), SoundSetting.ON.code())
                popupBinding.ivSound.setImageDrawable(resources.getDrawable(R.drawable.ic_sound_on))
                // The chat sound is played after the preference is written, and only on the switch
                // to ON.
                SoundManager.play(SoundType.CHAT)
                Analytics.logEvent("SoundClick", "SoundClick", "SoundClick", "ON")
            } else {
                Analytics.logEvent("SoundClick", "SoundClick", "SoundClick", "OFF")
                soundSetting = SoundSetting.OFF
                PreferencesStore.putInt(this, PreferenceKey.SOUND.key(), SoundSetting.OFF.code())
                popupBinding.ivSound.setImageDrawable(resources.getDrawable(R.drawable.ic_sound_off))
            }
        }
        // The icon is set once at open time from the stored value, since the click listener only
        // updates it on taps.
        if (soundSetting == SoundSetting.ON) popupBinding.ivSound.setImageDrawable(resources.getDrawable(R.drawable.ic_sound_on))
        else popupBinding.ivSound.setImageDrawable(resources.getDrawable(R.drawable.ic_sound_off))
        binding.popupView.addView(popupBinding.root)
        // The root is added to the container before the scale-in animation starts on it.
        PopupManager.showPopupScaleIn(popupBinding.clSettingsPopupRoot)
        binding.popupView.visibility = View.VISIBLE
    }

    private fun openProfileEdit() {
        // A signed-out user is sent to sign-in; the profile editor needs both a user and a network
        // connection.
        if (SelriVioSDK.getInstance().user == null) {
            launchSignIn()
        } else if (ImageCache.isNetworkConnected(this)) {
            val profileEditIntent = SelriVioSDK.getInstance().userClient(this).profileEditIntent
            startActivityForResult(profileEditIntent, 9009)
            Analytics.logEvent("OnlineProfileEditClick", "OnlineProfileEditClick", "OnlineProfileEditClick", "OnlineProfileEditClick")
            if (!Analytics.hasFlag(this, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED")) {
                Analytics.logEvent("FirstOnlineGameAction", "FirstOnlineGameAction", "FirstOnlineGameAction_Edit", "Edit")
                Analytics.setFlag(this, "FIRSTTIME_ONLINEPLAYER_QUICK_CLICKED", true)
            }
        } else {
            Toast.makeText(this, resources.getString(R.string.str_no_internet), Toast.LENGTH_LONG).show()
        }
    }

    private fun launchSignIn() {
        val signInIntent = SelriVioSDK.getInstance().userClient(this).signInIntent
        // Sign-in returns under 9006, where a RESULT_OK logs the login and redraws the profile.
        startActivityForResult(signInIntent, 9006)
    }

    /**
     * The store requests a sign-in this way, reusing the same sign-in flow as the profile tap.
     */
    override fun notPermanentUser() { launchSignIn() }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The permissions are checked again instead of reading grantResults, so the Bluetooth
        // screen opens only if all required permissions now hold; any other code goes to the
        // superclass.
        if (requestCode == 199 && FeatureFlags.hasBluetoothPermissions()) {
            val intent = Intent(this, BluetoothDashboardActivity::class.java)
            intent.putExtra("game_mode", GameMode.BLUETOOTH.id())
            intent.putExtra("game_type", GameType.TYPE_ONE.id())
            startActivity(intent)
            Analytics.logEventSimple("BluetoothModeClick", "BluetoothModeClick", "BluetoothModeClick")
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        // resultCode 103 is checked before the request code, so any screen returning 103 only
        // refreshes the profile and skips every branch below.
        if (resultCode == 103) {
            refreshUserProfile()
        } else if (requestCode == 9003 || requestCode == 9001 || requestCode == 9002) {
            if (resultCode == RESULT_OK) {
                // The intent is dereferenced with !!, so a RESULT_OK from these requests is
                // expected to carry a non-null intent.
                if (intent!!.hasExtra("match_room_id")) {
                    val gamePlayer = Intent(this, OnlineGamePlayActivity::class.java)
                    // All extras, including match_room_id, are copied to the game screen, and
                    // Provider 1 is added to them.
                    val extras = intent.extras ?: Bundle()
                    gamePlayer.putExtras(extras)
                    gamePlayer.putExtra("Provider", 1)
                    // For example, a quick match result (9002) launches the game with
                    // extra_request_code 9012, while friends or an invitation launch it with 9007;
                    // the game always returns under 9007.
                    if (requestCode == 9002) gamePlayer.putExtra("extra_request_code", 9012)
                    else gamePlayer.putExtra("extra_request_code", 9007)
                    startActivityForResult(gamePlayer, 9007)
                }
            }
        } else if (requestCode == 9007) {
            // After a game, 104 and 106 pass the returned intent to the SDK as play-again and
            // match-again requests; other result codes are ignored.
            if (resultCode == 104) {
                SelriVioSDK.getInstance().multiplayerClient(this).resolvePlayAgainRequest(intent)
            } else if (resultCode == 106) {
                SelriVioSDK.getInstance().multiplayerClient(this).resolveMatchAgainRequest(intent)
            }
        } else if (requestCode == 9006 && resultCode == RESULT_OK) {
            Analytics.logEvent("DashboardLoginSuccess", "DashboardLoginSuccess", "DashboardLoginSuccess", "DashboardLoginSuccess")
            refreshUserProfile()
        }
        // The superclass is called after every branch, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, intent)
    }

    override fun onDataRefreshed() {
        // This only hides the ad banner and the remove-ads tile; nothing shown here makes them
        // visible again once the app becomes ad free.
        if (AppOpenAdManager.isAdFree()) {
            binding.bannerAdContainer.visibility = View.GONE
            binding.clRemoveAds.visibility = View.GONE
        }
    }

    // ── Layout sizing ─────────────────────────────────────────────

    // Sizes the home tiles so that they fit into the height left over by the fixed header and footer
    private fun adjustLayoutSizes() {
        val metrics = DisplayMetrics()
        // On API 30 and above, the real display metrics are used, including system decoration
        // areas; older versions use the deprecated default display metrics.
        if (Build.VERSION.SDK_INT >= 30) {
            display?.getRealMetrics(metrics)
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(metrics)
        }
        val height = metrics.heightPixels
        val width = metrics.widthPixels
        // The free height is the screen height minus the fixed header, footer and padding
        // dimensions.
        val freeSpace = height -
                resources.getDimension(com.selrivio.sdk.R.dimen.icon_40) -
                resources.getDimension(com.selrivio.sdk.R.dimen.padding_4) -
                resources.getDimension(com.selrivio.sdk.R.dimen.padding_4) -
                (resources.getDimension(com.selrivio.sdk.R.dimen.padding_44) +
                        resources.getDimension(com.selrivio.sdk.R.dimen.padding_16) +
                        resources.getDimension(com.selrivio.sdk.R.dimen.text_10) +
                        resources.getDimension(com.selrivio.sdk.R.dimen.padding_5)) -
                (resources.getDimension(com.selrivio.sdk.R.dimen.icon_52) +
                        resources.getDimension(com.selrivio.sdk.R.dimen.padding_24))

        // A visible banner takes its height out of the space left for the tiles.
        val availableHeight = if (binding.bannerAdContainer.visibility == View.VISIBLE)
            freeSpace - resources.getDimension(com.selrivio.sdk.R.dimen.banner_ad_height)
        else freeSpace

        // Two rows of tiles share the rest after vertical paddings, so each row gets half; for
        // example, 1200 px available with 50 px and 70 px paddings gives (1200 - 100 - 70) * 0.5 =
        // 515 px.
        val itemHeight = (availableHeight -
                (resources.getDimension(com.selrivio.sdk.R.dimen.padding_20) * 2) -
                resources.getDimension(com.selrivio.sdk.R.dimen.padding_28)) * 0.5f

        // Three horizontal paddings leave room for two tiles side by side; for example, a 1080 px
        // width with 36 px padding gives 972 px, so each tile is 486 px wide.
        val widthWithPadding = width - (resources.getDimension(com.selrivio.sdk.R.dimen.padding_12) * 3)
        val itemWidthWithPadding = widthWithPadding * 0.5f
        // Large tiles keep a 1.6 width-to-height ratio, so the 486 px example gives a height of
        // about 304 px.
        var tileHeight = itemWidthWithPadding / 1.6f
        var tileWidth = itemWidthWithPadding

        // When the row is shorter than that, the height is capped and the width shrinks to keep
        // the ratio; for example, an itemHeight of 250 px gives 400 by 250 px tiles.
        if (itemHeight < tileHeight) {
            tileWidth = itemHeight * 1.6f
            tileHeight = itemHeight
        }
        binding.clQuickGame.layoutParams = binding.clQuickGame.layoutParams.also {
            it.height = tileHeight.toInt(); it.width = tileWidth.toInt()
        }
        binding.clSinglePlayer.layoutParams = binding.clSinglePlayer.layoutParams.also {
            it.height = tileHeight.toInt(); it.width = tileWidth.toInt()
        }
        val twiceWidth = width * 2
        // The small tile's aspect ratio comes from a 416 by 320 base with the horizontal padding
        // added to the width; with 36 px padding it is 452 / 320, about 1.41.
        val aspectRatio: Float = (416 + resources.getDimension(com.selrivio.sdk.R.dimen.padding_12)) / 320f
        // The first try uses two fifths of the screen width; for example, 1080 px gives 432 px
        // wide and about 306 px high.
        var smallTileWidth = twiceWidth / 5f
        var smallTileHeight = smallTileWidth / aspectRatio
        // Each step that is still too tall tries a narrower width, at 4/11, then 4/13, then 2/7 of
        // the screen width, which is about 393, 332 and 309 px for 1080 px.
        if (itemHeight < smallTileHeight) {
            smallTileWidth = width * 4.0f / 11
            smallTileHeight = smallTileWidth / aspectRatio
            if (itemHeight < smallTileHeight) {
                smallTileWidth = width * 4.0f / 13
                smallTileHeight = smallTileWidth / aspectRatio
                if (itemHeight < smallTileHeight) {
                    // This last width is taken without a further check against itemHeight.
                    smallTileWidth = twiceWidth / 7f
                    smallTileHeight = smallTileWidth / aspectRatio
                }
            }
        }
        val smallTileHeightPx = smallTileHeight.toInt()
        val smallTileWidthPx = smallTileWidth.toInt()
        // All four small tiles get the same size.
        binding.clPlayWithFriends.layoutParams = binding.clPlayWithFriends.layoutParams.also {
            it.height = smallTileHeightPx; it.width = smallTileWidthPx
        }
        binding.clMultiPlayer.layoutParams = binding.clMultiPlayer.layoutParams.also {
            it.height = smallTileHeightPx; it.width = smallTileWidthPx
        }
        binding.clPlayOnBluetooth.layoutParams = binding.clPlayOnBluetooth.layoutParams.also {
            it.height = smallTileHeightPx; it.width = smallTileWidthPx
        }
        binding.clMoreGames.layoutParams = binding.clMoreGames.layoutParams.also {
            it.height = smallTileHeightPx; it.width = smallTileWidthPx
        }
    }

    // ── Callbacks ─────────────────────────────────────────────────

    class RateDismissCallback(private val activity: DashboardActivity) : Callback {
        /**
         * As a nested class, it reaches the private hidePopup through the activity reference it is
         * given.
         */
        override fun call(vararg args: Any?) { activity.hidePopup() }
    }

    /**
     * The settings close button uses this callback after its animation to clear the popup through
     * the same reset.
     */
    class SettingsCloseCallback(private val activity: DashboardActivity) : Callback {
        override fun call(vararg args: Any?) { activity.hidePopup() }
    }

    companion object {}
}
