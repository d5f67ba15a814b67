/*
 * Provides the shared behaviour of the app's screens: each one is locked to portrait, keeps the
 * status and navigation bars hidden, and drives an AdManager through its lifecycle. While a screen
 * other than OnlineGamePlayActivity is resumed, incoming game invitations appear as a snackbar
 * with accept and reject buttons. The order is onCreate (assigns flags and the invitation
 * receiver), onResume (registers the callback and resumes ads), onPause (reverses both), then
 * onDestroy (destroys ads). When the screen is opened with a "notification_id" extra, onCreate
 * logs the click to Analytics. Subclasses supply adView, which the show, hide and back-press logic
 * all read.
 */
package com.selrivio.threemenmorris.view.activities

import ads.consent.AdManager
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import binding.InvitationBinding
import analytics.Analytics
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.client.multiplayer.friends.inbox.InvitationCallback
import com.selrivio.sdk.client.multiplayer.friends.inbox.InvitationReceiver
import com.selrivio.sdk.entity.PushNotification
import com.selrivio.threemenmorris.SelriVioApplication
import com.selrivio.threemenmorris.model.FirebasePushNotificationType
import com.selrivio.threemenmorris.model.SoundType
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.R
import util.SoundManager
import ui.TextStyler

abstract class BaseActivity: AppCompatActivity() {
    /**
     * When true, accepting an invitation finishes this screen after starting the dashboard; when
     * false it only dismisses the snackbar. onCreate sets it to false only for DashboardActivity.
     */
    private var finishOnClose: Boolean = false
    /**
     * True from when a delayed hide is posted until hideSystemUI runs, so repeated visibility
     * changes post only one 3-second hide.
     */
    private var systemUiHideScheduled: Boolean = false
    /**
     * Makes the first window focus always hide the bars, even if a delayed hide is already
     * pending.
     */
    private var firstFocus: Boolean = true

    /**
     * Set in onCreate: false for SplashActivity and OnlineGamePlayActivity, true for every other
     * screen.
     */
    var isAdsEnabled: Boolean = true
        private set

    /**
     * Stays null in OnlineGamePlayActivity, so that screen never registers the callback and never
     * shows invitations.
     */
    private var invitationReceiver: InvitationReceiver? = null
    /**
     * Holds the last invitation snackbar shown so that the accept and reject handlers can dismiss
     * it.
     */
    private var invitationSnackbar: Snackbar? = null

    /**
     * Assigned in onCreate; onPause, onResume and onDestroy all depend on that assignment having
     * run.
     */
    lateinit var adManager: AdManager

    /**
     * Kept in a field so that onPause unregisters the same instance that onResume registered.
     */
    private val invitationCallback = InvitationCallback {
        onInvitationReceived(it)
    }

    abstract val adView: View

    private fun onInvitationReceived(notification: PushNotification) {
        showInvitation(notification)
    }

