/*
 * Checks the board rules and the computer player on small positions built move by move. The placed
 * helper replays placements alternately from player 0, so the even entries of its list are player
 * 0's stones and the odd ones are player 1's. bestMove searches with the depth and time a level
 * gives. Rule tests query the board through isValidMove, getMoves and formsMill, and search tests
 * check the move chosen; one test reads the search cache through reflection.
 */
package ai.minimax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.selrivio.threemenmorris.model.GameLevel;
import com.selrivio.threemenmorris.model.GameType;
import com.selrivio.threemenmorris.model.Move;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Map;

/** The rules and the computer player as SinglePlayerController uses them. */
public class MinimaxPlayerTest {

    /** Plays the given placements (positions) alternately, starting with player 0. */
    private static Board placed(GameType type, int... positions) {
        Board board = new Board(0, type);
        for (int position : positions) {
            board.applyMove(new Move(position));
        }
        return board;
    }

    private static Move bestMove(Board board, GameLevel level) {
        return new MinimaxPlayer(board, level.maxDepth(), level.maxTime()).findBestMove();
    }

    @Test
    public void placementTakesOnlyEmptyPointsWhileStonesAreInHand() {
        Board board = placed(GameType.TYPE_ONE, 4);
        assertFalse(board.isValidMove(new Move(4)));
        assertTrue(board.isValidMove(new Move(0)));
        // One stone on 4 leaves eight empty points, and while stones are in hand every empty point
        // is a placement, so there are eight moves.
        assertEquals(8, board.getMoves(null).size());
    }

    @Test
    public void slidesFollowTheBoardLinesAndDiagonalsOnlyOnTypeOne() {
        // Player 0 holds 0, 5, 7 and player 1 holds 2, 3, 6: all placed, player 0 to move.
        Board one = placed(GameType.TYPE_ONE, 0, 2, 5, 3, 7, 6);
        // Six placements use three stones per side, so the hand is empty and only slides remain.
        assertEquals(0, one.getPiecesInHand());
        assertFalse("placing from an empty hand", one.isValidMove(new Move(4)));
        assertTrue("diagonal 0-4 on TYPE_ONE", one.isValidMove(new Move(0, 4)));
        assertTrue(one.isValidMove(new Move(0, 1)));
        assertFalse("not a neighbour", one.isValidMove(new Move(0, 8)));
        assertFalse("occupied", one.isValidMove(new Move(5, 2)));

        Board two = placed(GameType.TYPE_TWO, 0, 2, 5, 3, 7, 6);
        assertFalse("no diagonal on TYPE_TWO", two.isValidMove(new Move(0, 4)));
        assertTrue(two.isValidMove(new Move(0, 1)));
        assertTrue(two.isValidMove(new Move(5, 4)));
        // Every move the generator yields must also pass the validator, so the two cannot disagree
        // about TYPE_TWO's lines.
        for (Object move : two.getMoves(null)) {
            Move m = (Move) move;
            assertTrue(m.getFromPosition() + ">" + m.getToPosition(),
                    two.isValidMove(new Move(m.getFromPosition(), m.getToPosition())));
        }
    }

    @Test
    public void onlyTheSideToMoveSlidesItsOwnStones() {
        // Player 0 holds 0, 5, 7 and player 1 holds 2, 3, 6: player 0 to move.
        Board board = placed(GameType.TYPE_TWO, 0, 2, 5, 3, 7, 6);
        assertFalse("the other side's stone", board.isValidMove(new Move(3, 4)));
        assertFalse("an empty point", board.isValidMove(new Move(1, 4)));
    }

    @Test
    public void positionsWithTheOtherSideToMoveHaveTheirOwnKeys() {
        // Player 1 places 7, closes 1-4-7 and takes the stone on 2: player 0 to move, two stones.
        Board taken = placed(GameType.TYPE_TWO, 0, 1, 2, 4, 5);
        taken.applyMove(new Move(-1, 7, 2));
        // Player 0 slides 2 to 5: player 1 to move, three stones each.
        Board slid = placed(GameType.TYPE_TWO, 0, 1, 2, 3, 4, 7);
        slid.applyMove(new Move(2, 5));
        // The two boards differ in the side to move as well as in their stones, and the keys must
        // tell them apart, since the search cache is looked up by key.
        assertNotEquals(taken.getKey(), slid.getKey());
    }

