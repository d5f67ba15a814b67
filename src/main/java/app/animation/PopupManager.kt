/*
 * Decides whether to show and then builds three kinds of overlay popup inside a caller-supplied
 * ViewGroup: a cross-promotion card for another game, an app-update prompt and a rating/feedback
 * panel. Each show method checks stored preferences and remote-config values first, returns false
 * (or does nothing) when a gate fails, and otherwise inflates a layout, wires click handlers and
 * animates it in. The click handlers log analytics, update preference flags and hand control back
 * through the Callback. Those flags feed the gates of later calls. hidePopup and PopupHideListener
 * tear the overlay down, either at once or after a shrink animation.
 */
package app.animation

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout

import analytics.Analytics

import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.utils.CustomThreadPoolExecutor
import com.selrivio.threemenmorris.common.remoteconfig.RemoteConfigHelper
import com.selrivio.threemenmorris.model.AppUpdateSection
import com.selrivio.threemenmorris.model.FeedbackData
import com.selrivio.threemenmorris.model.MoreGameHolder
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase

import app.binding.MoreGamesBinding
import app.binding.AppUpdatePopupBinding

import app.prefs.PreferencesStore

import com.selrivio.threemenmorris.R

import app.session.AppUtils
import app.session.DateUtils
import app.session.GameDataStore
import app.session.ImageCache
import app.session.Logger

import ui.TextStyler

import callback.Callback

import java.util.Calendar

/**
 * Handles all app popups shown in the game.
 * Supports:
 * - In-App Rating popup
 * - Cross-game promotion dialogs
 * - App update prompts
 */
object PopupManager {

