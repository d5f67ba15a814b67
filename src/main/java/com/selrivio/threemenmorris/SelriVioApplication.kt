/*
 * Starts the app's shared services when the process launches. onCreate stores the singleton and
 * opens the database. It then starts the main SDK with a callback object that supplies the theme,
 * deeplink routing, avatar and reward data, and ad and logging hooks. The IAM SDK is started next,
 * using the user and device id that the main SDK now holds, and a banner listener is attached to
 * AdManager. Activities register through setActivity. That single shared reference is what the
 * banner callbacks and the process foreground hook act on.
 */
package com.selrivio.threemenmorris

import adcallback.BannerAdListener
import ads.consent.AdManager
import analytics.Analytics
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMClient
import com.selrivio.inappmarket.data.entity.IAMProductImageDrawable
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.ui.store.IAMView
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.callback.ClientCallback
import com.selrivio.sdk.callback.CommonCallback
import com.selrivio.sdk.entity.AvatarData
import com.selrivio.sdk.entity.Client
import com.selrivio.sdk.entity.LoginRewardData
import com.selrivio.sdk.entity.PushNotification
import com.selrivio.sdk.entity.SDKTheme
import com.selrivio.threemenmorris.common.remoteconfig.RemoteConfigHelper
import com.selrivio.threemenmorris.model.Deeplink
import com.selrivio.threemenmorris.view.activities.BaseActivity
import com.selrivio.threemenmorris.view.activities.DashboardActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import compat.ContextInstaller
import data.DatabaseHolder
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import util.SoundManager
import ui.TextStyler
import push.PushNotificationHandler
import com.selrivio.threemenmorris.R
import app.session.GameDataStore
import app.session.Logger
import store.AdsHelper

class SelriVioApplication : Application(), LifecycleObserver {
    /**
     * The activity that banner events act on. When it is null, every ad callback and the
     * foreground hook below do nothing.
     */
    private var activity: BaseActivity? = null