    /**
     * Called by the listener set up in onCreate. A cleared FULLSCREEN bit means the bars have
     * reappeared. For example, visibility 0 posts a hide 3000 ms later, and any further change
     * before then is skipped because the flag is already true.
     */
    private fun onSystemUiVisibilityChanged(
        decorView: View,
        visibility: Int
    ) {
        // Once the status bar is shown again, hide the system bars after a short delay.
        if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0 && !systemUiHideScheduled) {
            systemUiHideScheduled = true
            decorView.postDelayed({ hideSystemUIDelayed() }, 3000L)
        }
    }

    private fun hideSystemUIDelayed() {
        hideSystemUI()
    }

    /**
     * Used as adView's click listener so that the view becomes clickable and taps land on it, not
     * on the views underneath.
     */
    private fun ignoreClick(view: View) {
        // do nothing
    }

    /**
     * Builds an indefinite snackbar on the content root. It hides the default text and puts the
     * custom invitation layout in its place, so the snackbar stays up until one of its buttons is
     * pressed.
     */
    private fun showInvitation(notification: PushNotification) {
        val rootLayout = findViewById<View>(android.R.id.content)
        val snackbar = Snackbar.make(rootLayout, "", Snackbar.LENGTH_INDEFINITE)
        this.invitationSnackbar = snackbar
        val layout = snackbar.view as Snackbar.SnackbarLayout
        val textView = layout.findViewById<TextView>(R.id.snackbar_text)
        // INVISIBLE rather than GONE, so the default text still takes up its layout space beneath
        // the custom view.
        textView.visibility = View.INVISIBLE
        val binding = InvitationBinding.inflate(layoutInflater)
        TextStyler.applyStyle(binding.tvInvitationMessage, this)
        TextStyler.applyStyle(binding.tvInvitationPlayCTA, this)
        TextStyler.applyStyle(binding.tvInvitationDismissCTA, this)
        binding.tvInvitationPlayCTA.setOnClickListener(this::onPlayInvitationClicked)
        binding.tvInvitationDismissCTA.setOnClickListener { view ->
            onRejectInvitationClicked(notification, view)
        }
        binding.tvInvitationMessage.text = notification.body
        layout.setPadding(0, 0, 0, 0)
        // Index 0 puts the custom layout ahead of the snackbar's own children.
        layout.addView(binding.root, 0)
        snackbar.show()
        SoundManager.play(SoundType.CHAT)
    }

    /**
     * Opens the dashboard with the "deeplink" extra set to 1. finishOnClose then decides whether
     * this screen closes or only the snackbar is dismissed.
     */
    private fun onPlayInvitationClicked(view: View) {
        val mIntent = Intent(this, DashboardActivity::class.java)
        mIntent.putExtra("deeplink", 1)
        startActivity(mIntent)
        if (finishOnClose) {
            finish()
        } else {
            invitationSnackbar?.dismiss()
        }
        Analytics.logEvent("OnlineGameInvitationAccepted", "OnlineGameInvitationAccepted", "OnlineGameInvitationAccepted", "OnlineGameInvitationAccepted")
    }

    private fun onRejectInvitationClicked(notification: PushNotification, view: View) {
        // The rejection reaches the SDK only when the extras carry "opponent_uid". The snackbar is
        // dismissed in either case.
        if (notification.extras?.containsKey("opponent_uid") == true) {
            SelriVioSDK.getInstance().multiplayerClient(this)
                    .rejectInvitation(notification.extras["opponent_uid"] as String)
        }
        invitationSnackbar?.dismiss()
        Analytics.logEvent("OnlineGameInvitationRejected", "OnlineGameInvitationRejected", "OnlineGameInvitationRejected", "OnlineGameInvitationRejected")
    }

    /**
     * Sticky immersive mode hides both bars. Clearing the flag lets the next time the bars
     * reappear schedule another hide.
     */
    private fun hideSystemUI() {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                .or(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) // hide nav bar
                .or(View.SYSTEM_UI_FLAG_FULLSCREEN)
        systemUiHideScheduled = false
    }



    /** Whether accepting an invitation from this screen closes it (GameModeSelectionActivity). */
    fun setupActivity(finishOnClose: Boolean) {
        // onCreate assigns finishOnClose from the activity type, so this call takes effect only
        // after super.onCreate has run.
        this.finishOnClose = finishOnClose
    }

    fun hideAdView() {
        adView.visibility = View.GONE
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
     */
    val isAdViewVisible : Boolean
        get() = adView.visibility == View.VISIBLE

    fun showAdView() {
        val view = adView
        view.setOnClickListener(this::ignoreClick)
        view.visibility = View.VISIBLE
    }




    override fun onBackPressed() {
        // Back presses are ignored while the ad view is showing.
        if (isAdViewVisible.not()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        super.onCreate(savedInstanceState)
        adManager = AdManager.getInstance()
        // Clears pending SDK notifications each time any screen is created.
        SelriVioSDK.getInstance().clearNotifications()

        val decorView = window.decorView
        decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            onSystemUiVisibilityChanged(
                decorView,
                visibility
            )
        }

        // These flags depend only on the concrete subclass type.
        finishOnClose = this !is DashboardActivity
        isAdsEnabled = this !is SplashActivity && this !is OnlineGamePlayActivity
        if (this !is OnlineGamePlayActivity) {
            invitationReceiver = SelriVioSDK.getInstance().invitationReceiver()
            // resetListener is called on the receiver when the screen is created, before onResume
            // registers the callback.
            invitationReceiver?.resetListener()
        }

        // An id other than -1 is matched with FirebasePushNotificationType.valueOf. A known type
        // is logged with its description, while an unknown id such as 7 is logged as
        // "NotificationClicked_7". An extra equal to -1 counts as a deeplink click.
        if (intent.hasExtra("notification_id")) {
            val id = intent.getIntExtra("notification_id", -1)
            if (id != -1) {
                val notification = FirebasePushNotificationType.valueOf(id)
                if (notification != null) {
                    Analytics.logEvent("PushNotificationClicked", "PushNotificationClicked", "PushNotificationClicked_${notification.description}", "PushNotificationClicked_${notification.description}")
                } else {
                    Analytics.logEventMinimal("NotificationClicked_$id", "NotificationClicked_$id", "NotificationClicked_$id")
                    Analytics.logEvent("NotificationClicked", "NotificationClicked", "NotificationClicked_$id", "NotificationClicked_$id")
                }
            } else {
                //Deeplink
                Analytics.logEventMinimal("deeplinkClicked", "deeplinkClicked", "deeplinkClicked")
                Analytics.logEvent("deeplinkClicked", "deeplinkClicked", "deeplinkClicked", "deeplinkClicked")
            }
        }
    }

    override fun onDestroy() {
        adManager.destroy()
        super.onDestroy()
    }

    override fun onPause() {
        adManager.pause()
        super.onPause()
        // Unregistering here means invitations reach only the screen that is currently resumed.
        invitationReceiver?.unregisterInvitationCallback(invitationCallback)
    }

    override fun onResume() {
        super.onResume()
        // Registers this screen as the application's current activity before ads resume and
        // invitations are registered.
        SelriVioApplication.instance.setActivity(this)
        adManager.resume()
        invitationReceiver?.registerInvitationCallback(invitationCallback)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Hides the bars at once on the first focus, or when focus returns with no delayed hide
        // pending; otherwise the pending hide does the work.
        if (hasFocus && (firstFocus || !systemUiHideScheduled)) {
            firstFocus = false
            hideSystemUI()
        }
    }
}
