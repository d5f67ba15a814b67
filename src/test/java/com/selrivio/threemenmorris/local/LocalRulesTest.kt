/*
 * Tests the game rules through the controllers alone, with no touch input. Each game sits on a
 * 600x600 FrameLayout inside a plain Activity, and moves go through makeMove, where a from
 * position of -1 means placing a stone. Nodes run 0 to 8 row by row: 0, 1, 2 is the top row, 2, 5,
 * 8 a column, and 4 the centre, which joins 0 and 8 only on TYPE_ONE. Placements alternate from
 * the side to move, so each sequence of nodes below reads as a move-by-move trace.
 */
package com.selrivio.threemenmorris.local

import android.app.Activity
import android.widget.FrameLayout
import app.game.GameController
import app.game.MultiPlayerController
import app.game.SinglePlayerController
import app.session.GameDataStore
import com.selrivio.threemenmorris.model.GameLevel
import com.selrivio.threemenmorris.model.GameResult
import com.selrivio.threemenmorris.model.GameType
import com.selrivio.threemenmorris.model.Move
import com.selrivio.threemenmorris.model.Player
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The rules the local games rest on, through AbstractGameBoard and its controllers. */
@RunWith(RobolectricTestRunner::class)
class LocalRulesTest {
    /**
     * A bare Activity is enough as the controllers' context.
     */
    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Laid out at a fixed size, so the nodes get positions on the board.
     */
    private fun board() = FrameLayout(activity).apply { layout(0, 0, 600, 600) }
    /**
     * A two-player game, already started, with player one to move.
     */
    private fun two(type: GameType) = MultiPlayerController(activity, board(), type, Player.PLAYER_ONE).apply { startGame() }

    /** Placements in turn, from the side to move. */
    private fun GameController.place(vararg nodes: Int) = nodes.forEach { makeMove(Move(-1, it)) }

    /** The side [winner] completes the top row in this round, whichever side opens it. */
    private fun GameController.round(winner: Player) =
        if (currentPlayer == winner) place(0, 3, 1, 4, 2) else place(6, 0, 7, 1, 3, 2)

    @Test
    fun placementAndSlidesOnBothBoards() {
        for (type in GameType.values()) {
            val g = two(type)
            // An empty point takes a placement.
            assertTrue(g.isValidMove(Move(-1, 0)))
            g.place(0)
            assertFalse("occupied", g.isValidMove(Move(-1, 0)))
            // Player one ends on 0, 5, 7 and player two on 2, 3, 6, with no line for either side.
            // Player one now has no stones left to place, so only slides are valid.
            g.place(2, 5, 3, 7, 6)  // player one 0, 5, 7; player two 2, 3, 6; player one to move
            assertEquals(0, g.countPieces(Player.PLAYER_ONE))
            assertFalse("no stone left to place", g.isValidMove(Move(-1, 4)))
            // 0 to 4 is a diagonal step, which only TYPE_ONE allows.
            assertEquals("$type diagonal", type == GameType.TYPE_ONE, g.isValidMove(Move(0, 4)))
            assertFalse("not a neighbour", g.isValidMove(Move(0, 8)))
            assertFalse("occupied", g.isValidMove(Move(5, 2)))
            assertTrue(g.isValidMove(Move(0, 1)))
            // After the slide a new view stands at 1 and the old one is detached, so views are
            // recreated, not moved.
            val stone = g.getNodeView(0)
            g.makeMove(Move(0, 1))
            assertEquals(Player.NONE to Player.PLAYER_ONE, g.getPlayerAt(0) to g.getPlayerAt(1))
            assertNull(g.getNodeView(0))
            assertTrue(g.getNodeView(1) !== stone && g.getNodeView(1)!!.parent != null && stone!!.parent == null)
            // A slide passes the turn just as a placement does.
            assertEquals(Player.PLAYER_TWO, g.currentPlayer)
        }
    }

    @Test
    fun millsAreRowsColumnsAndTheDiagonalsOfTypeOne() {
        for (type in GameType.values()) {
            // Player one takes 0, 1, 2 and player two takes 3, 4.
            val row = two(type).apply { place(0, 3, 1, 4, 2) }
            assertEquals(GameResult.PLAYER_ONE_WIN, row.roundResult)
            assertEquals(1 to 0, row.playerOneScore to row.playerTwoScore)
            // Player one takes 0, 1, 3 and player two takes 2, 5, 8, a column.
            val column = two(type).apply { place(0, 2, 1, 5, 3, 8) }
            assertEquals(GameResult.PLAYER_TWO_WIN, column.roundResult)
            assertEquals(0 to 1, column.playerOneScore to column.playerTwoScore)
            // Player one takes 0, 4, 8, a diagonal. On TYPE_TWO that is no line, so the round has
            // no result.
            val diagonal = two(type).apply { place(0, 1, 4, 2, 8) }
            assertEquals(if (type == GameType.TYPE_ONE) GameResult.PLAYER_ONE_WIN else null, diagonal.roundResult)
        }
    }