    companion object {
        /**
         * Assigned at the start of onCreate. Because it is lateinit, reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var instance: SelriVioApplication
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // ContextInstaller receives the application here, before onCreate runs, and receives it
        // again in onCreate.
        ContextInstaller.install(this)
    }

    /**
     * Overwrites the shared reference, so the most recent caller becomes the ad target. Passing
     * null detaches the current one.
     */
    fun setActivity(act: BaseActivity?) {
        activity = act
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned before any SDK setup, so code run during startup finds it set. One example is
        // the theme's TextStyler.typeface(instance) call.
        instance = this
        DatabaseHolder.initialize()

        ContextInstaller.install(this)
        SelriVioSDK.initSDK(
            resources.getString(R.string.sdkClientId),
            resources.getString(R.string.sdkClientKey),
            object : ClientCallback {
                // Hard-coded to false, so the SDK always runs in non-debug mode for this app.
                override fun debugMode(): Boolean {
                    return false
                }

                override fun appShareText(): String {
                    return resources.getString(R.string.appShareText)
                }

                override fun sdkTheme(): SDKTheme {
                    // Maps every themable SDK surface to this app's drawables and colours. Several
                    // surfaces reuse the same resource, such as primaryButtonBg for list, grid,
                    // popup and bottom sheet buttons.
                    return SDKTheme.Builder()
                        .screenBG(R.drawable.screenBg)
                        .iconBGColor(R.color.accent)
                        .tabSelectedBG(R.drawable.tabSelectedBg)
                        .tabDisabledBG(R.drawable.tabDisabledBg)
                        .tabSelectedTextColor(R.color.accent)
                        .tabDisabledTextColor(R.color.disabledText)
                        .toolbarTitlePrimaryColor(R.color.primaryText)
                        .toolbarTitleSecondaryColor(R.color.primaryText)
                        .toolbarBG(R.drawable.toolbarBg)
                        .toolbarBGSmall(R.drawable.toolbarBg)
                        .listContainerBG(R.drawable.listContainerBg)
                        .listContainerNoteTextColor(R.color.primaryText)
                        .containerListItemBG(R.drawable.listItemBg)
                        .containerListItemPrimaryTextColor(R.color.primaryText)
                        .containerListItemSecondaryTextColor(R.color.primaryText)
                        .containerListItemPrimaryBtnBG(R.drawable.primaryButtonBg)
                        .containerListItemPrimaryBtnTextColor(R.color.buttonText)
                        .containerListItemSecondaryBtnBG(R.drawable.secondaryButtonBg)
                        .containerListItemSecondaryBtnTextColor(R.color.buttonText)
                        .gridItemBG(R.drawable.popupBg)
                        .gridItemFG(R.drawable.popupFg)
                        .gridItemClose(R.drawable.gridItemClose)
                        .gridItemTextColor(R.color.primaryText)
                        .gridItemBtnBG(R.drawable.primaryButtonBg)
                        .gridItemBtnTextColor(R.color.buttonText)
                        .waitingRoomPrimaryCardBG(R.drawable.cardBg)
                        .waitingRoomPrimaryCardTextColor(R.color.primaryText)
                        .waitingRoomPrimaryCardSecondaryTextColor(R.color.primaryText)
                        .waitingRoomShareCardBG(R.drawable.shareCardBg)
                        .waitingRoomShareCardTextColor(R.color.primaryText)
                        .waitingRoomWhatsAppShare(com.selrivio.sdk.R.drawable.whatsapp)
                        .waitingRoomOtherShare(R.drawable.otherShare)
                        .waitingRoomCircleVSBG(R.drawable.circleVsBg)
                        .waitingRoomCircleVSTextColor(R.color.primaryText)
                        .leaderBoardFirstRankBG(R.drawable.firstRankBg)
                        .leaderBoardFirstRankPrimaryTextColor(R.color.firstRankText)
                        .leaderBoardFirstRankSecondaryTextColor(R.color.firstRankText)
                        .leaderBoardSecondRankBG(R.drawable.secondRankBg)
                        .leaderBoardSecondRankPrimaryTextColor(R.color.secondRankText)
                        .leaderBoardSecondRankSecondaryTextColor(R.color.secondRankText)
                        .leaderBoardThirdRankBG(R.drawable.thirdRankBg)
                        .leaderBoardThirdRankPrimaryTextColor(R.color.thirdRankText)
                        .leaderBoardThirdRankSecondaryTextColor(R.color.thirdRankText)
                        .popupBG(R.drawable.popupBg)
                        .popupFG(R.drawable.popupFg)
                        .popupPrimaryTextColor(R.color.primaryText)
                        .popupHighlightTextColor(
                            R.color.primaryText
                        )
                        .popupInputBG(R.drawable.cardBg)
                        .popupInputTextColor(R.color.primaryText)
                        .popupInputHintColor(R.color.inputHint)
                        .popupInputCursorDrawable(R.drawable.inputCursor)
                        .popupBtnBG(R.drawable.primaryButtonBg)
                        .popupBtnTextColor(R.color.buttonText)
                        .btnClose(R.drawable.closeButton)
                        .fontTypeface(TextStyler.typeface(instance))
                        .primaryTextColor(R.color.primaryText)
                        .primaryButtonBG(R.drawable.primaryButtonBg)
                        .disabledButtonBG(R.drawable.secondaryButtonBg)
                        .disabledButtonTextColor(R.color.buttonText)
                        .primaryButtonTextColor(R.color.buttonText)
                        .primaryLoaderColor(R.color.primaryText)
                        .bottomSheetBG(R.drawable.bottomSheetBg)
                        .bottomSheetPrimaryColor(R.color.primaryText)
                        .bottomSheetPrimaryButtonBG(R.drawable.primaryButtonBg)
                        .bottomSheetInputBG(R.drawable.listItemBg)
                        .bottomSheetInputTextColor(R.color.primaryText)
                        .bottomSheetInputHintColor(R.color.bottomSheetHint)
                        .bottomSheetInputCursorDrawable(R.drawable.inputCursor)
                        .bottomSheetSecondaryButtonBG(R.drawable.secondaryButtonBg)
                        .bottomSheetPrimaryButtonTextColor(R.color.buttonText)
                        .bottomSheetSecondaryButtonTextColor(R.color.buttonText)
                        .build()
                }

                // A literal reported to the SDK as the app version. It is not read from the
                // package info, so it must be edited by hand.
                override fun appVersion(): Int {
                    return 63
                }

                // The path is ignored. Both this icon and the small icon below always resolve to
                // the same notification drawable.
                override fun notificationIconId(path: String): Int {
                    return R.drawable.notification
                }

                override fun notificationSmallIconId(path: String): Int {
                    return R.drawable.notification
                }

                // Returns an empty title and an image id of 0 whatever index is asked for.
                override fun gameVariantTitle(index: Int): String {
                    return ""
                }

                override fun gameVariantImage(index: Int): Int {
                    return 0
                }

                override fun onSignInSuccess(isNewUser: Boolean, mode: Int) {
                    // The email reaches Analytics only when playerType is neither 2 nor 1 and the
                    // email is not blank. For example, playerType 0 with a blank email sends
                    // nothing.
                    if (SelriVioSDK.getInstance().user.playerType != 2 && SelriVioSDK.getInstance().user.playerType != 1) {
                        if (!SelriVioSDK.getInstance().user.emailId.isNullOrBlank()) {
                            Analytics.setUserEmail(SelriVioSDK.getInstance().user.emailId)
                        }
                    }
                    // The leaderboard sync check runs after every sign-in, whatever the player
                    // type or email.
                    SelriVioSDK.getInstance()
                        .leaderboardClient(applicationContext)
                        .checkForLeaderboardUpSyncDownSync()
                }

                override fun onSignOut() {
                    // Signing out wipes the local game data and restarts the app, off the main thread.
                    GameDataStore.clearDataAndRelaunchAsync(applicationContext)
                }

                override fun parseDeeplink(
                    pushNotification: PushNotification,
                    bundle: Bundle
                ): TaskStackBuilder {
                    // The parser may return null, and the fallback below handles that case. A
                    // non-null result is returned unchanged.
                    val taskStackBuilder = Deeplink.parseDeeplink(
                        this@SelriVioApplication,
                        pushNotification.path, bundle, pushNotification.notificationId
                    )
                    return taskStackBuilder ?: run {
                        // The fallback is a one-entry stack that opens DashboardActivity. NEW_TASK
                        // lets it start from outside an existing task, such as a notification tap.
                        // CLEAR_TOP removes any activities stacked above an existing dashboard.
                        val deeplink = TaskStackBuilder.create(this@SelriVioApplication)
                        val home = Intent(
                            this@SelriVioApplication,
                            DashboardActivity::class.java
                        )
                        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        deeplink.addNextIntent(home)
                        return@run deeplink
                    }
                }

                override fun onAvatarPurchaseClick(
                    avatarId: String,
                    activity: Activity,
                    rootView: ViewGroup,
                    callback: CommonCallback
                ) {
                    // Of the three store hooks, only iamClose reports back. The SDK's
                    // CommonCallback therefore fires only when the purchase view closes, not on
                    // the other two events.
                    AdsHelper.AppOpenAdManager.openAvatarPurchase(
                        avatarId, activity,
                        rootView,
                        object : IAMStoreViewCallback {
                            override fun notPermanentUser() {
                            }

                            override fun iamLoadRewardAd() {
                            }

                            override fun iamClose() {
                                callback.call()
                            }
                        },
                        "AvatarSelection"
                    )
                }

                override fun getAvatarList(purchasedOnly: Boolean): List<AvatarData> {
                    // Converts every avatar product the user has into the SDK's AvatarData form.
                    var list: List<AvatarData> =
                        AdsHelper.AppOpenAdManager.userProducts(IAMProductType.AVATARS)
                            .map { AdsHelper.AppOpenAdManager.toAvatarData(it) }
                    if (purchasedOnly) {
                        // With purchasedOnly, an avatar must be both purchased and have a
                        // non-empty oldIconImg. For example, a purchased avatar whose oldIconImg
                        // is "" is dropped.
                        list = list.filter { it.isPurchased && !it.oldIconImg.isNullOrEmpty() }
                    }
                    return list
                }

                override fun getAvatarById(avatarId: String): AvatarData {
                    return AdsHelper.AppOpenAdManager.avatarById(avatarId)
                }

                override fun loginRewardData(): LoginRewardData? {
                    // Returns null when the IAM SDK instance is missing or has no login reward
                    // product. Otherwise the reward count is quantity plus extraQuantity, so 50
                    // plus 10 gives 60.
                    SelriVioIAMSDK.instance?.userLoginRewardProduct()
                        ?.let {
                            return LoginRewardData(
                                IAMProductImageDrawable.drawableId(it.imageDrawable),
                                it.quantity + it.extraQuantity
                            )
                        }
                    return null
                }

                override fun handleBackPressInPurchaseFlow(purchaseView: View): Boolean {
                    (purchaseView as? IAMView)?.let { it.onBackPressed() }
                    return purchaseView is IAMView
                }

                override fun showAdaptiveBannerAd(): Boolean {
                    // The remote config decides whether the adaptive banner is shown.
                    return RemoteConfigHelper.canShowAdaptiveBannerAd()
                }

                override fun logException(url: String?, e: java.lang.Exception?) {
                    // Nothing is logged unless both the url and the exception are non-null.
                    url?.let {
                        e?.run { Logger.logException(url, this) }
                    }
                }

                override fun canShowAds(): Boolean {
                    // Ads are allowed exactly when the user has not removed them.
                    return !AdsHelper.AppOpenAdManager.hasRemovedAds()
                }

                override fun handleFirebasePushNotification(url: String?, messageId: String?) {
                    // Push messages that the SDK receives through Firebase are passed on to the
                    // app's own handler, with url and messageId as given.
                    PushNotificationHandler.handle(url, messageId)
                }
            }, this@SelriVioApplication, Client.THREE_MEN_MORRIS
        )

        // Read after initSDK, because getInstance depends on it. The Crashlytics user id is set
        // only when a user exists.
        val user = SelriVioSDK.getInstance().user
        user?.let { FirebaseCrashlytics.getInstance().setUserId(it.uid) }

        // Must run after the main SDK is started, since it reads the permanent-user flag, the uid
        // and the device id from it. The uid is passed only for a permanent user and null
        // otherwise, while the device id is always passed.
        SelriVioIAMSDK.initSDK(
            this,
            IAMClient.THREE_MEN_MORRIS,
            AdsHelper.AppOpenAdManager.clientCallback(),
            if (SelriVioSDK.getInstance().isPermanentUser) user.uid else null,
            SelriVioSDK.getInstance().deviceId(),
            resources.getString(R.string.iamKey)
        )
        // All banner events are routed to whichever activity is registered at the moment the event
        // fires.
        AdManager.setAdListener(object : BannerAdListener {
            override fun onAdLoaded() {
                activity?.let {
                    // A freshly loaded ad is shown only when the activity's ad view is visible.
                    // Otherwise the load leaves the screen unchanged.
                    if (it.isAdViewVisible) {
                        AdManager.showAd(it)
                    }
                }
            }

            override fun onAdFailedToLoad() {
                // On a failed load the registered activity hides its ad view.
                activity?.hideAdView()
            }

            // Try to show the ad again after a short delay
            override fun onAdClosed() {
                // The retry is posted on the activity's adView with a 5000 ms delay. If that
                // activity has no adView, no retry is scheduled.
                activity?.let {
                    it.adView?.run {
                        postDelayed({
                            retryShowAd(this@SelriVioApplication)
                        }, 5000)
                    }
                }
            }

            // The activity is looked up when the delayed task runs, not when the ad closed. If
            // another activity registered in the meantime, the retry shows the ad there. If the
            // reference was cleared, nothing happens.
            private fun retryShowAd(app: SelriVioApplication) {
                app.activity?.let {
                    if (it.isAdViewVisible) {
                        AdManager.showAd(it)
                    }
                }
            }
        })
        // The remote config fetch starts after the SDKs, so canShowAdaptiveBannerAd may be asked
        // for a value before the fetch completes.
        RemoteConfigHelper.fetchRemoteConfig()

        GameDataStore.markFirstLaunch(applicationContext)
        GameDataStore.recordPlayDay(applicationContext)
        SoundManager.initialize()
        // Registered last, so onMoveToForeground only ever runs against fully started SDKs and the
        // banner listener.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * ProcessLifecycleOwner sends ON_START when the app as a whole comes to the foreground, not on
     * each activity start. Activity switches inside the app therefore do not repeat this.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        activity?.let {
            // The ad view is made visible before showAd is called. This keeps the isAdViewVisible
            // checks in the listener above passing for ads that load later.
            if (it.isAdsEnabled) {
                it.showAdView()
                AdManager.showAd(it)
            }
        }
    }
}
