/*
 * Checks HomeActivity through its views. Each click is followed by half a second of looper time,
 * and the activity that click started, if any, is taken from the shadow's queue of started
 * intents. One test follows every button to its target screen or system intent, including the
 * Bluetooth permission round trip. The other covers first-launch bookkeeping, the settings panel
 * and its sound toggle, the rate popup and the two-step Back that exits. It then reopens the
 * screen after storing a play-days count to reach the popup shown on a later launch.
 */
package com.selrivio.threemenmorris.older

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.prefs.PreferencesStore
import com.selrivio.threemenmorris.R
import com.selrivio.threemenmorris.view.activities.BluetoothActivity
import com.selrivio.threemenmorris.view.activities.GameModeSelectionActivity
import com.selrivio.threemenmorris.view.activities.HomeActivity
import com.selrivio.threemenmorris.view.activities.OnlineDashboardActivity
import com.selrivio.threemenmorris.view.activities.SinglePlayerCareerActivity
import config.PreferenceKey
import config.SoundSetting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import java.util.concurrent.TimeUnit

/** HomeActivity, started by its explicit intent: its buttons, settings, popups and back. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var home: HomeActivity
    private fun idle() = ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
    /**
     * The next started intent is removed from the queue, so each click sees only what it started
     * itself; null means the click started nothing.
     */
    private fun click(id: Int): Intent? {
        home.findViewById<View>(id).performClick(); idle()
        return shadowOf(home).nextStartedActivity
    }
    private fun open() {
        home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        idle()
    }

    @Test
    fun buttonsOpenTheOtherScreens() {
        open()
        assertEquals("Guest", home.findViewById<TextView>(R.id.tv_user_name).text.toString())
        // The stand-in's player is signed in (a guest), so the user button opens no sign-in.
        assertNull(click(R.id.iv_user))
        val single = click(R.id.single_player)!!
        assertEquals(GameModeSelectionActivity::class.java.name, single.component!!.className)
        assertEquals(1, single.getIntExtra("game_mode", 0))
        // first_turn is only checked to be 0 or 1, since the screen may pick either.
        assertTrue(single.getIntExtra("first_turn", -1) in 0..1)
        val multi = click(R.id.multi_player)!!
        assertEquals(GameModeSelectionActivity::class.java.name to 3, multi.component!!.className to multi.getIntExtra("game_mode", 0))
        assertEquals(OnlineDashboardActivity::class.java.name, click(R.id.play_online)!!.component!!.className)
        assertEquals(SinglePlayerCareerActivity::class.java.name, click(R.id.iv_stats)!!.component!!.className)
        assertEquals(Intent.ACTION_SEND, click(R.id.share)!!.action)
        assertEquals(Intent.ACTION_VIEW, click(R.id.more_games)!!.action)

        // Bluetooth asks for its permissions first, then opens the lobby once they are granted.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", click(R.id.play_on_bluetooth)!!.action)
        // The permission request appears as a started intent, and its request code and permission
        // list are read back so they can be answered.
        val request = shadowOf(home).lastRequestedPermission
        assertEquals(98, request.requestCode)
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // The result array is all zeros, and zero is PERMISSION_GRANTED, so every requested
        // permission is reported as granted.
        home.onRequestPermissionsResult(98, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        assertEquals(BluetoothActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // With the permissions now held, a second click opens the lobby directly, without another
        // request.
        assertEquals(BluetoothActivity::class.java.name, click(R.id.play_on_bluetooth)!!.component!!.className)
    }

    @Test
    fun settingsRateFirstLaunchAndBack() {
        open()
        // The first launch is recorded and shows no popup.
        assertFalse(app.getSharedPreferences("FirstTime", Context.MODE_PRIVATE).getBoolean("FirstLaunch", true))
        assertTrue(PreferencesStore.getLong(app, "PREF_FIRST_APP_OPEN_TIME") > 0)
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.fl_popup_root).visibility)

        click(R.id.iv_settings)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.settings_layout).visibility)
        val music = home.findViewById<ImageView>(R.id.iv_music)
        // Each music click flips the stored sound setting and swaps the icon's drawable, so two
        // clicks bring it back to ON.
        click(R.id.iv_music)
        assertEquals(SoundSetting.OFF.code(), PreferencesStore.getIntOrDefault(app, PreferenceKey.SOUND.key(), -1))
        assertEquals(R.drawable.music_mute, shadowOf(music.drawable).createdFromResId)
        click(R.id.iv_music)
        assertEquals(SoundSetting.ON.code(), PreferencesStore.getIntOrDefault(app, PreferenceKey.SOUND.key(), -1))
        assertEquals(R.drawable.music, shadowOf(music.drawable).createdFromResId)
        // The privacy entry opens a view intent carrying the policy page's address.
        assertEquals("http://www.studio.example/policy.html", click(R.id.tv_privacy)!!.dataString)
        click(R.id.setting_close)
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.fl_popup_root).visibility)

        click(R.id.rate)
        // The rate click fills the bottom popup with exactly one view, and Back closes that popup
        // before any exit handling.
        assertEquals(1, home.findViewById<ViewGroup>(R.id.ll_bottom_popup).childCount)
        home.onBackPressed()
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.fl_popup_root).visibility)

        // With nothing open, the first Back only shows a toast and the second Back finishes the
        // screen.
        home.onBackPressed()
        assertEquals(home.getString(R.string.press_back_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        assertTrue(home.isFinishing)

        // Later launches show the bottom (rate) popup when its rule allows it.
        PreferencesStore.putInt(app, "PREF_USER_PLAY_DAYS_COUNT", 2)
        // With the first launch already recorded and a play-days count of 2, the reopened screen
        // shows the bottom popup at start.
        open()
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.fl_popup_root).visibility)
        assertEquals(1, home.findViewById<ViewGroup>(R.id.ll_bottom_popup).childCount)
    }
}
