/*
 * Exercises DashboardActivity's online entry points under Robolectric. It clicks each tile found
 * by resource name and checks the SDK screen and request code it starts. It then feeds results
 * back to check the game launch, the sign-in refresh, the offline no-internet toast and the two
 * deep links. The helpers open and settle an activity, then read its launched-for-result intents
 * in order, so each started call consumes one launch.
 */
package com.selrivio.threemenmorris.online

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.threemenmorris.R
import com.selrivio.threemenmorris.view.activities.DashboardActivity
import com.selrivio.threemenmorris.view.activities.OnlineGamePlayActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The dashboard's online tiles, their results and the online deep links, against the SDK stand-in. */
@RunWith(RobolectricTestRunner::class)
class DashboardOnlineTest {
    private val app = RuntimeEnvironment.getApplication()
    private fun idle() = ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS)
    /**
     * Copies the extras into a new intent aimed at the dashboard, so the caller's intent is left
     * unchanged.
     */
    private fun open(extras: Intent = Intent()) =
        Robolectric.buildActivity(DashboardActivity::class.java, Intent(extras).setClass(app, DashboardActivity::class.java))
            .setup().get().also { idle() }
    /**
     * Resolves each view id at runtime from its resource entry name, so the map keys must match
     * the layout's id names exactly.
     */
    private fun DashboardActivity.views(): Map<String, View> = listOf("clQuickGame", "clPlayWithFriends", "clInvitation",
        "clLeaderboard", "clUser", "tvUser").associateWith { findViewById(resources.getIdentifier(it, "id", packageName)) }
    private fun started(a: Activity) = shadowOf(a).nextStartedActivityForResult
    /**
     * Drains launched intents until one has the SDK action prefix; a null result means no SDK
     * screen was started.
     */
    private fun sdkScreen(a: Activity) = generateSequence { started(a) }.map { it.intent.action }
        .firstOrNull { it?.startsWith("com.selrivio.sdk.") == true }

    @Test
    fun tilesStartSdkScreensAndMatchResultOpensGame() {
        val a = open()
        val v = a.views()
        // Each Triple is destructured into the view name, the action suffix and the expected
        // request code.
        for ((tile, screen, code) in listOf(Triple("clQuickGame", "QUICK_MATCH_ROOM", 9002),
                Triple("clPlayWithFriends", "SELECT_OPPONENTS", 9001), Triple("clInvitation", "INVITATION_INBOX", 9003),
                Triple("clLeaderboard", "LEADERBOARD", 9004), Triple("clUser", "PROFILE_EDIT", 9009))) {
            v.getValue(tile).performClick(); idle()
            val s = started(a)
            assertEquals("com.selrivio.sdk.$screen", s.intent.action)
            assertEquals(code, s.requestCode)
            if (code in 9001..9003) {
                shadowOf(a).receiveResult(s.intent, Activity.RESULT_OK, Intent().putExtra("match_room_id", "r$code"))
                val game = started(a)
                assertEquals(OnlineGamePlayActivity::class.java.name, game.intent.component!!.className)
                assertEquals(9007, game.requestCode)
                assertEquals("r$code", game.intent.getStringExtra("match_room_id"))
                assertEquals(1, game.intent.getIntExtra("Provider", 0))
                // The game intent records which flow started it: quick match (9002) sets
                // extra_request_code 9012, and the others set 9007. The result code fed back
                // follows suit, 106 for quick match and 104 otherwise.
                assertEquals(if (code == 9002) 9012 else 9007, game.intent.getIntExtra("extra_request_code", 0))
                shadowOf(a).receiveResult(game.intent, if (code == 9002) 106 else 104, game.intent)
            }
        }
        // Only the three match-making flows resolve a request; the leaderboard and profile do not.
        assertEquals(3, SelriVioSDK.getInstance().multiplayerClient(a).resolvedRequests.size)
    }

    @Test
    fun signInResultRefreshesUser() {
        val a = open()
        // For a non-permanent user this starts the SDK sign-in screen with request code 9006.
        a.notPermanentUser()
        val s = started(a)
        assertEquals("com.selrivio.sdk.SIGN_IN" to 9006, s.intent.action to s.requestCode)
        (a.views().getValue("tvUser") as android.widget.TextView).text = ""
        shadowOf(a).receiveResult(s.intent, Activity.RESULT_OK, Intent())
        assertEquals("Guest", (a.views().getValue("tvUser") as android.widget.TextView).text.toString())
    }

    @Test
    fun offlineTheProfileAndTheDeepLinksShowNoInternet() {
        // The other online tiles hand the network check to the SDK's own screens.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        // Offline, only the profile tile is expected to toast; the remaining tiles are left to the
        // SDK screens.
        val a = open()
        a.views().getValue("clUser").performClick(); idle()
        assertEquals(a.getString(R.string.str_no_internet), ShadowToast.getTextOfLatestToast())
        assertEquals(null, sdkScreen(a))
        // Each offline deep link gets its own activity and must show the toast without launching
        // an SDK screen.
        for (extras in listOf(Intent().putExtra("deeplink", 1), Intent().putExtra("deeplink", 2).putExtra("rid", "r"))) {
            ShadowToast.reset()
            val b = open(extras)
            assertEquals(a.getString(R.string.str_no_internet), ShadowToast.getTextOfLatestToast())
            assertEquals(null, sdkScreen(b))
        }
    }

    @Test
    fun deepLinksOpenInboxAndJoinRoom() {
        // Deep link 1 goes to the inbox; deep link 2 joins room "room7", passed on as "room_id";
        // both use request code 9003.
        val inbox = started(open(Intent().putExtra("deeplink", 1)))
        assertEquals("com.selrivio.sdk.INVITATION_INBOX" to 9003, inbox.intent.action to inbox.requestCode)
        val join = started(open(Intent().putExtra("deeplink", 2).putExtra("rid", "room7")))
        assertEquals("com.selrivio.sdk.JOIN_ROOM" to 9003, join.intent.action to join.requestCode)
        assertEquals("room7", join.intent.getStringExtra("room_id"))
    }
}
