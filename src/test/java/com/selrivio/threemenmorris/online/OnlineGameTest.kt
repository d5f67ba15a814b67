/*
 * Plays whole online matches on OnlineGamePlayActivity, with the local side tapping the board and
 * the remote side scripted through the GamePlayManager's callback. start configures the
 * multiplayer client's toss and opponent, launches the screen for room "room" and keeps its
 * GamePlayManager. Next, ready marks the opponent ready, and tap, remote and round drive moves.
 * The tests then read the result popup, submitted scores, stored match results and the activity's
 * result code. They also cover dragging, rematch rules, leaving, network loss, timer warnings and
 * chat.
 */
package com.selrivio.threemenmorris.online

import android.content.Intent
import android.view.MotionEvent
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.binding.ResultPopupBinding
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.client.multiplayer.game.GamePlayManager
import com.selrivio.sdk.dao.PlayerDao
import com.selrivio.sdk.entity.PlayerInfo
import com.selrivio.sdk.entity.SDKGameResult
import com.selrivio.sdk.entity.SDKGameResultMethod
import com.selrivio.threemenmorris.R
import com.selrivio.threemenmorris.view.activities.OnlineGamePlayActivity
import com.selrivio.threemenmorris.view.utils.DotsProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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

/** The online screen against the SDK stand-in; the remote side is played through the GamePlayCallback. */
@RunWith(RobolectricTestRunner::class)
class OnlineGameTest {
    /**
     * Both are replaced on every start call, so later helpers act on the most recently started
     * screen.
     */
    private lateinit var a: OnlineGamePlayActivity
    private lateinit var gm: GamePlayManager
    private fun s(id: Int) = a.getString(id)
    private fun idle(ms: Long = 1500) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /**
     * The toss and the opponent's name, 250 points and SDK version are set before the activity is
     * built, so it reads them during setup. The manager for "room" is fetched afterwards to play
     * the remote side.
     */
    private fun start(code: Int = 9007, tossWon: Boolean = true, sdkVersion: Int = SelriVioSDK.SDK_VERSION) {
        val client = SelriVioSDK.getInstance().multiplayerClient(RuntimeEnvironment.getApplication())
        client.setTossWon(tossWon)
        client.setOpponent(PlayerInfo("Opponent12345", 250, null, sdkVersion))
        val i = Intent(RuntimeEnvironment.getApplication(), OnlineGamePlayActivity::class.java)
            .putExtra("match_room_id", "room").putExtra("extra_request_code", code)
        a = Robolectric.buildActivity(OnlineGamePlayActivity::class.java, i).setup().get()
        idle(100)
        gm = client.getGame("room")
    }