    /**
     * Shows a "more games" promotional dialog for other apps in the store.
     * @param context Application context
     * @param popupView Parent view to host the dialog
     * @param callback Callback when dialog is closed or dismissed
     * @return true if popup was shown successfully
     */
    fun showMoreGamesPopup(
        context: Context,
        popupView: ViewGroup,
        callback: Callback
    ): Boolean {
        // Only show once enough time has passed since the first app open
        val now = Calendar.getInstance()
        // The stored first-open time is in milliseconds, like timeInMillis. The popup stays
        // blocked until now is more than 118800 ms past that time.
        if (now.timeInMillis <= PreferencesStore.getLong(context, "PREF_FIRST_APP_OPEN_TIME") + 118800) {
            return false
        }

        // Only show once every 3 minutes
        val lastShownTime = PreferencesStore.getLong(context, "MORE_GAMES_POPUP_SHOWN_TIME")
        // MORE_GAMES_POPUP_SHOWN_TIME is written only when a popup is actually shown, so rejected
        // calls do not restart this 180000 ms window.
        if (now.timeInMillis <= lastShownTime + 180000) {
            return false
        }

        // The map is keyed by the entries of the order list. A game listed in the order but
        // missing from the map is skipped below.
        val moreGamesMap = RemoteConfigHelper.getMoreGamesMap()
        if (moreGamesMap.isNullOrEmpty()) {
            return false
        }

        // The order list fixes the rotation sequence and its size is the modulus for the index. An
        // empty list returns here, before the division by size could fail.
        val moreGamesOrder = RemoteConfigHelper.getMoreGamesOrder()
        if (moreGamesOrder.isNullOrEmpty()) {
            return false
        }

        var moreGameHolder: MoreGameHolder? = null
        // A missing index defaults to -1, so the very first call starts at position 0.
        val initialIndex = PreferencesStore.getIntOrDefault(context, "MORE_GAMES_LAST_INDEX", -1)
        // The search starts one past the last stored index and wraps to 0 after the end. For
        // example, with 5 games and a stored index of 4, (4 + 1) % 5 = 0, while a stored 1 gives
        // 2.
        var currentIndex = (initialIndex + 1) % moreGamesOrder.size
        val totalGames = moreGamesOrder.size

        // Try to find the next game that combines:
        // 1. Icon is pre-cached
        // 2. App is not installed
        for (i in currentIndex until totalGames) {
            // Positions before currentIndex are not visited in this call. They come round again on
            // a later call once the stored index reaches the end and wraps.
            val game = moreGamesMap[moreGamesOrder[i]]

            // A game is eligible only if its icon bitmap is already cached and its package is not
            // installed. The first eligible position in order wins.
            if (game != null && ImageCache.isBitmapCached(game.url) &&
                !AppUtils.isAppInstalled(context, game.packageName!!)
            ) {
                moreGameHolder = game
                currentIndex = i
                break
            }

            // App is already installed: remember the index and skip it
            if (game != null && AppUtils.isAppInstalled(context, game.packageName!!)) {
                // Recording a skipped position lets the next call resume after it even if no game
                // is shown now. If a later game is chosen, the final putInt overwrites this value.
                PreferencesStore.putInt(context, "MORE_GAMES_LAST_INDEX", i)
                // Each label ends with the last dot-separated segment of the package name, so
                // "com.example.chess" becomes "MGAppInstalled_chess".
                Analytics.logCategoryEvent(
                    "MoreGamePopUp",
                    "MoreGameAppExists",
                    "MGAppInstalled_" + game.packageName!!.split(".").last()
                )
                Analytics.logEvent(
                    "MGAppInstalled_" + game.packageName!!.split(".").last(),
                    "MGAppInstalled_" + game.packageName!!.split(".").last(),
                    "MGAppInstalled_" + game.packageName!!.split(".").last(),
                    "MGAppInstalled_" + game.packageName!!.split(".").last()
                )
                // The continue keeps an installed game from also falling into the icon-missing
                // branch and logging a second event.
                continue
            }

            // Icon is not cached: remember the index and skip it
            if (game != null && !ImageCache.isBitmapCached(game.url)) {
                // Icons that are not cached are only recorded and logged here. Nothing in this
                // method starts loading them.
                PreferencesStore.putInt(context, "MORE_GAMES_LAST_INDEX", i)
                Analytics.logEvent(
                    "MGAppIconMissing_" + game.packageName!!.split(".").last(),
                    "MGAppIconMissing_" + game.packageName!!.split(".").last(),
                    "MGAppIconMissing_" + game.packageName!!.split(".").last(),
                    "MGAppIconMissing_" + game.packageName!!.split(".").last()
                )
            }
        }

        // If no eligible game is found, exit
        if (moreGameHolder == null) {
            // The stored index may already have moved forward past the skipped entries, so a
            // failed call still advances the rotation.
            return false
        }

        // Save current game index and timestamp
        PreferencesStore.putInt(context, "MORE_GAMES_LAST_INDEX", currentIndex)
        // This time is the basis of the 180000 ms check on the next call.
        PreferencesStore.putLong(
            context, "MORE_GAMES_POPUP_SHOWN_TIME", Calendar.getInstance().timeInMillis
        )

        // Inflate the popup layout
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The binding is inflated against popupView for layout params but not attached. It is
        // added only after every view and listener has been set.
        val itemMoreGamesBinding = MoreGamesBinding.inflate(layoutInflater, popupView, false)

        // Set game icon
        itemMoreGamesBinding.icon.setImageBitmap(
            ImageCache.loadBitmap(
                moreGameHolder.url,
                false
            )
        )

        // Set game title with custom font
        val titleTextView = itemMoreGamesBinding.tvMoreGamesTitle
        TextStyler.applyFont(titleTextView, context)
        // The V2 title wins whenever it is non-null and non-empty. Otherwise the plain title is
        // used, and the description follows the same rule.
        titleTextView.text = if (!moreGameHolder.titleV2.isNullOrEmpty()
        ) moreGameHolder.titleV2 else moreGameHolder.title

        // Set game description
        val descriptionView = itemMoreGamesBinding.tvMoreGamesDesc
        TextStyler.applyFont(descriptionView, context)
        descriptionView.text = if (!moreGameHolder.descV2.isNullOrEmpty()
        ) moreGameHolder.descV2 else moreGameHolder.desc

        // Set CTA (Call To Action) button
        val ctaButton = itemMoreGamesBinding.tvMoreGamesCTA
        TextStyler.applyFont(ctaButton, context)
        TextStyler.applyFont(itemMoreGamesBinding.tvMoreGamesTitle, context)
        TextStyler.applyFont(itemMoreGamesBinding.tvMoreGamesDesc, context)

        ctaButton.text = moreGameHolder.cta
        // Both click lambdas capture the chosen holder and the caller's callback. The handlers log
        // analytics and call callback.call(0), and they never remove the card themselves.
        ctaButton.setOnClickListener { onMoreGameCtaClick(moreGameHolder, callback, context, it) }

        // Close button
        itemMoreGamesBinding.close.setOnClickListener { onMoreGameCloseClick(moreGameHolder, callback, it) }

        // Display the popup
        popupView.addView(itemMoreGamesBinding.root)
        // The scale-in runs on the inner root of the card. popupView itself is made visible on the
        // next line, and any children it already held are not cleared.
        showPopupScaleIn(itemMoreGamesBinding.clMoreGamesRoot)
        popupView.visibility = View.VISIBLE

        // Track analytics event
        Analytics.logCategoryEvent("MoreGamePopUp", "MoreGamePopupShown", "MGPopupShow_" + moreGameHolder.packageName!!.split(".").last())
        // The same event name is passed in all four arguments of logEvent, and every other
        // logEvent call in this object does the same.
        Analytics.logEvent(
            "MGPopupShow_" + moreGameHolder.packageName!!.split(".").last(),
            "MGPopupShow_" + moreGameHolder.packageName!!.split(".").last(),
            "MGPopupShow_" + moreGameHolder.packageName!!.split(".").last(),
            "MGPopupShow_" + moreGameHolder.packageName!!.split(".").last()
        )

        return true
    }

