/*
 * Drives OnlineDashboardActivity under Robolectric, reached by clicking HomeActivity's online
 * button and replaying the intent that click started. It checks the guest header, and that each
 * tile starts its SDK screen with a fixed request code. A successful match-making result must open
 * OnlineGamePlayActivity, and both deep links must work. With the network removed, it checks the
 * no-internet toast. The helpers share one flow: open builds and settles an activity, started pops
 * the next launched-for-result intent, and sdkScreen drains that queue looking for an SDK action.
 */
package com.selrivio.threemenmorris.older

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.threemenmorris.R
import com.selrivio.threemenmorris.view.activities.HomeActivity
import com.selrivio.threemenmorris.view.activities.OnlineDashboardActivity
import com.selrivio.threemenmorris.view.activities.OnlineGamePlayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** OnlineDashboardActivity, from HomeActivity's online button, against the SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
class OnlineDashboardTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Runs main-looper work posted up to one second ahead, so delayed UI updates and launches land
     * before the next assertion.
     */
    private fun idle() = ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
    /**
     * Keeps the given intent's extras but retargets it to the dashboard with setClass, so the
     * intent HomeActivity started can be replayed as the launch intent.
     */
    private fun open(extras: Intent): OnlineDashboardActivity =
        Robolectric.buildActivity(OnlineDashboardActivity::class.java, extras.setClass(app, OnlineDashboardActivity::class.java))
            .setup().get().also { idle() }
    /**
     * Each call removes one entry from the shadow's queue of activities started for a result, so
     * the order of calls matters; it yields null once the queue is empty.
     */
    private fun started(a: Activity) = shadowOf(a).nextStartedActivityForResult
    /**
     * Pulls launched intents until one carries an action with the SDK prefix, and ends with null
     * when the queue runs dry; a null result is how the offline checks prove no SDK screen opened.
     */
    private fun sdkScreen(a: Activity) = generateSequence { started(a) }.map { it.intent.action }
        .firstOrNull { it?.startsWith("com.selrivio.sdk.") == true }
    /**
     * Nested pairs of ((view id to action suffix) to request code); the loops destructure them
     * into tile and code, and 9009 marks the profile tile that the offline loop skips.
     */
    private val tiles = listOf(R.id.invite_game to "SELECT_OPPONENTS" to 9001, R.id.check_invitations to "INVITATION_INBOX" to 9003,
        R.id.leaderboard to "LEADERBOARD" to 9004, R.id.quick_game to "QUICK_MATCH_ROOM" to 9002,
        R.id.match_results to "MATCH_RESULTS" to 9008, R.id.btn_play to "PROFILE_EDIT" to 9009)

    @Test
    fun menuUserDeepLinksAndGames() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(app, HomeActivity::class.java)).setup().get()
        home.findViewById<View>(R.id.play_online).performClick(); idle()
        val sdk = SelriVioSDK.getInstance()
        // The score is submitted before the dashboard opens, so its score line reads the
        // online_score text followed by " 120".
        sdk.leaderboardClient(app).submitScore(120, null)
        val a = open(shadowOf(home).nextStartedActivity)
        assertEquals("Guest", a.findViewById<TextView>(R.id.tv_user_name).text.toString())
        assertEquals(com.selrivio.sdk.R.drawable.user, shadowOf(a.findViewById<ImageView>(R.id.iv_player).drawable).createdFromResId)
        assertEquals(a.getString(R.string.online_score) + " 120", a.findViewById<TextView>(R.id.tv_user_score).text.toString())

        for ((tile, code) in tiles) {
            a.findViewById<View>(tile.first).performClick(); idle()
            val s = started(a)
            assertEquals("com.selrivio.sdk.${tile.second}" to code, s.intent.action to s.requestCode)
            // Codes 9001 to 9003 are the match-making screens; feeding back RESULT_OK with a room
            // id, for example "r9002", must start the game screen with request code 9007, that id
            // and Provider 1.
            if (code in 9001..9003) {
                shadowOf(a).receiveResult(s.intent, Activity.RESULT_OK, Intent().putExtra("match_room_id", "r$code"))
                val game = started(a)
                assertEquals(OnlineGamePlayActivity::class.java.name to 9007, game.intent.component!!.className to game.requestCode)
                assertEquals("r$code", game.intent.getStringExtra("match_room_id"))
                assertEquals(1, game.intent.getIntExtra("Provider", 0))
                // The game's result code 104 is fed back so the dashboard finishes handling this
                // match before the next tile is clicked.
                shadowOf(a).receiveResult(game.intent, 104, game.intent)
            }
        }
        // One resolved request per match-making result: select opponents, quick match and inbox
        // give three.
        assertEquals(3, sdk.multiplayerClient(a).resolvedRequests.size)

        // Deep link 1 opens the inbox; deep link 2 joins the room named by "rid", which is passed
        // on as "room_id", and both use request code 9003.
        val inbox = started(open(Intent().putExtra("deeplink", 1)))
        assertEquals("com.selrivio.sdk.INVITATION_INBOX" to 9003, inbox.intent.action to inbox.requestCode)
        val room = started(open(Intent().putExtra("deeplink", 2).putExtra("rid", "room7")))
        assertEquals("com.selrivio.sdk.JOIN_ROOM" to 9003, room.intent.action to room.requestCode)
        assertEquals("room7", room.intent.getStringExtra("room_id"))

        // Offline every tile but the profile, and both deep links, show the no-internet message.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val off = open(Intent())
        // The toast is reset before each click so the latest toast belongs to that tile, and the
        // tile's action name serves as the failure message.
        for ((tile, code) in tiles.filter { it.second != 9009 }) {
            ShadowToast.reset()
            off.findViewById<View>(tile.first).performClick(); idle()
            assertEquals(tile.second, off.getString(R.string.no_internet_message), ShadowToast.getTextOfLatestToast())
            assertNull(sdkScreen(off))
        }
        // Each deep link gets a fresh activity while offline and must launch nothing SDK-side,
        // showing only the toast.
        for (extras in listOf(Intent().putExtra("deeplink", 1), Intent().putExtra("deeplink", 2).putExtra("rid", "r"))) {
            ShadowToast.reset()
            assertNull(sdkScreen(open(extras)))
            assertEquals(off.getString(R.string.no_internet_message), ShadowToast.getTextOfLatestToast())
        }
    }
}