    /**
     * After the opponent is marked ready, four seconds are idled so the loader closes and the turn
     * message settles.
     */
    private fun ready() { gm.callback.opponentReady(); idle(4000) }
    private fun tap(node: Int) {
        // Converts a node index to its on-screen coordinates and sends an ACTION_DOWN there, as a
        // finger touch would.
        val n = a.game!!.getNode(node)
        a.onTouchBoard(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, n.x, n.y, 0)); idle()
    }
    /**
     * Sends the opponent's move as JSON; a prePosition of -1 places a new stone at the given node.
     */
    private fun remote(node: Int) { gm.callback.onMoveReceived("{\"prePosition\":-1,\"currentPosition\":$node}"); idle() }

    /** One round: the winner fills 0-1-2, the loser 3-4-8; the starter moves first. */
    private fun round(localStarts: Boolean, localWins: Boolean) {
        val w = listOf(0, 1, 2); val l = listOf(3, 4, 8)
        val seq = if (localStarts == localWins) listOf(w[0], l[0], w[1], l[1], w[2]) else listOf(l[0], w[0], l[1], w[1], l[2], w[2])
        var local = localStarts
        for (node in seq) { if (local) tap(node) else remote(node); local = !local }
        // Five seconds let the round-end handling and the next round's setup finish.
        idle(5000)
    }

    /**
     * Binds the newest child of the popup container, which is where the result popup is added.
     */
    private fun popup() = ResultPopupBinding.bind(a.binding.popupContainer.getChildAt(a.binding.popupContainer.childCount - 1))
    private fun lastScore() = SelriVioSDK.getInstance().leaderboardClient(a).submissions.last()

    @Test
    fun wholeMatchWonThenPlayAgain() {
        // Request code 9012 marks a quick-match game, which shows the new-match button later.
        start(9012)
        assertEquals(s(R.string.txt_screen_game_play_chat_wait_for_opponent),
            a.binding.popupContainer.getChildAt(0).findViewById<TextView>(R.id.tvLoaderMsg).text.toString())
        // The opponent's name "Opponent12345" appears cut to "Opponent1" in the score label.
        assertTrue(a.binding.tvScorePlayerTwo.text.startsWith("Opponent1 : 0"))
        assertEquals(s(R.string.txt_screen_online_game_play_points) + " 250", a.binding.tvOpponentPoints.text.toString())
        // The dots bar is the loader popup's second child; a reference is kept so it can be
        // inspected after the loader is removed.
        val dots = (a.binding.popupContainer.getChildAt(0) as ViewGroup).getChildAt(1) as DotsProgressBar
        ready()
        // The loader is gone, and its dots stop moving with it.
        val field = { name: String -> DotsProgressBar::class.java.getDeclaredField(name).apply { isAccessible = true }.get(dots) }
        assertFalse((field("handler") as Handler).hasCallbacks(field("animationTask") as Runnable))
        // The toss is won: the message tells the player to move, and the board takes their taps.
        assertEquals("Your move", a.binding.tvTurnMessage.text.toString())
        assertTrue(a.inputEnabled)
        round(localStarts = true, localWins = true)
        // The first move sent over the wire for the local tap on node 0 carries isSuccess false
        // and prePosition -1.
        assertEquals("{\"isSuccess\":false,\"prePosition\":-1,\"currentPosition\":0}", gm.sentMoves[0])
        assertEquals(1, a.game!!.playerOneScore)
        // Rounds go won, lost, won, so the local player wins the match two to one.
        round(localStarts = false, localWins = false)
        round(localStarts = true, localWins = true)
        assertTrue(gm.isGameFinished)
        val p = popup()
        assertEquals(s(R.string.txt_dialog_title_you_win), p.resultText.text.toString())
        assertEquals(s(R.string.txt_screen_online_game_play_opponent_surrender_points) + " 2000", p.beatingPoints.text.toString())
        // A won match submits 2000 points, the same figure shown on the popup.
        assertEquals(2000, lastScore().points)
        val match = PlayerDao.onlineMatchResults().last()
        assertEquals(SDKGameResult.WIN, match.gameResult)
        assertEquals(View.VISIBLE, p.btnNewMatchCTA.visibility)
        p.btnPlayAgain.performClick(); idle()
        assertTrue(a.isFinishing)
        // Play again finishes the screen with result code 104.
        assertEquals(104, shadowOf(a).resultCode)
    }

    @Test
    fun aDraggedStoneStaysUnderTheFinger() {
        start(); ready()
        // Local places 0, 1 and 5, and remote places 3, 4 and 8, so no line forms and all six
        // stones are down. The next tap on 0 picks up a local stone.
        for ((i, node) in listOf(0, 3, 1, 4, 5, 8).withIndex()) if (i % 2 == 0) tap(node) else remote(node)
        tap(0)
        a.onTouchBoard(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100f, 120f, 0))
        // The stone's top-left plus half its size must match the finger at (100, 120) within half
        // a pixel.
        assertEquals(100f, a.game!!.getNodeView(0)!!.x + a.game!!.stoneSize / 2, 0.5f)
        assertEquals(120f, a.game!!.getNodeView(0)!!.y + a.game!!.stoneSize / 2, 0.5f)
    }

    @Test
    fun rematchNeedsOpponentSdkVersionAndNewMatchReturns106() {
        // An opponent SDK version of 0 hides play again; the new-match button destroys the manager
        // and returns 106.
        start(9012, sdkVersion = 0)
        ready()
        gm.callback.opponentLeft(); idle()
        val p = popup()
        assertEquals(View.GONE, p.btnPlayAgain.visibility)
        p.btnNewMatchCTA.performClick(); idle()
        assertTrue(gm.isDestroyed)
        assertEquals(106, shadowOf(a).resultCode)
        assertTrue(a.isFinishing)
    }

    @Test
    fun opponentLeftWinsMinPoints() {
        start(); ready()
        // When the opponent leaves, the local player gets the 1000-point win, and the stored
        // result is marked OPPONENT_LEFT.
        gm.callback.opponentLeft(); idle()
        val p = popup()
        assertEquals(s(R.string.txt_opponent_quit_message_match), p.resultSubText.text.toString())
        assertEquals(1000, lastScore().points)
        assertEquals(SDKGameResultMethod.OPPONENT_LEFT, PlayerDao.onlineMatchResults().last().gameResultMethod)
        p.ivResultClose.performClick(); idle()
        assertTrue(a.isFinishing)
    }

    @Test
    fun lostMatchScoresNothing() {
        // With the toss lost, the opponent moves first; rounds lost, won, lost give a lost match
        // and a 0-point submission.
        start(tossWon = false); ready()
        assertEquals(s(R.string.txt_screen_game_play_chat_opponent_move), a.binding.tvTurnMessage.text.toString())
        round(localStarts = false, localWins = false)
        round(localStarts = true, localWins = true)
        round(localStarts = false, localWins = false)
        assertEquals(s(R.string.txt_dialog_title_you_lose), popup().resultText.text.toString())
        assertEquals(0, lastScore().points)
        assertEquals(SDKGameResult.LOSE, lastScore().result)
    }

    @Test
    fun quitThroughLeavePopupIsALoss() {
        start(); ready()
        // Back opens the leave popup, and confirming quit records a loss with PLAYER_LEFT and
        // finishes the screen.
        a.onBackPressed(); idle()
        a.popupBinding!!.tvQuitCTA.performClick(); idle()
        assertEquals(SDKGameResult.LOSE, lastScore().result)
        assertEquals(SDKGameResultMethod.PLAYER_LEFT, PlayerDao.onlineMatchResults().last().gameResultMethod)
        assertTrue(a.isFinishing)
    }

    @Test
    fun networkLossAndWaitingEnd() {
        start(); ready()
        // Network loss ends the match with CONNECTION_ERROR. A fresh start then shows that an
        // opponent leaving before ready closes the screen.
        gm.callback.onNetworkLost(); idle()
        assertEquals(s(R.string.txt_dialog_title_game_over), popup().resultText.text.toString())
        assertEquals(SDKGameResultMethod.CONNECTION_ERROR, PlayerDao.onlineMatchResults().last().gameResultMethod)
        start()
        gm.callback.opponentLeft(); idle()
        assertTrue(a.isFinishing)
    }

    @Test
    fun timerWarnings() {
        start(); ready()
        // On the 60000 ms turn timer, 40000 ms left shows nothing. Ticks at 29000, 14000 and 4000
        // each add one warning, so exactly three toasts are shown.
        assertEquals(60000, a.binding.myTimerProgress.maxProgress)
        gm.callback.onTick(40000); assertEquals(null, ShadowToast.getTextOfLatestToast())
        gm.callback.onTick(29000); assertEquals(s(R.string.txt_time_half_reminder), ShadowToast.getTextOfLatestToast())
        gm.callback.onTick(14000); assertEquals(s(R.string.txt_time_quarter_reminder), ShadowToast.getTextOfLatestToast())
        gm.callback.onTick(4000); assertEquals(s(R.string.txt_time_end_reminder), ShadowToast.getTextOfLatestToast())
        assertEquals(3, ShadowToast.shownToastCount())
    }

    @Test
    fun chatRules() {
        start(); ready()
        // An empty message is not sent; "hi" is sent, and the received "hello" joins it for two
        // chat rows.
        a.binding.ivSendMessage.performClick()
        assertTrue(gm.sentChatMessages.isEmpty())
        a.binding.etChatMessage.setText("hi"); a.binding.ivSendMessage.performClick()
        assertEquals(listOf("hi"), gm.sentChatMessages)
        gm.callback.onChatMessageReceived("hello"); idle()
        assertEquals(View.VISIBLE, a.binding.chatBox.visibility)
        assertEquals(2, a.binding.chatMessagesContainer.childCount)
        // Blocking stops sending with a toast and hides incoming emojis; the second click
        // unblocks, and EMOJIS[3] then shows as "GG".
        a.binding.btnBlockChat.performClick()
        a.binding.etChatMessage.setText("x"); a.binding.ivSendMessage.performClick()
        assertEquals(s(R.string.txt_screen_online_game_play_blocked_message), ShadowToast.getTextOfLatestToast())
        assertEquals(1, gm.sentChatMessages.size)
        gm.callback.onEmojiReceived(GamePlayManager.EMOJIS[3])
        assertFalse(a.binding.opponentEmojiBubble.visibility == View.VISIBLE)
        a.binding.btnBlockChat.performClick()
        gm.callback.onEmojiReceived(GamePlayManager.EMOJIS[3])
        assertEquals("GG", a.binding.tvOpponentEmojiText.text.toString())
        assertEquals(View.VISIBLE, a.binding.opponentEmojiBubble.visibility)
        a.binding.ivReactions.performClick(); idle()
        assertEquals(View.VISIBLE, a.binding.popupContainer.visibility)
        // The reactions popup's first entry sends "Good move" and shows the local bubble; after
        // 3.5 seconds the opponent's bubble is hidden.
        a.binding.popupContainer.getChildAt(0).let { (it as android.view.ViewGroup).getChildAt(0).performClick() }
        assertEquals("Good move", gm.sentChatMessages.last())
        assertEquals(View.VISIBLE, a.binding.myEmojiBubble.visibility)
        idle(3500)
        assertEquals(View.GONE, a.binding.opponentEmojiBubble.visibility)
    }
}