    /**
     * The view parameter is unused. Taking the card off screen is left to whoever implements the
     * callback.
     */
    private fun onMoreGameCloseClick(
        moreGameHolder: MoreGameHolder, onClose: Callback, view: View
    ) {
        // Track close button click
        Analytics.logCategoryEvent("MoreGamePopUp", "MoreGameCloseClicked", "MGCloseClick_" + moreGameHolder.packageName!!.split(".").last())
        Analytics.logEvent(
            "MGCloseClick_" + moreGameHolder.packageName!!.split(".").last(),
            "MGCloseClick_" + moreGameHolder.packageName!!.split(".").last(),
            "MGCloseClick_" + moreGameHolder.packageName!!.split(".").last(),
            "MGCloseClick_" + moreGameHolder.packageName!!.split(".").last()
        )

        // Invoke the callback for closing the dialog
        onClose.call(0)
    }

    /**
     * Handles click on CTA button within More Games popup.
     */
    private fun onMoreGameCtaClick(
        game: MoreGameHolder,
        onClose: Callback,
        context: Context,
        view: View
    ) {
        // Track CTA button click
        Analytics.logCategoryEvent("MoreGamePopUp", "MoreGameCTAClicked", "MGCTAClick_" + game.packageName!!.split(".").last()
        )
        // Analytics is logged first, then the callback, and only after that is the store link
        // opened for the promoted package.
        Analytics.logEvent(
            "MGCTAClick_" + game.packageName!!.split(".").last(),
            "MGCTAClick_" + game.packageName!!.split(".").last(),
            "MGCTAClick_" + game.packageName!!.split(".").last(),
            "MGCTAClick_" + game.packageName!!.split(".").last()
        )

        // invoke callback and open the game in Play Store
        onClose.call(0)
        // packageName is passed as-is here, whereas the analytics labels above force it with !!.
        AppUtils.openPlayStoreLink(context, game.packageName)
    }

