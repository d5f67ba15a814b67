/*
 * Plays GamePlayActivity through its touch handler under Robolectric. Each test builds the screen
 * from mode, board-type and first-turn extras and reads its private gameData by reflection. It
 * then sends touch events at the screen coordinates stored for each board point. The main looper
 * is advanced by hand after every move, so delayed turn changes, popups and the computer's reply
 * have run before the next assertion. Two-player games are scripted move by move, while games
 * against the computer are driven by a small strategy loop that moves for the human until a
 * condition holds or two minutes pass.
 */
package com.selrivio.threemenmorris.older

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.session.GameDataStore
import com.selrivio.threemenmorris.R
import com.selrivio.threemenmorris.model.GameData
import com.selrivio.threemenmorris.model.GameLevel
import com.selrivio.threemenmorris.model.GameType
import com.selrivio.threemenmorris.model.ThreeDicesRunData
import com.selrivio.threemenmorris.model.Turn
import com.selrivio.threemenmorris.view.activities.GamePlayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** GamePlayActivity against the computer and for two players on one device, played by touch. */
@RunWith(RobolectricTestRunner::class)
class GamePlayTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var game: GamePlayActivity
    private lateinit var data: GameData
    /**
     * Runs main-looper tasks that fall due within the next ms milliseconds. The 700 ms default
     * after a move lets posted turn changes run.
     */
    private fun idle(ms: Long = 700) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)
    private fun open(mode: Int, type: GameType, first: Turn = Turn.PLAYER_ONE) {
        val intent = Intent(app, GamePlayActivity::class.java).putExtra("game_mode", mode)
            .putExtra("game_type", type.id()).putExtra("first_turn", first.id())
        game = Robolectric.buildActivity(GamePlayActivity::class.java, intent).setup().get()
        // gameData is the same object the activity keeps updating, so turns, scores and stones can
        // be checked directly after each move.
        data = GamePlayActivity::class.java.getDeclaredField("gameData").apply { isAccessible = true }.get(game) as GameData
        // Three seconds of looper time let the opening popups finish before the first touch.
        idle(3000)
    }
    /**
     * Coordinates always come from playerOneMoveInfo, and the event goes to the first child of the
     * board layout. The test relies on both sides' maps giving the same coordinates for a point.
     */
    private fun touch(action: Int, p: Int) = data.playerOneMoveInfo[p]!!.let {
        game.findViewById<RelativeLayout>(R.id.three_dices_view_layout).getChildAt(0)
            .dispatchTouchEvent(MotionEvent.obtain(0, 0, action, it.xCoordinat(), it.yCoordinat(), 0))
    }
    /**
     * A tap is a down and an up on the same point followed by one idle pause, so in a list of
     * spots each tap ends a turn and the players alternate.
     */
    private fun tap(vararg spots: Int) = spots.forEach { touch(MotionEvent.ACTION_DOWN, it); touch(MotionEvent.ACTION_UP, it); idle() }
    private fun drag(from: Int, to: Int) {
        touch(MotionEvent.ACTION_DOWN, from); touch(MotionEvent.ACTION_MOVE, to); touch(MotionEvent.ACTION_UP, to); idle()
    }
    /**
     * Gives the points, in order from 0 to 8, that hold a stone of that side. A point missing from
     * the map makes the !! throw.
     */
    private fun stones(info: Map<Int, ThreeDicesRunData>) = (0..8).filter { info[it]!!.isSelected }
    private fun popup() = game.findViewById<View>(R.id.popupView)

    @Test
    fun twoPlayersPlayAMatchByTapsAndSlides() {
        open(3, GameType.TYPE_ONE)
        // Player one takes 0, 1 and 2, a line MoveRulesTest counts as a mill, while player two
        // takes 3 and 4, so the fifth tap wins the round.
        tap(0, 3, 1, 4, 2)
        assertEquals(1 to 0, data.playerOneScore to data.playerTwoScore)
        assertEquals(View.VISIBLE, popup().visibility)
        // Six seconds cover the round-end popup and the start of round two.
        idle(6000)
        // Round 2: player two starts.
        assertEquals(2 to Turn.PLAYER_TWO, data.currentRound to data.currentTurn())
        // Player two opens, so the taps give player two 0, 8 and 6 and player one 4, 2 and 3.
        // Neither side has a line, and both have placed all three stones.
        tap(0, 4, 8, 2, 6, 3)
        assertEquals(listOf(2, 3, 4) to listOf(0, 6, 8), stones(data.playerOneMoveInfo) to stones(data.playerTwoMoveInfo))
        // A slide to a point that is not a neighbour puts the stone back on its own point.
        val stone = data.playerTwoMoveInfo[0]!!.dice()
        touch(MotionEvent.ACTION_DOWN, 0); touch(MotionEvent.ACTION_MOVE, 8)
        // While held, the stone is centred under the finger.
        assertEquals(data.playerTwoMoveInfo[8]!!.xCoordinat() - data.circleSize / 2, stone.x)
        assertEquals(data.playerTwoMoveInfo[8]!!.yCoordinat() - data.circleSize / 2, stone.y)
        touch(MotionEvent.ACTION_UP, 8); idle()
        // The turn stays with player two, because the refused slide counts as no move.
        assertEquals(Turn.PLAYER_TWO, data.currentTurn())
        assertEquals(data.playerTwoMoveInfo[0]!!.xCoordinat() - data.circleSize / 2, stone.x)
        assertEquals(data.playerTwoMoveInfo[0]!!.yCoordinat() - data.circleSize / 2, stone.y)
        // Player two slides 8 to 7, then player one slides 2 to 5, which gives player one 3, 4 and
        // 5 and the second round.
        drag(8, 7)
        drag(2, 5)
        assertEquals(listOf(3, 4, 5) to listOf(0, 6, 7), stones(data.playerOneMoveInfo) to stones(data.playerTwoMoveInfo))
        assertEquals(2 to 0, data.playerOneScore to data.playerTwoScore)
        idle(6000)
        // These are the same five taps as in round one, which assumes player one opens round
        // three; winning it gives player one the match.
        tap(0, 3, 1, 4, 2)
        idle(1000)
        assertEquals("Player One Won...", game.findViewById<TextView>(R.id.result_text).text.toString())
        game.findViewById<View>(R.id.play_again).performClick()
        val again = shadowOf(game).nextStartedActivity
        // Play again keeps the mode and board type but passes PLAYER_TWO as the first turn, and
        // the finished screen closes itself.
        assertEquals(listOf(3, 1, Turn.PLAYER_TWO.id()), listOf("game_mode", "game_type", "first_turn").map { again.getIntExtra(it, -1) })
        assertTrue(game.isFinishing)
    }

    @Test
    fun backAsksFirst() {
        open(3, GameType.TYPE_TWO)
        // Back shows the exit message instead of leaving. btn_pause closes that popup without
        // finishing, and a second Back followed by button_ok finishes the screen.
        game.onBackPressed()
        assertEquals(game.getString(R.string.exit_message), game.findViewById<TextView>(R.id.message).text.toString())
        game.findViewById<View>(R.id.btn_pause).performClick()
        assertEquals(View.INVISIBLE, popup().visibility)
        game.onBackPressed()
        game.findViewById<View>(R.id.button_ok).performClick()
        assertTrue(game.isFinishing)
    }

    /**
     * True when every point of at least one line in possibleMillsArray is among the given points.
     */
    private fun mill(stones: Collection<Int>) = data.gameType.possibleMillsArray.any { line -> line.all { it in stones } }
    /**
     * Lists each (from, to) slide of the given stones along the board's moveOptions, keeping only
     * targets that are free.
     */
    private fun slides(mine: List<Int>, free: List<Int>) =
        mine.flatMap { from -> data.gameType.moveOptions[from].filter { it in free }.map { from to it } }

    /**
     * One move of the human: [block] places on the free point of a line of two computer stones;
     * else the first free point of [order] that makes no mill of its own nor blocks; slides make
     * no mill of its own and leave the computer a mill when they can (else a random one).
     */
    private fun humanMove(block: Boolean, order: List<Int>) {
        // Both sides and the free points are recomputed from gameData on every call, so each move
        // reflects the board as it is now.
        val mine = stones(data.playerOneMoveInfo); val theirs = stones(data.playerTwoMoveInfo)
        val free = (0..8).filter { it !in mine && it !in theirs }
        if (data.playerOneStonesLeft > 0) {
            // threat is the first free point on a line where the computer already has two stones;
            // it is null when no such line exists.
            val threat = data.gameType.possibleMillsArray.map { it.toList() }
                .firstOrNull { line -> line.count { it in theirs } == 2 && line.any { it in free } }?.first { it in free }
            // Choice order is: the threat when blocking is on; otherwise the first point of order
            // that is free, does not complete the human's own line and is not the threat;
            // otherwise the first free point.
            tap(threat?.takeIf { block } ?: order.firstOrNull { it in free && !mill(mine + it) && it != threat } ?: free.first())
        } else {
            // The shuffle uses the seeded random, and the stable sort then puts slides that make
            // no mill ahead of the rest.
            val all = slides(mine, free).shuffled(random).sortedBy { (f, t) -> mill(mine - f + t) }
            val (from, to) = all.firstOrNull { (f, t) ->
                val after = mine - f + t
                // Prefers a slide that makes no mill and after which the computer has at least one
                // slide completing its own line. If none exists, the first sorted candidate is
                // taken.
                !mill(after) && slides(theirs, (0..8).filter { it !in after && it !in theirs }).any { (cf, ct) -> mill(theirs - cf + ct) }
            } ?: all.first()
            drag(from, to)
        }
    }

    /**
     * A fixed seed makes the shuffled slide order the same on every run.
     */
    private val random = java.util.Random(7)

    private fun play(block: Boolean, order: List<Int>, until: () -> Boolean) {
        // A two-minute wall-clock limit ends the loop if until never becomes true, and the test's
        // next assertion then fails.
        val end = System.currentTimeMillis() + 120_000
        while (!until() && System.currentTimeMillis() < end) {
            // The human moves only on its own turn and while no popup covers the board.
            if (data.currentTurn() == Turn.PLAYER_ONE && popup().visibility != View.VISIBLE) humanMove(block, order)
            // The real sleep plus 200 ms of looper time between checks gives the computer's reply
            // time to arrive.
            Thread.sleep(50); idle(200)
        }
    }

    @Test
    fun againstTheComputerTheHintShowsWhileItsCountIsBelowThree() {
        // Mode 1 is the mode the home screen's single-player button starts, so player two is the
        // computer.
        open(1, GameType.TYPE_TWO)
        assertEquals(listOf("You :  0", "Computer :  0"),
            listOf(R.id.player_one_name, R.id.player_two_name).map { game.findViewById<TextView>(it).text.toString() })
        // The human blocks every two-in-a-line. Play stops once the computer has placed all its
        // stones and a popup is up, which is the moving hint shown when placing ends.
        play(true, listOf(4, 1, 3, 0, 2, 5, 6, 7, 8)) { data.playerTwoStonesLeft == 0 && popup().visibility == View.VISIBLE }
        assertEquals("No stones left. Now start moving stone like this...", game.findViewById<TextView>(R.id.help_text).text.toString())
        // After the hint has been shown once, the stored count is 1.
        assertEquals(1, GameDataStore.getPrefInt(app, "user_data", "PREF_MOVE_HINT_COUNT"))
        assertEquals(Turn.PLAYER_TWO, data.currentTurn())
        // The hint appears while it is still the computer's turn. By the time the turn comes back
        // to the human, the popup has gone.
        play(true, listOf(4, 1, 3, 0, 2, 5, 6, 7, 8)) { data.currentTurn() == Turn.PLAYER_ONE }
        assertEquals(View.INVISIBLE, popup().visibility)
    }

    @Test
    fun againstTheComputerTheMatchResultIsCounted() {
        // A stored count of 3 is the case where the hint is no longer shown. HARD is stored for
        // TYPE_ONE before the screen is opened, and the screen must read it.
        GameDataStore.setPrefInt(app, "user_data", "PREF_MOVE_HINT_COUNT", 3)
        GameDataStore.setGameLevel(app, GameType.TYPE_ONE, GameLevel.HARD)
        open(1, GameType.TYPE_ONE)
        assertEquals(GameLevel.HARD, data.level)
        play(false, listOf(1, 3, 5, 7, 0, 2, 6, 8, 4)) { data.isGameFinished }
        idle(1000)
        // The match ends after three rounds in total, however they were split between the sides.
        assertEquals(3, data.playerOneScore + data.playerTwoScore)
        val won = data.matchWinner == Turn.PLAYER_ONE
        assertEquals(if (won) "Congratulations you won..." else "You lost this game...",
            game.findViewById<TextView>(R.id.result_text).text.toString())
        // Exactly one win or one loss is recorded for TYPE_ONE at HARD, matching the match winner.
        assertEquals(if (won) 1 to 0 else 0 to 1, GameDataStore.getWinCount(app, GameType.TYPE_ONE, GameLevel.HARD) to
            GameDataStore.getLoseCount(app, GameType.TYPE_ONE, GameLevel.HARD))
        // The hint count is left at 3 for the whole match.
        assertEquals(3, GameDataStore.getPrefInt(app, "user_data", "PREF_MOVE_HINT_COUNT"))
        game.findViewById<View>(R.id.play_again).performClick()
        assertEquals(1, shadowOf(game).nextStartedActivity.getIntExtra("game_mode", -1))
    }
}
