/*
 * Chooses a move for the player to move with iterative-deepening negamax and alpha-beta pruning
 * over a copy of the board. findBestMove creates searchBoard and calls alphaBeta once per depth;
 * alphaBeta applies and undoes moves on that copy, scores leaves with evaluate, and records root
 * choices in bestMove and bestScore. The time limit or stop() makes alphaBeta return 10000, which
 * unwinds the whole search. Results go into a map keyed by Board.getKey that persists across
 * calls.
 */
package ai.minimax;

import com.selrivio.threemenmorris.model.Move;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MinimaxPlayer {
    private Board board;
    private int maxDepth;
    private int timeLimit;
    private MoveEvaluator evaluator;
    private Map cache;
    private boolean aborted;
    private Board searchBoard;
    private long searchStartTime;
    private Move bestMove;
    private int bestScore;
    /**
     * Counts usable table hits; it is only ever incremented.
     */
    int cacheHits = 0;

    public MinimaxPlayer(Board board, int maxDepth, int timeLimit)
    {
        this.board = board;
        this.maxDepth = maxDepth;
        this.timeLimit = timeLimit;
        this.evaluator = new HeuristicEvaluator();
        this.cache = new HashMap();
        this.aborted = false;
        this.searchBoard = null;
        this.searchStartTime = 0;
        this.bestMove = null;
        // -1001 lies below every real score, since a loss scores -1000.
        this.bestScore = -1001;
    }

    /**
     * Returns the score for the side to move on searchBoard, and a parent negates each child's
     * score; 10000 is reserved for aborts.
     */
    private int alphaBeta(int alpha, int beta, int depthTotal, int depthLeft) {
        // Time is ignored until some root move has been recorded; a stop request is consumed here
        // and the sentinel carries the abort upward.
        if (((System.currentTimeMillis() - searchStartTime > timeLimit) && (bestMove != null)) || aborted) {
            aborted = false;
            return 10000;
        }

        int alphaOrig = alpha;
        // An entry counts only if searched at least as deep as now; bounds narrow the window and
        // end the node once it closes, and exact entries end it at once.
        CacheEntry cacheEntry = (CacheEntry) cache.get(searchBoard.getKey());
        if ((cacheEntry != null) && (cacheEntry.getDepth() >= depthLeft)) {
            cacheHits++;
            if (cacheEntry.isLowerBound())
                alpha = Math.max(alpha, cacheEntry.getScore());
            if (cacheEntry.isUpperBound())
                beta  = Math.min(beta,  cacheEntry.getScore());
            if ((!cacheEntry.isUpperBound() && !cacheEntry.isLowerBound()) || alpha >= beta) {
                // At the root a table hit must still supply the move to play.
                if (depthTotal == 0) {
                    bestMove  = cacheEntry.getMove();
                    bestScore = cacheEntry.getScore();
                }

                return cacheEntry.getScore();
            }
        }

        List moves = searchBoard.getMoves(evaluator);
        // Fewer than 3 uncaptured pieces or no legal move is a loss for the mover; it is tested
        // before the depth check so leaves detect it too.
        if ((searchBoard.getPiecesOnBoard() < 3) || moves.isEmpty())
            return (-1000);

        int score;
        int scoreBest = -1001;
        Move moveBest = null;

        if (depthLeft == 0)
            return (evaluate());

        Iterator iterator = moves.iterator();
        while (iterator.hasNext()) {
            Move move = (Move) iterator.next();
            searchBoard.applyMove(move);
            // The window is negated and swapped for the opponent: (-1001, 1001) stays (-1001,
            // 1001), and a child result of -6 is +6 here.
            score = -alphaBeta(-beta, -alpha, depthTotal + 1, depthLeft - 1);
            searchBoard.undoMove(move);

            // Negation on the way up flips the sentinel's sign, so either sign means abort, and it
            // returns without caching.
            if (Math.abs(score) == 10000)
                return (10000);
            if (score > scoreBest) {
                moveBest  = move;
                scoreBest = score;
            }
            if (score > alpha) {
                // Only the root updates the fields findBestMove reads.
                if (depthTotal == 0) {
                    bestMove  = move;
                    bestScore = score;
                }
                alpha = score;
            }
            // Cutoff: the opponent already has a better choice elsewhere, so the remaining moves
            // are skipped.
            if (alpha >= beta)
                break;
        }

        // A cutoff is stored as a lower bound and a best score at or below the alpha this node
        // was called with as an upper bound.
        cache.put(searchBoard.getKey(), new CacheEntry(scoreBest, depthLeft, moveBest,
                alpha >= beta, scoreBest <= alphaOrig));

        return (scoreBest);
    }

    /**
     * Static score for the side to move: 10 per uncaptured piece ahead, 2 per open adjacency
     * ahead, 8 per full mill ahead; pieces 3 vs 2, open counts 4 vs 3 and mills 1 vs 0 give 10 + 2
     * + 8 = 20.
     */
    private int evaluate() {
        int pieces =
                (searchBoard.getPiecesOnBoard() - searchBoard.getOpponentPiecesOnBoard()) * 10;
        int open =
                (countOpenNeighbors(searchBoard.getCurrentPlayer()) -
                        countOpenNeighbors(searchBoard.getOpponent())) * 2;
        int almostAligned =
                (countMills(searchBoard.getCurrentPlayer()) -
                        countMills(searchBoard.getOpponent())) * 8;

        return (pieces + open + almostAligned);
    }

    /**
     * The labelled continue drops a line at its first cell not holding the player's piece, so only
     * complete lines are counted.
     */
    private int countMills(int player) {
        int count = 0;
        Iterator it = Board.mills.iterator();
        nextMill:
        while (it.hasNext()) {
            for (Integer position : (List<Integer>) it.next()) {
                if (searchBoard.getCell(position) != player + 1)
                    continue nextMill;
            }

            count++;
        }

        return count;
    }

    /**
     * Counts the empty positions next to the player's pieces, once for each adjacent piece
     * @param player      player to consider
     */
    public int countOpenNeighbors(int player) {
        int count = 0;
        for (int position = 0; position < 9; position++) {
            if (searchBoard.getCell(position) != player + 1)
                continue;
            Iterator i = ((List) Board.neighbors.get(position)).iterator();
            while (i.hasNext()) {
                int neighbor = (Integer) i.next();
                if (searchBoard.getCell(neighbor) == 0)
                    count++;
            }
        }

        return count;
    }

    /**
     * Returns the first move, in evaluator order on the real board, sharing neither origin nor
     * destination with the given one; null with no moves, the given move when none qualifies.
     * During placement all origins are -1, so every candidate is skipped and the given move
     * returns.
     */
    public Move alternativeMove(Move move) {
        List moves = board.getMoves(evaluator);

        if ((moves == null) || (moves.size() <= 0))
            return (null);

        for (Move m : (List<Move>) moves) {
            if (move.getFromPosition() == m.getFromPosition() ||
                    move.getToPosition() == m.getToPosition())
                continue;

            return (m);
        }

        return (move);
    }

    /**
     * Deepens two plies per pass, starting at 2, or at 1 when maxDepth is odd, so the last pass
     * searches maxDepth. If a pass is aborted, its move is kept only when it scored above the last
     * completed pass.
     */
    public Move findBestMove() {
        int score;
        int previousScore;
        int depth;
        Move moveBest = null;
        bestMove = null;
        searchStartTime = System.currentTimeMillis();

        searchBoard = new Board(board);
        bestScore = -1001;
        previousScore = -1001;
        moveBest = bestMove;

        // With maxDepth 0 one depth-0 pass runs, which returns evaluate and sets bestMove only
        // through a table hit, so the random fallback below usually decides.
        for (depth = Math.min(2 - maxDepth % 2, maxDepth); depth <= maxDepth; depth = depth + 2) {
            score = alphaBeta(-1001, 1001,
                    0, depth);

            if (Math.abs(score) == 10000) {
                if (bestScore <= previousScore) {
                    bestMove  = moveBest;
                    bestScore = previousScore;
                }
                break;
            }

            // Kept so a later aborted pass can fall back to it.
            moveBest      = bestMove;
            previousScore = score;
        }

        if (bestMove != null)
            return bestMove;

        // Reached when no pass recorded a move, e.g. a stop before any root move finished; a
        // uniformly random legal move is played then.
        List moves = board.getMoves(evaluator);
        if ((moves != null) && (moves.size() > 0))
            return ((Move) moves.get(new SecureRandom().nextInt(moves.size())));

        return (null);
    }


    /** Aborts a running findBestMove (GamePlayActivity's AiListener.stop). */
    public void stop() {
        // Read and cleared by alphaBeta at the next node it enters.
        aborted = true;
    }

    public void setMaxDepth(int maxDepth) {
        this.maxDepth = maxDepth;
    }

    /**
     * Milliseconds, compared with elapsed System.currentTimeMillis time.
     */
    public void setTimeLimit(int timeLimit) {
        this.timeLimit = timeLimit;
    }
}