    /**
     * Displays an app update dialog when a new version is available.
     * @param section Update section to check
     * @param context Application context
     * @param rootView Parent view to host the dialog
     * @return true if dialog was shown successfully
     */
    fun showAppUpdatePopup(section: AppUpdateSection, context: Context, rootView: ViewGroup): Boolean {
        // The map's keys are AppUpdateSection ids and its values are minimum version numbers.
        val minSupportedAppVersionMap = RemoteConfigHelper.getMinSupportedAppVersionMap()
        // This fixed number is the version compared with every minimum in the map.
        val currentVersion = 63

        // Without a remote map, no update prompt is ever shown.
        if (minSupportedAppVersionMap == null) {
            return false
        }

        // Check if current version needs update, for this section or for the whole app
        if (!(minSupportedAppVersionMap.containsKey(section.id()) &&
                    minSupportedAppVersionMap[section.id()]!! > currentVersion) &&
            !(minSupportedAppVersionMap.containsKey(AppUpdateSection.APP.id()) &&
                    minSupportedAppVersionMap[AppUpdateSection.APP.id()]!! > currentVersion)
        ) {
            // The prompt shows when either the given section's minimum or the APP-wide minimum is
            // above 63. For example, {section: 64} shows it, while {section: 63, APP: 60} returns
            // false because neither exceeds 63.
            return false
        }

        // Clear existing views and show update popup
        rootView.removeAllViews()
        // All earlier content is dropped before the prompt is added, so it is never stacked on top
        // of another popup.
        rootView.visibility = View.VISIBLE

        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The binding is inflated without being attached and is added at the end, once its
        // listeners are set.
        val itemUpdateBinding = AppUpdatePopupBinding.inflate(layoutInflater, rootView, false)

        // Apply custom font
        TextStyler.applyFont(itemUpdateBinding.tvAppUpdateTitle, context)
        TextStyler.applyFont(itemUpdateBinding.tvAppUpdateDesc1, context)
        // The title, the first description line and the CTA get the custom font.
        TextStyler.applyFont(itemUpdateBinding.tvAppUpdateCTA, context)

        // Update button
        itemUpdateBinding.tvAppUpdateCTA.setOnClickListener { onAppUpdateCtaClick(itemUpdateBinding, context, rootView, it) }

        // Close button
        itemUpdateBinding.ivAppUpdateClose.setOnClickListener { onAppUpdateCloseClick(itemUpdateBinding, context, rootView, it) }

        rootView.addView(itemUpdateBinding.root)
        showPopupScaleIn(itemUpdateBinding.clAppUpdateRoot)

        // Track analytics
        Analytics.logCategoryEvent("PopupAppUpdateShown", "PopupAppUpdateShown", "PopupAppUpdateShown")
        // No timestamp or count is stored, so the prompt reappears on every call while the version
        // condition holds.
        return true
    }

    private fun onAppUpdateCloseClick(
        itemUpdateBinding: AppUpdatePopupBinding, context: Context, parent: ViewGroup, view: View
    ) {
        // The dismiss work lives in AppUpdateDismissCallback, which is handed to ButtonAnimator
        // together with the close button and the context.
        ButtonAnimator.playThenRun(
            itemUpdateBinding.ivAppUpdateClose,
            context,
            AppUpdateDismissCallback(parent)
        )
    }

    private fun onAppUpdateCtaClick(
        itemUpdateBinding: AppUpdatePopupBinding,
        context: Context,
        parent: ViewGroup,
        view: View
    ) {
        // Same pattern as the close handler, but with AppUpdateCtaCallback, which also opens the
        // store page of this app.
        ButtonAnimator.playThenRun(
            itemUpdateBinding.tvAppUpdateCTA,
            context,
            AppUpdateCtaCallback(parent, context)
        )
    }

