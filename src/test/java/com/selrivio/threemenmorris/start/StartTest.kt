/*
 * Robolectric tests of the launch path: the splash screen's timed progress bar and its hand-off to
 * the dashboard with deep-link extras, the dashboard tiles and the intents they start, and the
 * popups that share the dashboard's single popup host. Helpers build the dashboard with the
 * notification permission already granted, find views by id name, and tap a view and then advance
 * the paused main looper so animations and posted work finish before anything is asserted. Some
 * tests skip the UI and call PopupManager directly after writing PreferencesStore keys or remote
 * config defaults, so the order of those writes within a test decides each expected answer.
 */
package com.selrivio.threemenmorris.start

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.animation.PopupManager
import app.prefs.PreferencesStore
import androidx.startup.InitializationProvider
import callback.Callback
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.selrivio.threemenmorris.common.remoteconfig.RemoteConfigDefaults
import com.selrivio.threemenmorris.model.AppUpdateSection
import com.google.firebase.database.FirebaseDatabase
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.ui.store.IAMView
import com.selrivio.threemenmorris.R
import com.selrivio.threemenmorris.model.FeedbackData
import com.selrivio.threemenmorris.model.GameMode
import com.selrivio.threemenmorris.view.activities.DashboardActivity
import com.selrivio.threemenmorris.view.activities.DifficultySelectionActivity
import com.selrivio.threemenmorris.view.activities.SinglePlayerCareerActivity
import com.selrivio.threemenmorris.view.activities.SplashActivity
import config.PreferenceKey
import config.SoundSetting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import util.SoundManager
import java.util.concurrent.TimeUnit

