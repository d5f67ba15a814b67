/*
 * End-to-end Robolectric tests of offline play. Each test starts from the dashboard or a game
 * screen, taps through DifficultySelectionActivity into the single- or two-player game, and plays
 * on the board through Person's taps and drags. Every popup is read from Person.popups, which
 * records the popup's words and the score at the moment it went up. The tests then check the
 * popups, the score cards and the counts kept in GameDataStore and PreferencesStore.
 * matchAgainstComputer plays player one's moves with Person.play until the match ends, while the
 * computer moves by itself.
 */
package com.selrivio.threemenmorris.local

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import app.prefs.PreferencesStore
import app.session.GameDataStore
import com.selrivio.threemenmorris.R
import com.selrivio.threemenmorris.local.Person.dashboard
import com.selrivio.threemenmorris.local.Person.drag
import com.selrivio.threemenmorris.local.Person.idle
import com.selrivio.threemenmorris.local.Person.myTurn
import com.selrivio.threemenmorris.local.Person.opened
import com.selrivio.threemenmorris.local.Person.tap
import com.selrivio.threemenmorris.local.Person.tapAndOpen
import com.selrivio.threemenmorris.local.Person.texts
import com.selrivio.threemenmorris.local.Person.waitFor
import com.selrivio.threemenmorris.model.GameLevel
import com.selrivio.threemenmorris.model.GameType
import com.selrivio.threemenmorris.model.Player
import com.selrivio.threemenmorris.view.activities.BaseGamePlayActivity
import com.selrivio.threemenmorris.view.activities.DifficultySelectionActivity
import com.selrivio.threemenmorris.view.activities.MultiPlayerGamePlayActivity
import com.selrivio.threemenmorris.view.activities.SinglePlayerCareerActivity
import com.selrivio.threemenmorris.view.activities.SinglePlayerGamePlayActivity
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
import org.robolectric.shadows.ShadowToast
import java.util.Random