    /**
     * Shows the in-app rating popup with slide-up animation.
     * Handles:
     * - First-time rating prompt
     * - Feedback submission form
     * - "Already rated" state
     */
    fun maybeShowRatePopup(
        activity: Activity,
        rootView: ViewGroup,
        callback: Callback
    ): Boolean {
        // Don't show if user already rated
        if (PreferencesStore.getBoolean(activity, "PREF_ALREADY_RATED")) {
            // PREF_ALREADY_RATED is set only through the "already rated" button and turns this
            // prompt off for good.
            return false
        }

        // Check if enough time has passed since last popup
        val lastPopupTime = PreferencesStore.getLong(activity, "PREF_RATE_POPUP_SHOW_TIME")
        // A stored time of 0 means the popup has never been shown, and that case passes the
        // interval check.
        var shouldShowPopup = lastPopupTime == 0L

        if (lastPopupTime > 0L) {
            val lastPopupCal = DateUtils.calendarFromMillis(lastPopupTime)
            val daysSinceLastPopup = DateUtils.daysBetween(lastPopupCal, Calendar.getInstance())
            shouldShowPopup = if (
                PreferencesStore.getBoolean(activity, "PREF_FEEDBACK_GIVEN") ||
                PreferencesStore.getBoolean(activity, "PREF_RATE_GIVEN")
                ) {
                // Once the user has given feedback or tapped rate, the gap grows to more than 7
                // whole days. Otherwise more than 2 days are enough, so a popup last shown 3 days
                // ago can appear again only if neither flag is set.
                daysSinceLastPopup > 7
            } else {
                daysSinceLastPopup > 2
            }
        }

        if (!shouldShowPopup) {
            return false
        }

        // Get player statistics
        val leaderBoardData = SelriVioSDK.getInstance().leaderboardClient(activity).leaderBoardData(true)
        // Besides the interval, at least one engagement rule below must hold: play days, wins or
        // online score.
        val singlePlayerWins = GameDataStore.getTotalWinCount(activity)
        // The play-day count defaults to 0, so a fresh install has to rely on wins or score.
        val playDays = PreferencesStore.getIntOrDefault(activity, "PREF_USER_PLAY_DAYS_COUNT", 0)

        // Show popup if either:
        // 1. Player has played multiple days
        // 2. Player has many wins in single player
        // 3. Player has high score online
        if (playDays >= 2 ||
            singlePlayerWins > RemoteConfigHelper.getInt("rate_popup_single_player_wins") ||
            (leaderBoardData != null && leaderBoardData.score > RemoteConfigHelper.getInt("rate_popup_online_points"))
        ) {
            // The panel is built first. The show time and the count are stored afterwards, and
            // only when it was shown, so failed gates never reset the interval.
            showRatePopup(activity, rootView, "default", callback)

            // Update last popup time and count
            PreferencesStore.putLong(
                activity, "PREF_RATE_POPUP_SHOW_TIME", Calendar.getInstance().timeInMillis
            )
            // The display count is only incremented here and is not read anywhere in this object.
            PreferencesStore.putInt(
                activity,
                "PREF_RATE_POPUP_DISPLAY_COUNT",
                PreferencesStore.getIntOrDefault(activity, "PREF_RATE_POPUP_DISPLAY_COUNT", 0) + 1
            )
            return true
        }

        // Reaching this point means the interval allowed a popup but no engagement rule matched,
        // and nothing is stored.
        return false
    }

    fun showRatePopup(
        context: Context, rootView: ViewGroup, source: String, callback: Callback
    ) {

        // source marks the trigger, such as "default" from maybeShowRatePopup, and is appended to
        // every event name of this panel.
        Analytics.logEvent(
            "AppRatePopupShown_" + source,
            "AppRatePopupShown_" + source,
            "AppRatePopupShown_" + source,
            "AppRatePopupShown_" + source
        )

        // E-mail of the signed-in user, used for the feedback
        val sdk = SelriVioSDK.getInstance()
        val user = sdk.user
        // A signed-in user's email is preferred for feedback. An empty string marks that there is
        // none.
        val eMail = if (user != null && user.emailId != null) user.emailId else ""
        val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With a null parent the inflated root receives no LayoutParams from a parent, and it is
        // attached later through addView.
        val container = layoutInflater.inflate(R.layout.popupRate, null)
        // The email field stays hidden, yet its text is still read as the fallback when the
        // signed-in email is empty.
        container.findViewById<EditText>(R.id.etEmail).visibility = View.GONE

        // Rate panel
        val ratePanel = container.findViewById<CardView>(R.id.cardRatePanel)
        // The panel is kept invisible until animateSlideUp has moved it below its resting place,
        // so it never flashes in its final position.
        ratePanel.visibility = View.INVISIBLE

        // Main layout
        val layoutMain = container.findViewById<ConstraintLayout>(R.id.layoutMain)
        // The panel opens on the main layout. The feedback form is the same space, swapped in by
        // onFeedbackClick.
        layoutMain.visibility = View.VISIBLE

        // Feedback layout
        val layoutFeedback = container.findViewById<ConstraintLayout>(R.id.layoutFeedback)
        layoutFeedback.visibility = View.INVISIBLE

        val btnNudge = container.findViewById<TextView>(R.id.tvRateNow)
        btnNudge.setOnClickListener { onRateNudgeClick(context, callback, source, it) }

        // After a rate tap, tvFeedback becomes an "already rated" button except when source is
        // "btnRate". Tapping it then closes the popup and suppresses future prompts instead of
        // opening the feedback form.
        if (PreferencesStore.getBoolean(context, "PREF_RATE_GIVEN") && source != "btnRate") {
            val btnRate: TextView = container.findViewById(R.id.tvFeedback)
            btnRate.text = context.resources.getString(R.string.alreadyRated)
            container.findViewById<TextView>(R.id.tvFeedback).setOnClickListener {
                onAlreadyRatedClick(
                    callback,
                    context,
                    source,
                    it
                )
            }
        } else {
            // Here tvFeedback keeps its own text and switches the panel to the feedback form.
            container.findViewById<TextView>(R.id.tvFeedback).setOnClickListener {
                onFeedbackClick(container, source, it)
            }
        }

        // Text full-name
        val textFullName = container.findViewById<EditText>(R.id.etFullName)

        // Text e-mail
        val textEmail = container.findViewById<EditText>(R.id.etEmail)

        val btnSubmit = container.findViewById<TextView>(R.id.tvSubmit)
        btnSubmit.setOnClickListener {
            // The signed-in email is captured once, when the panel is built, and the two text
            // fields are read at click time.
            onFeedbackSubmitClick(textFullName, eMail, textEmail, callback, source, context, it)
        }

        // Close popup
        val btnClose = container.findViewById<ImageView>(R.id.ivClose)
        btnClose.setOnClickListener { onNudgeCloseClick(callback, source, it) }

        val btnNotNow = container.findViewById<TextView>(R.id.tvNotNow)
        btnNotNow.setOnClickListener { onNudgeAskLaterClick(callback, source, it) }

        // Any previous popup content is replaced, so only one panel lives in rootView.
        rootView.removeAllViews()

        rootView.visibility = View.VISIBLE
        rootView.addView(container)
        // post defers the slide until after layout, when ratePanel.height is non-zero.
        container.post { animateSlideUp(ratePanel) }
    }