/** The start, the splash and the dashboard's own jobs. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * Moves the paused main looper's clock forward by ms and runs everything posted up to then, so
     * timers such as the splash's fire within the call instead of needing real waiting.
     */
    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    private fun dashboard(): DashboardActivity {
        // Granted, so that the notification permission request does not start first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS")
        // setup() takes the activity through create, start and resume; the 100 ms idle then runs
        // the work those steps posted, so the name and tiles are ready when the test looks.
        return Robolectric.buildActivity(DashboardActivity::class.java).setup().get().also { idle(100) }
    }

    /**
     * Looks the id up by its resource name at run time; an unknown name finds no view, and the !!
     * turns that into an exception that fails the test at once.
     */
    private fun <T : View> Activity.view(name: String): T =
        findViewById<T>(resources.getIdentifier(name, "id", packageName))!!

    /**
     * Every popup in these tests is shown inside this one container, so its visibility tells
     * whether any popup is open.
     */
    private fun popup(activity: Activity): ViewGroup = activity.view("popupView")

    /** Taps a tile: ButtonAnimator runs its press animation first. */
    private fun Activity.tap(name: String): Intent? {
        view<View>(name).performClick()
        // One second covers the press animation and the click action that runs after it, so the
        // started intent is in place before it is read.
        idle(1000)
        // nextStartedActivity removes the intent it returns, so consecutive taps each see their
        // own; null means the tap started nothing, which the app-update test expects.
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun splashFillsItsBarOverThreeSecondsThenOpensTheDashboard() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val bar: ProgressBar = splash.view("progress_bar")
        // Halfway through, the bar must read between 60 and 80 and no activity may have started
        // yet.
        idle(1500)
        assertTrue(bar.progress in 60..80)
        assertNull(shadowOf(splash).nextStartedActivity)
        // 1500 + 1600 = 3100 ms, past the three seconds, so the dashboard intent must now exist
        // and the splash must be finishing.
        idle(1600)
        assertEquals(DashboardActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun deepLinksOpenTheDashboardWithTheirExtras() {
        // A key with no value ("ref") reads as an empty extra.
        val cases = mapOf("join?ref&rid=R7" to 2, "onlineinvite" to 1, "dashboard" to -1)
        // Each path maps to the deeplink extra the dashboard intent must carry; -1 is also the
        // getIntExtra default used below, so the plain dashboard path passes whether the extra is
        // -1 or missing.
        for ((path, deeplink) in cases) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://threebead.studio.example/$path"))
            val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
            // A fresh splash per case, idled 3100 ms so its timer fires before the started intent
            // is read.
            idle(3100)
            val started = shadowOf(splash).nextStartedActivity
            assertEquals(DashboardActivity::class.java.name, started.component!!.className)
            // The path is the assert message, naming the case that failed.
            assertEquals(path, deeplink, started.getIntExtra("deeplink", -1))
            if (deeplink == 2) assertEquals(listOf("R7", ""), listOf(started.getStringExtra("rid"), started.getStringExtra("ref")))
        }
    }

    @Test
    fun applicationStartsWholeAndTheDashboardShowsTheGuestAndTheTiles() {
        val activity = dashboard()
        // Nobody has signed in, so the name reads Guest even though the signed-in view is visible.
        assertEquals("Guest", activity.view<TextView>("tvUser").text.toString())
        assertEquals(View.VISIBLE, activity.view<View>("signedInView").visibility)
        // SelriVioApplication.onCreate recorded the first launch and the play day.
        assertTrue(PreferencesStore.getLong(activity, "PREF_FIRST_APP_OPEN_TIME") > 0)
        assertEquals(1, PreferencesStore.getIntOrDefault(activity, "PREF_USER_PLAY_DAYS_COUNT", 0))

        // Each tap consumes its own started intent, so the checks read them in tap order; the !!
        // fails the test if a tile starts nothing.
        val single = activity.tap("clSinglePlayer")!!
        assertEquals(DifficultySelectionActivity::class.java.name, single.component!!.className)
        assertEquals(GameMode.SINGLE_PLAYER.id(), single.getIntExtra("game_mode", 0))
        val multi = activity.tap("clMultiPlayer")!!
        assertEquals(GameMode.MULTI_PLAYER.id(), multi.getIntExtra("game_mode", 0))
        assertEquals(SinglePlayerCareerActivity::class.java.name, activity.tap("clMatchHistory")!!.component!!.className)
        // Share and more games are checked by intent action only, not by target.
        assertEquals(Intent.ACTION_SEND, activity.tap("share")!!.action)
        assertEquals(Intent.ACTION_VIEW, activity.tap("clMoreGames")!!.action)
    }

    @Test
    fun removeAdsOpensTheUnpaidStoreAndClosingHidesIt() {
        val activity = dashboard()
        activity.tap("clRemoveAds")
        // The store is the only IAMView among the popup host's children; single() fails if there
        // is none or more than one.
        val store = (0 until popup(activity).childCount).map { popup(activity).getChildAt(it) }
            .filterIsInstance<IAMView>().single()
        assertEquals(View.VISIBLE, popup(activity).visibility)
        // Closing and idling a second lets the hide finish; the remove-ads tile stays because
        // nothing was bought in this test.
        store.close()
        idle(1000)
        assertTrue(popup(activity).visibility != View.VISIBLE)
        assertEquals(View.VISIBLE, activity.view<View>("clRemoveAds").visibility)
    }

    @Test
    fun returningWithAdsRemovedTakesTheAdLoaderAway() {
        val app = RuntimeEnvironment.getApplication()
        // Runs the androidx-startup provider under its authority so its initializers have run
        // before the screen is built.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // Marks remove_ads as bought before the screen exists.
        SelriVioIAMSDK.setPurchasedForTest("remove_ads")
        val screen = Robolectric.buildActivity(DifficultySelectionActivity::class.java).setup()
        // Stopping, idling and then restarting walks the screen through a return to the
        // foreground, which is what must hide the ad view.
        screen.pause().stop()
        idle(1000)
        screen.restart().start().resume()
        idle(100)
        assertFalse(screen.get().isAdViewVisible)
        // Back on this screen finishes it directly.
        screen.get().onBackPressed()
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun settingsToggleTheSoundAndOpenThePrivacyPage() {
        val activity = dashboard()
        activity.tap("ivSettings")
        val sound: ImageView = activity.view("ivSound")
        sound.performClick()
        // One click from the starting state stores OFF and swaps in the sound-off icon.
        assertEquals(SoundSetting.OFF.code(), PreferencesStore.getIntOrDefault(activity, PreferenceKey.SOUND.key(), -1))
        assertEquals(R.drawable.ic_sound_off, shadowOf(sound.drawable).createdFromResId)
        // SoundManager's soundPool is private, so it is read by reflection to ask its Robolectric
        // shadow which sounds were played.
        val pool = SoundManager::class.java.getDeclaredField("soundPool").apply { isAccessible = true }
            .get(SoundManager) as android.media.SoundPool
        // With sound off, play() must not reach the pool.
        SoundManager.play(com.selrivio.threemenmorris.model.SoundType.CHAT)
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.chat))
        // No play call follows this second click, so the chat sound being marked played afterwards
        // must come from turning sound back on.
        sound.performClick()
        assertEquals(SoundSetting.ON.code(), PreferencesStore.getIntOrDefault(activity, PreferenceKey.SOUND.key(), -1))
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.chat))
        assertEquals(Intent.ACTION_VIEW, activity.tap("tvPrivacy")!!.action)
        activity.tap("btnSettingClose")
        assertTrue(popup(activity).visibility != View.VISIBLE)
    }

    @Test
    fun rateFeedbackNeedsAFullNameAndIsStored() {
        val activity = dashboard()
        activity.tap("rate")
        // Switches the rate popup to its feedback form.
        activity.view<View>("tvFeedback").performClick()
        // Submitting with the name empty is refused with the required-field toast.
        activity.view<View>("tvSubmit").performClick()
        assertEquals(activity.getString(R.string.textRequired), ShadowToast.getTextOfLatestToast())
        activity.view<EditText>("etFullName").setText("Ada Player")
        activity.view<View>("tvSubmit").performClick()
        // The sleep lets real time pass, which idle does not, before the looper runs the submit's
        // follow-up.
        Thread.sleep(300)
        idle(1000)
        assertTrue(popup(activity).visibility != View.VISIBLE)
        assertTrue(PreferencesStore.getBoolean(activity, "PREF_FEEDBACK_GIVEN"))
        // Feedback is read back from the in-memory database: under feedback_data is a map of
        // pushed children holding the FeedbackData objects as written.
        val stored = FirebaseDatabase.getInstance().getReference("feedback_data").storedValue() as Map<*, *>
        assertTrue(stored.values.any { (it as FeedbackData).fullName == "Ada Player" })
    }

    @Test
    fun backShowsTheExitPopupWhoseNoStaysAndYesLeaves() {
        val activity = dashboard()
        // Back on the dashboard with no popup open shows the exit popup instead of leaving.
        activity.onBackPressed()
        assertEquals(View.VISIBLE, popup(activity).visibility)
        // No hides the popup and keeps the dashboard.
        activity.view<View>("tvNoCTA").performClick()
        idle(1000)
        assertTrue(popup(activity).visibility != View.VISIBLE)
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        // Yes finishes the activity at once, with no idle needed.
        activity.view<View>("tvYesCTA").performClick()
        assertTrue(activity.isFinishing)
    }

    /**
     * Starts from the app's full defaults and replaces one key, so every other value stays at its
     * default for the test.
     */
    private fun remoteConfig(key: String, value: Any) {
        val values = HashMap<String, Any>(RemoteConfigDefaults.getDefaults())
        values[key] = value
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values)
    }

    @Test
    fun appUpdatePopupTakesATileWhenTheAppIsBelowTheSectionOrAppMinimum() {
        val activity = dashboard()
        val root = popup(activity)
        // One map gives opposite answers: no update popup for SINGLE_PLAYER, one for QUICK_MATCH.
        remoteConfig("min_supported_app_version_map", "{\"2\":63,\"4\":64}")
        assertFalse(PopupManager.showAppUpdatePopup(AppUpdateSection.SINGLE_PLAYER, activity, root))
        assertTrue(PopupManager.showAppUpdatePopup(AppUpdateSection.QUICK_MATCH, activity, root))
        // With the map swapped, tapping the single-player tile starts nothing and leaves the popup
        // host showing, so the update popup takes the place of the tile's action.
        remoteConfig("min_supported_app_version_map", "{\"1\":70}")
        hidePopupOf(activity)
        assertNull(activity.tap("clSinglePlayer"))
        assertEquals(View.VISIBLE, root.visibility)
        // An empty map string must show no popup at all.
        remoteConfig("min_supported_app_version_map", "")
        assertFalse(PopupManager.showAppUpdatePopup(AppUpdateSection.PROFILE, activity, root))
    }

    private fun hidePopupOf(activity: DashboardActivity) {
        // Back closes an open popup first.
        if (popup(activity).visibility == View.VISIBLE) activity.onBackPressed()
        // Lets the hide finish so later checks begin from a hidden host.
        idle(1000)
    }

    @Test
    fun ratePopupRuleNeedsPlayDaysOrWinsAndWaitsBetweenShows() {
        val activity = dashboard()
        hidePopupOf(activity)
        val root = popup(activity)
        val none = Callback { }
        // First launch leaves one play day, which is not enough.
        assertFalse("a new player is not asked", PopupManager.maybeShowRatePopup(activity, root, none))
        PreferencesStore.putInt(activity, "PREF_USER_PLAY_DAYS_COUNT", 2)
        // Two play days qualify, and showing records the show time that blocks the next call.
        assertTrue(PopupManager.maybeShowRatePopup(activity, root, none))
        assertFalse("not again within two days", PopupManager.maybeShowRatePopup(activity, root, none))
        // 3 days = 3 × 86,400,000 ms before now, past the two-day wait.
        PreferencesStore.putLong(activity, "PREF_RATE_POPUP_SHOW_TIME", System.currentTimeMillis() - 3 * 86_400_000L)
        PreferencesStore.putBoolean(activity, "PREF_FEEDBACK_GIVEN", true)
        // With feedback given the wait is longer, so three days is too soon.
        assertFalse("seven days after feedback", PopupManager.maybeShowRatePopup(activity, root, none))
        PreferencesStore.putBoolean(activity, "PREF_FEEDBACK_GIVEN", false)
        // Clearing the feedback flag makes the same three-day-old show time enough again.
        assertTrue(PopupManager.maybeShowRatePopup(activity, root, none))
        // A show time of 0 passes any wait, so only the already-rated flag can refuse the next
        // call.
        PreferencesStore.putLong(activity, "PREF_RATE_POPUP_SHOW_TIME", 0)
        PreferencesStore.putBoolean(activity, "PREF_ALREADY_RATED", true)
        assertFalse(PopupManager.maybeShowRatePopup(activity, root, none))
        assertFalse("no more games in the default config", PopupManager.showMoreGamesPopup(activity, root, none))
    }
}