/** The local jobs, from the dashboard's tiles, driven by taps, board touches and back. */
@RunWith(RobolectricTestRunner::class)
class LocalPlayTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Empty while the popup layer is hidden, because texts skips views that are not shown.
     */
    private fun BaseGamePlayActivity.popupTexts() = texts(binding.popupView)
    /**
     * The !! fails the test if the button is not in the popup. The one-second idle lets the
     * popup's transition and any screen it starts run.
     */
    private fun BaseGamePlayActivity.tapPopup(id: Int) { binding.popupView.findViewById<View>(id)!!.performClick(); idle(1000) }
    /**
     * Compares constant states, so the check is for the same drawable resource and not the same
     * object.
     */
    private fun View.shows(drawable: Int) = background.constantState == context.resources.getDrawable(drawable).constantState

    @Test
    fun difficultySelectionStoresTheChoiceAndOpensTheGame() {
        // Selecting single player opens the selection screen with type and difficulty choices.
        val single = tapAndOpen(dashboard(), R.id.clSinglePlayer, DifficultySelectionActivity::class.java)
        single.findViewById<View>(R.id.btnTypeTwo)!!.performClick()
        single.findViewById<View>(R.id.btnHard)!!.performClick()
        assertEquals(GameType.TYPE_TWO, GameDataStore.getGameType(app))
        assertEquals(GameLevel.HARD, GameDataStore.getGameLevel(app, GameType.TYPE_TWO))
        // Shown again when the screen comes back.
        val again = Robolectric.buildActivity(DifficultySelectionActivity::class.java).setup().get()
        for ((id, shown) in listOf(R.id.ivTypeOneCheck to View.INVISIBLE, R.id.ivTypeTwoCheck to View.VISIBLE,
                R.id.ivMediumCheck to View.INVISIBLE, R.id.ivHardCheck to View.VISIBLE)) {
            assertEquals(shown, again.findViewById<View>(id)!!.visibility)
        }
        // Play: no ad is loaded, so the game opens at once; the play is counted.
        tapAndOpen(again, R.id.btnSelectGameMode, SinglePlayerGamePlayActivity::class.java)
        assertTrue(again.isFinishing)
        // The first play sets the stored play counter to 1.
        assertEquals(1L, PreferencesStore.getLong(app, "PREF_GAME_PLAY_COUNT"))

        val multi = tapAndOpen(dashboard(), R.id.clMultiPlayer, DifficultySelectionActivity::class.java)
        // In two-player mode the easy button is hidden but keeps its space, and the difficulty
        // label is gone.
        assertEquals(View.INVISIBLE, multi.findViewById<View>(R.id.btnEasy)!!.visibility)
        assertEquals(View.GONE, multi.findViewById<View>(R.id.tvDifficultyLevel)!!.visibility)
        tapAndOpen(multi, R.id.btnSelectGameMode, MultiPlayerGamePlayActivity::class.java)
        assertTrue(multi.isFinishing)
        // The counter carries over from the single-player play, so it is now 2.
        assertEquals(2L, PreferencesStore.getLong(app, "PREF_GAME_PLAY_COUNT"))
    }

    /** A whole match against the computer: every round by touch, then the result and play again. */
    private fun matchAgainstComputer(type: GameType, level: Int, hintsBefore: Int) {
        // Opens single-player selection from a fresh dashboard.
        val dsa = tapAndOpen(dashboard(), R.id.clSinglePlayer, DifficultySelectionActivity::class.java)
        dsa.findViewById<View>(if (type == GameType.TYPE_ONE) R.id.btnTypeOne else R.id.btnTypeTwo)!!.performClick()
        dsa.findViewById<View>(level)!!.performClick()
        // Set before the game opens, so the hint check further down can depend on the starting
        // count.
        PreferencesStore.putInt(app, "PREF_MOVE_HINT_COUNT", hintsBefore)
        val g = tapAndOpen(dsa, R.id.btnSelectGameMode, SinglePlayerGamePlayActivity::class.java)
        // Seeded by the type's ordinal, so the random picks repeat from run to run.
        val random = Random(type.ordinal.toLong())
        // Up to 40000 passes of looper time. Each pass dismisses a hint popup, plays player one's
        // move when the board is free, and ends once the match has a result and the Play Again
        // button is shown.
        waitFor("the match result", 40000) {
            if (g.getString(R.string.hint_message) in g.popupTexts()) g.tapPopup(R.id.btnDismiss)
            if (myTurn(g, Player.PLAYER_ONE)) {
                // During player one's turn, player one's card has the white background.
                assertTrue(g.binding.playerOneCard.shows(R.drawable.white_score_card_bg))
                Person.play(g, Player.PLAYER_ONE, random)
            }
            g.game?.matchResult != null && g.binding.popupView.findViewById<View>(R.id.btnPlayAgain) != null
        }
        // Each round's popup names the side that got the point; "Round N" begins each round.
        val shown = Person.popups[g]!!
        // A running tally of round points. After a first-round win, for example, it is 1-0, and
        // that round's "You ..." popup must end "@1-0".
        var score = 0 to 0
        for (result in shown.filter { it.startsWith("You ") }) {
            score = if (result.startsWith(g.getString(R.string.youWin))) score.first + 1 to score.second else score.first to score.second + 1
            assertTrue(shown.toString(), result.endsWith("@${score.first}-${score.second}"))
        }
        // Only two "You ..." round popups, although three points are scored: the third round's
        // outcome shows up only in the match popup.
        assertEquals(shown.toString(), 2, score.first + score.second)
        // The round openers in order, with the score suffix cut off.
        assertEquals(listOf("Round 1", "Round 2", "Round 3"), shown.filter { it.startsWith("Round") }.map { it.substringBefore(" @") })
        // How many hint popups appeared in the match.
        val hints = shown.count { it.startsWith(g.getString(R.string.hint_message)) }
        val game = g.game!!
        val won = game.playerOneScore > game.playerTwoScore
        val lvl = game.level
        assertEquals(3, game.playerOneScore + game.playerTwoScore)
        // The first two texts of the match popup: the verdict, then the line that ends with the
        // final score, such as "... 2 - 1".
        assertEquals(listOf(g.getString(if (won) R.string.win else R.string.message_defeated),
            g.getString(if (won) R.string.beating_computer_at else R.string.message_defeated_by) + " ${game.playerOneScore} - ${game.playerTwoScore}"),
            g.popupTexts().take(2))
        assertEquals(listOf("${game.playerOneName} : ${game.playerOneScore}"), texts(g.binding.playerOneCard))
        assertEquals(listOf("${game.playerTwoName} : ${game.playerTwoScore}"), texts(g.binding.playerTwoCard))
        // The store is fresh for each test, so exactly one win or one loss is stored under the
        // chosen type and level.
        assertEquals(if (won) 1 else 0, GameDataStore.getWinCount(app, type, lvl))
        assertEquals(if (won) 0 else 1, GameDataStore.getLoseCount(app, type, lvl))
        // A hint is shown once only when the stored count starts below 3, and the count ends at
        // max(start, 3). For example, a start of 2 gives one hint and ends at 3.
        assertEquals(if (hintsBefore < 3) 1 else 0, hints)
        assertEquals(maxOf(hintsBefore, 3), PreferencesStore.getInt(app, "PREF_MOVE_HINT_COUNT"))
        // Play again: the interstitial step (no ad here) and then a new game.
        g.tapPopup(R.id.btnPlayAgain)
        opened(g, SinglePlayerGamePlayActivity::class.java)
        assertTrue(g.isFinishing)
    }

    @Test
    fun matchAgainstTheComputerOnTheBoardWithDiagonals() = matchAgainstComputer(GameType.TYPE_ONE, R.id.btnEasy, 2)

    @Test
    fun restartAndPausePopupsCountAQuitAsALoss() {
        // Set directly, because this test skips the selection screen.
        GameDataStore.setGameLevel(app, GameType.TYPE_ONE, GameLevel.EASY)
        val g = Robolectric.buildActivity(SinglePlayerGamePlayActivity::class.java).setup().get()
        waitFor("my turn") { myTurn(g, Player.PLAYER_ONE) }
        // Back shows the pause popup. Its tvPauseCTA button dismisses it, leaving no popup text.
        g.onBackPressed(); idle(500)
        assertTrue(g.popupTexts().toString(), g.getString(R.string.game_paused_message) in g.popupTexts())
        g.tapPopup(R.id.tvPauseCTA)
        assertEquals(emptyList<String>(), g.popupTexts())
        // Restart shows the timed pause message. Quitting from it stores a loss and opens a new
        // game screen.
        g.findViewById<View>(R.id.ivRestart)!!.performClick(); idle(1000)
        assertTrue(g.popupTexts().toString(), g.getString(R.string.game_paused_time_message) in g.popupTexts())
        g.tapPopup(R.id.tvQuitCTA)
        assertEquals(1, GameDataStore.getLoseCount(app, GameType.TYPE_ONE, GameLevel.EASY))
        assertTrue(g.isFinishing)
        val next = opened(g, SinglePlayerGamePlayActivity::class.java)
        // The new screen first shows a round popup; the board is only reached after it is gone.
        waitFor("the round popup gone") { next.game != null && next.binding.popupView.visibility != View.VISIBLE }
        next.onBackPressed(); idle(500)
        next.tapPopup(R.id.tvQuitCTA)
        assertEquals(2, GameDataStore.getLoseCount(app, GameType.TYPE_ONE, GameLevel.EASY))
        assertTrue(next.isFinishing)
        // Quitting from the back popup closes the game without starting another screen.
        assertNull(shadowOf(next).nextStartedActivity)
    }

    @Test
    fun twoPlayersOnOneDevice() {
        val dsa = tapAndOpen(dashboard(), R.id.clMultiPlayer, DifficultySelectionActivity::class.java)
        dsa.findViewById<View>(R.id.btnTypeTwo)!!.performClick()
        val g = tapAndOpen(dsa, R.id.btnSelectGameMode, MultiPlayerGamePlayActivity::class.java)
        // Waits for the side's turn and checks its card is lit. One node means a placement by tap,
        // two mean a slide by drag.
        fun move(side: Player, vararg nodes: Int) {
            waitFor("$side to move") { myTurn(g, side) }
            val active = if (side == Player.PLAYER_ONE) g.binding.playerOneCard else g.binding.playerTwoCard
            assertTrue(active.shows(if (side == Player.PLAYER_ONE) R.drawable.playerOneActiveBackground else R.drawable.playerTwoActiveBackground))
            if (nodes.size == 1) tap(g, nodes[0]) else drag(g, nodes[0], nodes[1])
            idle(100)
        }
        // Round 1, player one first: player one shuts player two in (0, 1, 3) and wins the round.
        for ((i, node) in listOf(4, 0, 5, 1, 6, 3).withIndex()) move(if (i % 2 == 0) Player.PLAYER_ONE else Player.PLAYER_TWO, node)
        waitFor("player one's slide") { myTurn(g, Player.PLAYER_ONE) }
        // Both drags are refused. The stone snaps back to its node (its view's x is the left edge,
        // so node x minus half the stone size), the point stays player one's, and it is still
        // player one's turn.
        for ((from, to) in listOf(6 to 8, 4 to 8)) {  // not a neighbour; a diagonal, which this board has not
            drag(g, from, to)
            val stone = g.game!!.getNode(from)
            assertEquals(stone.x - g.game!!.stoneSize / 2, stone.stoneView()!!.x, 0.5f)
            assertEquals(Player.PLAYER_ONE, g.game!!.getPlayerAt(from))
            assertTrue(myTurn(g, Player.PLAYER_ONE))
        }
        // 5 to 2 gives player one 2, 4, 6. Every neighbour of player two's 0, 1 and 3 is now
        // filled, so player two has no move and the round goes to player one.
        move(Player.PLAYER_ONE, 5, 2)
        // Round 2, player two first: a row for player two.
        for ((i, node) in listOf(0, 3, 1, 4, 2).withIndex()) move(if (i % 2 == 0) Player.PLAYER_TWO else Player.PLAYER_ONE, node)
        // Round 3, player one first: a row for player one, and the match.
        for ((i, node) in listOf(0, 3, 1, 4, 2).withIndex()) move(if (i % 2 == 0) Player.PLAYER_ONE else Player.PLAYER_TWO, node)
        idle(1000)
        val one = g.getString(R.string.playerOneWins); val two = g.getString(R.string.playerTwoWins)
        // Each popup is cut to its first text with any score dropped, then given the suffix after
        // its last "@". So "Player One Wins | ... @1-0" becomes "$one @1-0".
        assertEquals(listOf("Round 1 @0-0", "$one @1-0", "Round 2 @1-0", "$two @1-1", "Round 3 @1-1", "$one @2-1"),
            Person.popups[g]!!.map { it.substringBefore(" | ").substringBefore(" @") + " @" + it.substringAfterLast("@") })
        // The cards show each side's name and round points.
        assertEquals(listOf("Player 1 : 2"), texts(g.binding.playerOneCard))
        assertEquals(listOf("Player 2 : 1"), texts(g.binding.playerTwoCard))
        g.tapPopup(R.id.btnExit)
        assertTrue(g.isFinishing)
    }

    @Test
    fun twoPlayerRestartAndQuitPopups() {
        // Built straight from the game screen, without the dashboard.
        val g = Robolectric.buildActivity(MultiPlayerGamePlayActivity::class.java).setup().get()
        waitFor("player one's turn") { myTurn(g, Player.PLAYER_ONE) }
        g.onBackPressed(); idle(500)
        // Two-player back shows a quit confirmation instead of a pause; tvPauseCTA dismisses it.
        assertTrue(g.popupTexts().toString(), g.getString(R.string.quitConfirmMessage) in g.popupTexts())
        g.tapPopup(R.id.tvPauseCTA)
        g.findViewById<View>(R.id.ivRestart)!!.performClick(); idle(1000)
        assertTrue(g.popupTexts().toString(), g.getString(R.string.restartConfirmMessage) in g.popupTexts())
        // Confirming the restart opens a fresh two-player screen and closes this one.
        g.tapPopup(R.id.tvQuitCTA)
        opened(g, MultiPlayerGamePlayActivity::class.java)
        assertTrue(g.isFinishing)
    }

    @Test
    fun careerShowsStoredCountsAndMatchHistory() {
        // Only these two counts are set, so every other count reads 0.
        GameDataStore.setWinCount(app, GameType.TYPE_ONE, GameLevel.HARD, 4)
        GameDataStore.setLoseCount(app, GameType.TYPE_TWO, GameLevel.EASY, 2)
        val c = tapAndOpen(dashboard(), R.id.clMatchHistory, SinglePlayerCareerActivity::class.java)
        assertEquals("4", c.findViewById<android.widget.TextView>(R.id.tvThreeMenHardWinCount)!!.text.toString())
        assertEquals("2", c.findViewById<android.widget.TextView>(R.id.tvUcTasEasyLostCount)!!.text.toString())
        assertEquals("0", c.findViewById<android.widget.TextView>(R.id.tvUcTasEasyWinCount)!!.text.toString())
        c.findViewById<View>(R.id.btnMatchHistory)!!.performClick()
        val started = shadowOf(c).nextStartedActivityForResult
        // Match history is started for a result, with this action and request code.
        assertEquals("com.selrivio.sdk.MATCH_RESULTS" to 9008, started.intent.action to started.requestCode)
        // With no active network, the same tap shows a toast, and the screen stays open.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        c.findViewById<View>(R.id.btnMatchHistory)!!.performClick()
        assertEquals(c.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast())
        assertFalse(c.isFinishing)
    }
}