    @Test
    public void aReplyThatOnlyReachesAlphaIsCachedAsAnUpperBound() throws Exception {
        // The computer answers a stone on 0 four plies deep. After 5 and 1 no reply of player 1
        // scores above alpha there, and one scores exactly alpha.
        MinimaxPlayer player = new MinimaxPlayer(placed(GameType.TYPE_TWO, 0), 4, 4000);
        player.findBestMove();
        // The cache is private, so reflection reads it; it maps a board key to the entry stored
        // for that position.
        Field cache = MinimaxPlayer.class.getDeclaredField("cache");
        cache.setAccessible(true);
        CacheEntry entry = (CacheEntry) ((Map) cache.get(player))
                .get(placed(GameType.TYPE_TWO, 0, 5, 1).getKey());
        // In alpha-beta a reply that reaches alpha and no more is a fail-low, and its true value
        // may be lower. Stored as exact, it would be reused later as too high a score.
        assertTrue(entry.isUpperBound());
    }

    @Test
    public void millsAreRowsColumnsAndTheDiagonalsOfTypeOne() {
        // Player 0 holds 0 and 4; the diagonal 0-4-8 is a line only on TYPE_ONE.
        Board one = placed(GameType.TYPE_ONE, 0, 1, 4, 2);
        // Player 0 holds 0 and 4, so placing at 8 completes 0-4-8, while 5 gives 0, 4 and 5, which
        // is no line.
        assertTrue(one.formsMill(-1, 8, 0));
        assertFalse(one.formsMill(-1, 5, 0));
        Board two = placed(GameType.TYPE_TWO, 0, 1, 4, 2);
        assertFalse(two.formsMill(-1, 8, 0));
        // A stone leaving a line does not complete it.
        Board row = placed(GameType.TYPE_TWO, 3, 0, 5, 1, 7, 8);
        // Player 0 holds 3, 5 and 7: sliding 7 to 4 fills row 3-4-5, but sliding 3 to 4 leaves 4,
        // 5 and 7, which is no line.
        assertTrue(row.formsMill(7, 4, 0));
        assertFalse(row.formsMill(3, 4, 0));
    }

    @Test
    public void computerCompletesItsOwnMillOnEveryLevel() {
        for (GameType type : GameType.values()) {
            for (GameLevel level : GameLevel.values()) {
                // Player 1 holds 3 and 4 and may place at 5 to win.
                Board board = placed(type, 0, 3, 8, 4, 7);
                Move move = bestMove(board, level);
                assertEquals(type + " " + level, 5, move.getToPosition());
            }
        }
    }

    @Test
    public void computerBlocksTheOpponentsMill() {
        for (GameType type : GameType.values()) {
            // EASY is not held to blocking; only the two deeper levels are checked.
            for (GameLevel level : new GameLevel[] {GameLevel.MEDIUM, GameLevel.HARD}) {
                // Player 0 holds 0 and 1 and threatens 2; player 1 holds 4 and must block.
                Board board = placed(type, 0, 4, 1);
                Move move = bestMove(board, level);
                assertEquals(type + " " + level, 2, move.getToPosition());
            }
        }
    }

    @Test
    public void computerFindsTheWinningSlide() {
        // All placed: player 0 holds 0, 6, 7 and player 1 holds 2, 8, 4; player 0 slides 0 to 1,
        // then player 1 wins with 4 to 5 (column 2-5-8).
        Board board = placed(GameType.TYPE_TWO, 0, 2, 6, 8, 7, 4);
        board.applyMove(new Move(0, 1));
        // The win is one ply away, so the shallowest level is enough to find it.
        Move move = bestMove(board, GameLevel.EASY);
        assertEquals(4, move.getFromPosition());
        assertEquals(5, move.getToPosition());
    }
}