    /**
     * Slides the panel up from below its own height.
     */
    private fun animateSlideUp(view: CardView) {
        // Starting one full panel height down puts its top where its bottom edge would normally
        // be.
        view.translationY = view.height.toFloat()
        view.visibility = View.VISIBLE
        // The panel then animates back to its laid-out position over 300 ms.
        val animator = ObjectAnimator.ofFloat(view, "translationY", view.height.toFloat(), 0.0f)
        animator.duration = 300L
        animator.start()
    }

    private fun onFeedbackSubmitClick(
        textFullName: EditText,
        eMail: String?,
        textEmail: EditText,
        onClose: Callback,
        source: String,
        context: Context,
        view: View
    ) {
        // With no name, a toast is shown and the popup stays open: the callback is not called and
        // no flag is set.
        if (textFullName.text == null || textFullName.text.toString().isEmpty()) {
            Toast.makeText(
                context,
                context.resources.getString(R.string.textRequired),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // eMail is the value built in showRatePopup, either the user's email or "". An empty
            // value falls back to the email field.
            var email = eMail!!
            if (email.isEmpty() && textEmail.text != null) {
                email = textEmail.text.toString()
            }
            val fullName = textFullName.text.toString()
            val feedbackData = FeedbackData(email, fullName)
            // The write runs in the background, so the callback and the analytics below run
            // straight away without waiting for it.
            submitFeedback(feedbackData)

            onClose.call(0)

            Analytics.logEvent(
                "AppRateNudgeFeedbackSubmitClick_" + source,
                "AppRateNudgeFeedbackSubmitClick_" + source,
                "AppRateNudgeFeedbackSubmitClick_" + source,
                "AppRateNudgeFeedbackSubmitClick_" + source
            )

            // This flag lengthens the wait before the next rate popup from more than 2 days to
            // more than 7.
            PreferencesStore.putBoolean(context, "PREF_FEEDBACK_GIVEN", true)
        }
    }

    private fun submitFeedback(data: FeedbackData) {
        // The database write and its analytics run on a pool thread rather than on the thread that
        // handled the click.
        CustomThreadPoolExecutor.threadPoolExecutor
            .execute(Runnable { saveFeedback(data) })
    }

    private fun saveFeedback(feedbackData: FeedbackData) {
        try {
            val db = FirebaseDatabase.getInstance()
            val ref: DatabaseReference = db.getReference("feedback_data")
            // push() generates a new unique child key on the client, so each submission is stored
            // as a separate record.
            val pushKey: String = ref.push().key!!
            // setValue returns at once and the write finishes later, so the catch below covers
            // only errors thrown while setting up the write.
            ref.child(pushKey).setValue(feedbackData)
            val bundle = Bundle()
            bundle.putString("feedback_key", pushKey)
            Analytics.logEventWithParams("AppRateFeedbackSubmitted", bundle)
        } catch (exception: Exception) {
            // Exceptions are logged and swallowed, so a failed save never reaches the user, who
            // has already been returned to the game.
            Logger.logException(PopupManager::class.java.simpleName, exception)
        }
    }

    private fun onFeedbackClick(container: View, source: String, view: View) {
        // The form replaces the main layout inside the same panel, and no close callback runs yet.
        container.findViewById<ConstraintLayout>(R.id.layoutFeedback).setVisibility(View.VISIBLE)
        container.findViewById<ConstraintLayout>(R.id.layoutMain).setVisibility(View.INVISIBLE)
        Analytics.logEvent(
            "AppRateNudgeFeedbackClick_" + source,
            "AppRateNudgeFeedbackClick_" + source,
            "AppRateNudgeFeedbackClick_" + source,
            "AppRateNudgeFeedbackClick_" + source
        )
    }

    private fun onAlreadyRatedClick(
        onClose: Callback, context: Context, source: String, view: View
    ) {
        onClose.call(0)
        // The callback runs first. The flag then makes every later maybeShowRatePopup call return
        // false.
        PreferencesStore.putBoolean(context, "PREF_ALREADY_RATED", true)

        Analytics.logEvent(
            "AppRateNudgeAlreadyRatedClick_" + source,
            "AppRateNudgeAlreadyRatedClick_" + source,
            "AppRateNudgeAlreadyRatedClick_" + source,
            "AppRateNudgeAlreadyRatedClick_" + source
        )
    }

    private fun onRateNudgeClick(
        context: Context,
        onClose: Callback,
        source: String,
        view: View
    ) {
        // Open Play Store for rating
        AppUtils.openPlayStoreLink(context, context.packageName)

        onClose.call(0)
        // The flag is set as soon as the store link is opened, whether or not a rating follows. It
        // lengthens the interval and switches tvFeedback to "already rated".
        PreferencesStore.putBoolean(context, "PREF_RATE_GIVEN", true)
        Analytics.logEvent(
            "AppRateNudgeClick_" + source,
            "AppRateNudgeClick_" + source,
            "AppRateNudgeClick_" + source,
            "AppRateNudgeClick_" + source
        )
    }

    private fun onNudgeAskLaterClick(
        onClose: Callback,
        source: String,
        view: View
    ) {
        // No preference is written, so the next prompt can come after the shorter interval of more
        // than 2 days.
        onClose.call(0)
        Analytics.logEvent(
            "AppRateNudgeAskMeLaterClick_" + source,
            "AppRateNudgeAskMeLaterClick_" + source,
            "AppRateNudgeAskMeLaterClick_" + source,
            "AppRateNudgeAskMeLaterClick_" + source
        )
    }

    private fun onNudgeCloseClick(
        onClose: Callback, source: String, view: View
    ) {
        // Same as "not now" apart from the event name, so closing does not postpone the next
        // prompt any further.
        onClose.call(0)

        Analytics.logEvent(
            "AppRateNudgeCloseClick_" + source,
            "AppRateNudgeCloseClick_" + source,
            "AppRateNudgeCloseClick_" + source,
            "AppRateNudgeCloseClick_" + source
        )
    }

    /**
     * Hides the currently visible popup with animation
     * @param hasAnimation Whether to animate transition
     */
    fun hidePopup(popupView: ViewGroup, hasAnimation: Boolean) {
        // The roots are checked in this order and the first one found inside popupView is
        // animated. If none is found, the views are removed without animation.
        val popupRoot = when {
            popupView.findViewById<View?>(R.id.clDialogRoot) != null -> popupView.findViewById<ConstraintLayout?>(
                R.id.clDialogRoot
            )

            popupView.findViewById<View?>(R.id.clPopupRoot) != null -> popupView.findViewById<ConstraintLayout?>(
                R.id.clPopupRoot
            )

            popupView.findViewById<View?>(R.id.clOverlayRoot) != null -> popupView.findViewById<ConstraintLayout?>(
                R.id.clOverlayRoot
            )

            popupView.findViewById<View?>(R.id.clPanelRoot) != null -> popupView.findViewById<ConstraintLayout?>(
                R.id.clPanelRoot
            )

            popupView.findViewById<View?>(R.id.clSheetRoot) != null -> popupView.findViewById<ConstraintLayout?>(
                R.id.clSheetRoot
            )

            popupView.findViewById<View?>(R.id.clPromptRoot) != null -> popupView.findViewById<ConstraintLayout?>(
                R.id.clPromptRoot
            )

            else -> null
        }

        // The scale and visibility are reset to full so the shrink always starts from a whole
        // popup, even after an interrupted scale-in.
        if (popupRoot != null && hasAnimation) {
            popupRoot.scaleX = 1.0f
            popupRoot.scaleY = 1.0f
            popupRoot.visibility = View.VISIBLE

            // A ViewPropertyAnimator starts by itself. Its listener clears popupView once the 150
            // ms shrink to 0.3 ends.
            popupRoot.animate()
                .scaleX(0.3f)
                .scaleY(0.3f)
                .setDuration(150L)
                .setListener(PopupHideListener(popupView))
        } else {
            // Without a known root, or when no animation is wanted, the content is removed and the
            // container hidden at once.
            popupView.removeAllViews()
            popupView.visibility = View.INVISIBLE
        }
    }

    /**
     * Displays popup with scale-in animation
     * @param popupView Popup container view
     */
    fun showPopupScaleIn(popupView: View) {
        // Set initial scale and make visible
        popupView.scaleX = 0.3f
        popupView.scaleY = 0.3f
        // The listener is reset to null on this view's animator so that a PopupHideListener left
        // over from an earlier hide cannot clear the container when this scale-in ends.
        popupView.visibility = View.VISIBLE

        // Animate to full size
        popupView.animate()
            .scaleX(1.0f)
            .scaleY(1.0f)
            .setDuration(200L)
            .setListener(null)
    }

    /**
     * Holds the container to clear and acts only when the animation ends.
     */
    class PopupHideListener : Animator.AnimatorListener {
        private val group: ViewGroup

        internal constructor(viewGroup: ViewGroup) {
            this.group = viewGroup
        }

        /**
         * Removing every child and then hiding the container leaves it empty, ready for the next
         * show call to add a popup.
         */
        override fun onAnimationEnd(animation: Animator) {
            this.group.removeAllViews()
            this.group.visibility = View.INVISIBLE
        }

        override fun onAnimationRepeat(animation: Animator) {}

        override fun onAnimationStart(animation: Animator) {}

        /**
         * A canceled hide leaves the views in place. When an animation is canceled, the Animator
         * API normally still calls onAnimationEnd afterwards.
         */
        override fun onAnimationCancel(animation: Animator) {}
    }

    /**
     * Runs after the CTA button's ButtonAnimator call. The group is the rootView that holds the
     * prompt.
     */
    class AppUpdateCtaCallback internal constructor(
        private val group: ViewGroup, private val context: Context
    ) : Callback {
        override fun call(vararg params: Any?) {
            Analytics.logCategoryEvent("PopupAppUpdateCTAClick", "PopupAppUpdateCTAClick", "PopupAppUpdateCTAClick")
            // The popup is hidden with the shrink animation and the store page of this app is
            // opened right away, without waiting for the animation to end.
            hidePopup(group, true)
            // Open app store link
            AppUtils.openPlayStoreLink(context, context.packageName)
        }
    }

    /**
     * Like the CTA callback but with no store link, so nothing is stored and the prompt returns on
     * the next showAppUpdatePopup call.
     */
    class AppUpdateDismissCallback internal constructor(private val group: ViewGroup) :
        Callback {
        override fun call(vararg params: Any?) {
            Analytics.logCategoryEvent("PopupAppUpdateDismissClick", "PopupAppUpdateDismissClick", "PopupAppUpdateDismissClick")
            hidePopup(group, true)
        }
    }
}