    @Test
    fun aSideLeftWithoutAMoveLosesTheRound() {
        // Player one slides 5 to 2 and shuts player two in at 0, 1, 3 (2, 4, 6 is a line only on TYPE_ONE).
        for (type in GameType.values()) {
            // Player one ends on 2, 4, 6. On TYPE_ONE that is a diagonal, so the result is a win;
            // on TYPE_TWO it is a block. Either way player one gets the point.
            val g = two(type).apply { place(4, 0, 5, 1, 6, 3); makeMove(Move(5, 2)) }
            assertEquals(if (type == GameType.TYPE_ONE) GameResult.PLAYER_ONE_WIN else GameResult.PLAYER_TWO_BLOCKED, g.roundResult)
            assertEquals("player one's point", 1 to 0, g.playerOneScore to g.playerTwoScore)
        }
        // Player two's last stone shuts player one in at 0, 1, 3.
        val g = two(GameType.TYPE_TWO).apply { place(0, 2, 1, 4, 3, 6) }
        assertEquals(GameResult.PLAYER_ONE_BLOCKED, g.roundResult)
        assertEquals(0 to 1, g.playerOneScore to g.playerTwoScore)
    }

    @Test
    fun threeRoundsMakeTheMatchAndATieGoesToPlayerTwo() {
        val g = two(GameType.TYPE_TWO)
        g.round(Player.PLAYER_ONE)
        assertNull(g.matchResult)
        // Each startGame begins the next round, and the opening side alternates.
        g.startGame()
        assertEquals(2 to Player.PLAYER_TWO, g.roundNumber to g.currentPlayer)  // the other side opens
        assertNull(g.roundResult)
        g.round(Player.PLAYER_TWO)
        g.startGame()
        assertEquals(3 to Player.PLAYER_ONE, g.roundNumber to g.currentPlayer)
        g.round(Player.PLAYER_ONE)
        assertEquals(2 to 1, g.playerOneScore to g.playerTwoScore)
        assertEquals(GameResult.PLAYER_ONE_WIN, g.matchResult)

        val tie = two(GameType.TYPE_ONE)
        tie.round(Player.PLAYER_ONE)
        // Two calls move on to round 3. The 1-1 tie then goes to player two.
        tie.startGame(); tie.startGame()  // round 2 left unplayed
        tie.round(Player.PLAYER_TWO)
        assertEquals(1 to 1, tie.playerOneScore to tie.playerTwoScore)
        assertEquals(GameResult.PLAYER_TWO_WIN, tie.matchResult)
    }

    /**
     * Three rounds against the computer's controller, all with the same winner; startGame comes
     * before each round.
     */
    private fun match(winner: Player) = SinglePlayerController(activity, board(), GameType.TYPE_ONE, Player.PLAYER_ONE).apply {
        startGame(); round(winner); startGame(); round(winner); startGame(); round(winner)
    }

    @Test
    fun winsAndLossesAreStoredForTheTypeAndLevel() {
        GameDataStore.setGameLevel(activity, GameType.TYPE_ONE, GameLevel.HARD)
        val won = match(Player.PLAYER_ONE)
        assertEquals(GameLevel.HARD, won.level)
        // The win is stored once, even with reset called after the match.
        won.reset()  // once a game
        assertEquals(1, GameDataStore.getWinCount(activity, GameType.TYPE_ONE, GameLevel.HARD))
        match(Player.PLAYER_TWO)
        // Quitting a started game stores a loss, so the lost match and the quit make 2.
        SinglePlayerController(activity, board(), GameType.TYPE_ONE, Player.PLAYER_TWO).apply { startGame(); quitGame() }
        assertEquals(2, GameDataStore.getLoseCount(activity, GameType.TYPE_ONE, GameLevel.HARD))
        // Other types and levels keep their zero counts.
        assertEquals(0, GameDataStore.getWinCount(activity, GameType.TYPE_ONE, GameLevel.EASY))
        assertEquals(0, GameDataStore.getLoseCount(activity, GameType.TYPE_TWO, GameLevel.HARD))
    }
}
