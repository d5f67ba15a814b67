/*
 * Checks how the app answers calls the SDK makes into it. Invitations are delivered to the visible
 * screen and show a banner whose Play and Dismiss buttons are tested. A chase-back push is built
 * from a JSON file, posted when its cut-off rule holds, and its click is logged. The
 * ClientCallback's deep-link stacks, purchase back handling, exception logging and ad gating are
 * checked last. Preference values and permissions set here feed the SDK singleton's decisions, so
 * steps run in the order written.
 */
package com.selrivio.threemenmorris.online

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.prefs.PreferencesStore
import app.session.DateUtils
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.entity.PushNotification
import com.selrivio.threemenmorris.R
import com.selrivio.threemenmorris.model.FirebasePushNotificationType.CHASE_BACK
import com.selrivio.threemenmorris.view.activities.DashboardActivity
import com.selrivio.threemenmorris.view.activities.DifficultySelectionActivity
import com.selrivio.threemenmorris.view.activities.OnlineGamePlayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** The SDK's calls into the app: invitations, pushes and the ClientCallback kept by the stand-in. */
@RunWith(RobolectricTestRunner::class)
class SdkToAppTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use re-reads the SDK singleton rather than caching it.
     */
    private val sdk get() = SelriVioSDK.getInstance()
    /**
     * The invitation carries opponent_uid "bob", which Dismiss passes on as the rejected
     * invitation.
     */
    private fun invite() = PushNotification("Invite", "Bob invites you", "onlineinvite", 1, mapOf("opponent_uid" to "bob"))
    /**
     * Builds a DifficultySelectionActivity from a copy of the given extras, so a notification id
     * can be supplied.
     */
    private fun screen(extras: Intent = Intent()) = Robolectric.buildActivity(DifficultySelectionActivity::class.java,
        Intent(extras).setClass(app, DifficultySelectionActivity::class.java)).setup().get()
    private fun click(a: android.app.Activity, id: Int) { a.findViewById<View>(id).performClick(); ShadowLooper.idleMainLooper() }

    @Test
    fun invitationBannerPlayAndDismiss() {
        // While the game screen is running, the invitation is refused, and deliverInvitation
        // returns false.
        Robolectric.buildActivity(OnlineGamePlayActivity::class.java).setup()
        assertFalse(sdk.invitationReceiver().deliverInvitation(invite()))
        val a = screen()
        assertTrue(sdk.invitationReceiver().deliverInvitation(invite())); ShadowLooper.idleMainLooper()
        assertEquals("Bob invites you", a.findViewById<TextView>(R.id.tvInvitationMessage).text.toString())
        // Play launches the dashboard with deep link 1 and finishes the current screen.
        click(a, R.id.tvInvitationPlayCTA)
        val next = shadowOf(a).nextStartedActivity
        assertEquals(DashboardActivity::class.java.name to 1, next.component!!.className to next.getIntExtra("deeplink", 0))
        assertTrue(a.isFinishing)
        val b = screen()
        sdk.invitationReceiver().deliverInvitation(invite()); ShadowLooper.idleMainLooper()
        // Dismiss rejects bob's invitation and leaves the screen open.
        click(b, R.id.tvInvitationDismissCTA)
        assertEquals(listOf("bob"), sdk.multiplayerClient(b).rejectedInvitations)
        assertFalse(b.isFinishing)
        // On the dashboard's own banner, Android hands Play to the running dashboard (singleTask), which opens the inbox.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val home = Robolectric.buildActivity(DashboardActivity::class.java).setup()
        sdk.invitationReceiver().deliverInvitation(invite()); ShadowLooper.idleMainLooper()
        click(home.get(), R.id.tvInvitationPlayCTA)
        val play = shadowOf(home.get()).nextStartedActivity
        // The launched intent targets a singleTask activity, so newIntent on the running dashboard
        // mimics Android delivering it there, and the dashboard then opens the inbox.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.packageManager.getActivityInfo(play.component!!, 0).launchMode)
        home.newIntent(play)
        assertEquals("com.selrivio.sdk.INVITATION_INBOX", shadowOf(home.get()).nextStartedActivityForResult.intent.action)
        assertFalse(home.get().isFinishing)
    }

    @Test
    fun chaseBackPushIsPostedAndCounted() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The last play is 172800000 ms, 48 hours, before today's start, well past the 3600-second
        // cut-off, so the push is valid.
        PreferencesStore.putLong(app, "PREF_USER_LAST_PLAY_DATE", DateUtils.startOfTodayMillis() - 172_800_000)
        // The push JSON is written to a temporary file and handed over as a file URI.
        val json = File.createTempFile("push", ".json").apply { deleteOnExit() }
        json.writeText("""{"title":"Come back","body":"A game awaits","summary":"s","minAppVersion":0,"maxAppVersion":0,
            "type":1,"priority":1,"primaryCTA":"Play","extra":"{\"cutOffTime\":3600}"}""")
        sdk.clientCallback.handleFirebasePushNotification(json.toURI().toString(), "m1")
        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The notification is posted asynchronously, so the check polls for up to about five
        // seconds in 100 ms steps.
        for (i in 0..50) if (nm.allNotifications.isEmpty()) Thread.sleep(100)
        assertEquals("Come back", shadowOf(nm.allNotifications.single()).contentTitle)
        assertTrue(CHASE_BACK.lastNotificationTime() > 0)
        // Opening a screen with the chase-back notification id logs the click under the
        // "Analytics" tag.
        screen(Intent().putExtra("notification_id", CHASE_BACK.id))
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.contains("PushNotificationClicked_CB") })
    }

    @Test
    fun chaseBackValidityRule() {
        // A cut-off of 0 gives no validation data, while 3600 does.
        assertFalse(CHASE_BACK.isValidationDataAvailable(CHASE_BACK.buildExtraData("{\"cutOffTime\":0}")))
        val data = CHASE_BACK.buildExtraData("{\"cutOffTime\":3600}")!!
        assertTrue(CHASE_BACK.isValidationDataAvailable(data))
        // valid when the last play is more than cutOffTime seconds before today 00:00 (DateUtils.startOfTodayMillis)
        PreferencesStore.putLong(app, "PREF_USER_LAST_PLAY_DATE", DateUtils.startOfTodayMillis() - 3_599_000)
        assertFalse(CHASE_BACK.isValidNotification(data))
        PreferencesStore.putLong(app, "PREF_USER_LAST_PLAY_DATE", DateUtils.startOfTodayMillis() - 3_601_000)
        assertTrue(CHASE_BACK.isValidNotification(data))
    }

    @Test
    fun clientCallbackAnswers() {
        val cb = sdk.clientCallback
        // The "join" action yields deep link 2 and keeps notification id 9 and room "r1".
        val stack = cb.parseDeeplink(PushNotification("t", "b", "join", 9, null), Bundle().apply { putString("rid", "r1") })
        val join = stack.intents.single()
        assertEquals(listOf(2, 9, "r1"), listOf(join.getIntExtra("deeplink", 0), join.getIntExtra("notification_id", 0), join.getStringExtra("rid")))
        // An unknown action falls back to a plain DashboardActivity intent.
        val home = cb.parseDeeplink(PushNotification("t", "b", "unknown", 3, null), Bundle()).intents.single()
        assertEquals(DashboardActivity::class.java.name, home.component!!.className)
        val root = FrameLayout(app)
        var closed = false
        // The purchase flow shows the root; back handling returns true for its first child, which
        // also runs the close callback, and false for an unrelated view.
        cb.onAvatarPurchaseClick("a1", screen(), root) { closed = true }
        assertEquals(View.VISIBLE, root.visibility)
        assertTrue(cb.handleBackPressInPurchaseFlow(root.getChildAt(0)))
        assertFalse(cb.handleBackPressInPurchaseFlow(View(app)))
        assertTrue(closed)
        // The exception is logged under the tag given as the first argument.
        cb.logException("url", Exception("boom"))
        assertEquals("boom", ShadowLog.getLogsForTag("url").single().throwable.message)
        // Ads are allowed until "remove_ads" is recorded as purchased.
        assertTrue(cb.canShowAds())
        SelriVioIAMSDK.setPurchasedForTest("remove_ads")
        assertFalse(cb.canShowAds())
    }
}
