/*
 * Holds a nine-cell position for a two-player mill game and generates, applies and undoes moves
 * for a search. Cells hold 0 for empty or the player index plus one. Every change to cells, hand
 * counts or the player to move goes through placePiece, removePiece, removeFromHand, returnToHand
 * and switchPlayer, which keeps the base-3 key in step with the position. The game-type
 * constructor copies that type's neighbor and mill tables into static fields, so all boards share
 * the tables chosen by the last board built that way. getMoves scores candidates with a
 * MoveEvaluator, returns them highest first, and expands each mill-forming move into one move per
 * capturable opponent piece.
 */
package ai.minimax;

import com.selrivio.threemenmorris.model.GameType;
import com.selrivio.threemenmorris.model.Move;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

public class Board {
    /**
     * Tables in use, shared by every board and read directly by MinimaxPlayer and
     * HeuristicEvaluator; each call of the game-type constructor reassigns them.
     */
    public static List neighbors;
    public static List mills;
    /**
     * Entry i of a neighbors table is the list of cells adjacent to cell i; each mills entry is
     * the list of cells forming one line.
     */
    public static List typeOneNeighbors;
    public static List typeOneMills;
    public static List typeTwoNeighbors;
    public static List typeTwoMills;
    /**
     * Sets both the starting hand size and the starting piecesOnBoard count, and enters the key's
     * top term through removeFromHand and returnToHand.
     */
    public static int piecesPerPlayer = 3;

    static {
        // Each row of GameType's arrays is wrapped in an unmodifiable list, so the shared tables
        // can be read but not changed through these fields.
        List tempNeighbors = new ArrayList();
        for (int i = 0; i < GameType.TYPE_ONE.getMoveOptions().length; i++)
            tempNeighbors.add(Collections.unmodifiableList(
                    Arrays.asList(
                            GameType.TYPE_ONE.getMoveOptions()[i])));
        typeOneNeighbors = Collections.unmodifiableList(tempNeighbors);

        List structure = new ArrayList();
        for (int i = 0; i < GameType.TYPE_ONE.getPossibleMillsArray().length; i++)
            structure.add(Collections.unmodifiableList(
                    Arrays.asList(
                            GameType.TYPE_ONE.getPossibleMillsArray()[i])));
        typeOneMills = Collections.unmodifiableList(structure);


        tempNeighbors = new ArrayList();
        for (int i = 0; i < GameType.TYPE_TWO.getMoveOptions().length; i++)
            tempNeighbors.add(Collections.unmodifiableList(
                    Arrays.asList(
                            GameType.TYPE_TWO.getMoveOptions()[i])));
        typeTwoNeighbors = Collections.unmodifiableList(tempNeighbors);

        structure = new ArrayList();
        for (int i = 0; i < GameType.TYPE_TWO.getPossibleMillsArray().length; i++)
            structure.add(Collections.unmodifiableList(
                    Arrays.asList(
                            GameType.TYPE_TWO.getPossibleMillsArray()[i])));
        typeTwoMills = Collections.unmodifiableList(structure);
    }

    /**
     * Key weights: index p for p from 0 to 8 weighs cell p, index 9 the player to move and index
     * 10 the number of pieces placed from both hands; no other index is read.
     */
    private static long[] powersOf3             = new long[64];

    static {
        powersOf3[0] = 1L;
        for (int i = 1; i < powersOf3.length; i++)
            powersOf3[i] = powersOf3[i - 1] * 3L;
    }

    /**
     * Nine cells, each 0 when empty or player index plus one, so 1 or 2.
     */
    private int[] cells;
    private int currentPlayer;
    /**
     * Indexed by player, 0 or 1.
     */
    private int[] piecesInHand;
    /**
     * Starts at piecesPerPlayer before anything is placed and falls only on capture, so it counts
     * a player's pieces not yet captured, including those still in hand.
     */
    private int[] piecesOnBoard;
    /**
     * Sum of each cell value times 3^position, plus currentPlayer times 3^9, plus pieces placed
     * times 3^10; the lower terms stay below 3^10, so each key maps to a single position, e.g.
     * cell 4 holding 2, player 0 to move and one piece placed gives 162 + 0 + 59049 = 59211.
     */
    private long key;


    /**
     * Starts with every cell empty and key 0, and overwrites the static neighbors and mills
     * tables, so boards already in use switch tables too.
     */
    public Board(int currentPlayer, GameType gameType) {
        this.cells = new int[9];
        for (int i = 0; i < cells.length; i++)
            this.cells[i] = 0;

        this.currentPlayer = currentPlayer;

        // Any game type other than TYPE_ONE takes the TYPE_TWO tables.
        if (gameType == GameType.TYPE_ONE) {
            neighbors = typeOneNeighbors;
            mills = typeOneMills;
        } else {
            neighbors = typeTwoNeighbors;
            mills = typeTwoMills;
        }

        this.piecesInHand = new int[2];
        this.piecesInHand[0] = piecesInHand[1] = piecesPerPlayer;

        this.piecesOnBoard = new int[2];
        this.piecesOnBoard[0] = piecesOnBoard[1] = piecesPerPlayer;

        this.key = 0L;
    }

    /**
     * Called on the unmoved board for a move that completes a mill; adds one copy of the move per
     * opponent piece it may capture, each scored by the evaluator. A piece standing in a full mill
     * may be taken only when allInMills reports that every opponent piece stands in one.
     */
    private void addMoves(SortedSet moves, Move move, MoveEvaluator evaluator) {
        boolean opponentAllInMills = allInMills(getOpponent());
        for (int i = 0; i < cells.length; i++){
            // Skips cells not holding the opponent, and opponent pieces inside a full mill unless
            // all of them are; formsMill(-1, i, opponent) asks whether the other cells of some
            // mill through i are the opponent's.
            if (cells[i] != (getOpponent() + 1) ||
                    !(opponentAllInMills || !formsMill(-1, i, getOpponent()))) {
                continue;
            }
            Move newMove =
                    new Move(move.getFromPosition(), move.getToPosition(), i);
            int score = evaluator.evaluate(this, newMove);
            moves.add(new Board.ScoredMove(newMove, score));
        }
    }

    /**
     * The placed count is 6 - h0 - h1 with three pieces each, so hands of 3 and 2 give 1 before
     * and 2 after the decrement, and the key rises by exactly 59049.
     */
    private void removeFromHand() {
        key -= ((piecesPerPlayer << 1) - piecesInHand[0] - piecesInHand[1]) *
                powersOf3[10];
        piecesInHand[currentPlayer]--;
        key += ((piecesPerPlayer << 1) - piecesInHand[0] - piecesInHand[1]) *
                powersOf3[10];
    }

    /**
     * Lowers the placed count by one and the key by 3^10; undoMove calls it only after switching
     * back, so currentPlayer is the player who placed.
     */
    private void returnToHand() {
        key -= ((piecesPerPlayer << 1) - piecesInHand[0] - piecesInHand[1]) *
                powersOf3[10];
        piecesInHand[currentPlayer]++;
        key += ((piecesPerPlayer << 1) - piecesInHand[0] - piecesInHand[1]) *
                powersOf3[10];
    }

    /**
     * Adds the new digit without subtracting an old one, so the cell must be empty beforehand for
     * the key to stay correct.
     */
    private void placePiece(int position, int player) {
        cells[position] = player + 1;
        key += cells[position] * powersOf3[position];
    }

    /**
     * Subtracts the current digit before clearing, so calling it on an empty cell leaves the key
     * unchanged.
     */
    private void removePiece(int position) {
        key -= cells[position] * powersOf3[position];
        cells[position] = 0;
    }

    /**
     * Player 0 adds nothing and player 1 adds 3^9, so each switch moves the key by 19683 up or
     * down.
     */
    private void switchPlayer() {
        key -= currentPlayer * powersOf3[9];
        currentPlayer = getOpponent();
        key += currentPlayer * powersOf3[9];
    }

    /**
     * True when each of the player's pieces lies in a full mill, and also when the player has no
     * piece on the cells.
     */
    public boolean allInMills(int player) {
        for (int i = 0; i < cells.length; i++){
            if (cells[i] != player + 1 || formsMill(-1, i, player)) {
                continue;
            }
            return false;
        }

        return true;
    }

    /**
     * Verifies if movement of piece leads to a mill
     * @param fromPosition  position of moved piece
     * @param toPosition    destination of moved piece
     * @param player        player to consider
     */
    public boolean formsMill(int fromPosition, int toPosition, int player) {
        int playerCode = player + 1;
        boolean hasMill = true;
        Iterator<List> millsItr = mills.iterator();
        Iterator<Integer> millPositionsItr;

        // Only mills through toPosition are checked: the origin being in the line disqualifies it,
        // toPosition counts as the player's, and every other cell must already hold playerCode.
        // With a mill {0,1,2} and player 0 on 0 and 1, placing at 2 (from -1) gives true, while
        // moving 1 to 2 gives false because cell 1 empties. With from -1 and an occupied
        // toPosition, the answer is whether that piece sits in a full mill.
        while (millsItr.hasNext()) {
            List currMill = millsItr.next();
            if (!currMill.contains(toPosition))
                continue;
            millPositionsItr = currMill.iterator();

            // Reset for each mill, so a failed earlier line does not carry over.
            hasMill = true;
            while (millPositionsItr.hasNext()) {
                int neighbor = millPositionsItr.next();

                //Removed Piece
                if (neighbor == fromPosition){
                    hasMill = false;
                    break;
                }

                //New Position
                if (neighbor == toPosition)
                    continue;

                if (cells[neighbor] != playerCode) {
                    hasMill = false;
                    break;
                }
            }

            if (hasMill)
                return true;
        }

        return false;
    }

    public long getKey() {
        return key;
    }

    public int getCurrentPlayer() {
        return currentPlayer;
    }

    public int getOpponent() {
        // Player indices are 0 and 1, so this flips between them.
        return (currentPlayer + 1) % 2;
    }

    public int getCell(int position) {
        if ((position < 0) || (position >= 9))
            throw new IllegalArgumentException();
        return (cells[position]);
    }

    /**
     * These counts follow the player to move, so they swap sides after every applyMove.
     */
    public int getPiecesOnBoard() {
        return (piecesOnBoard[currentPlayer]);
    }

    public int getOpponentPiecesOnBoard() {
        return (piecesOnBoard[getOpponent()]);
    }

    public int getPiecesInHand() {
        return (piecesInHand[currentPlayer]);
    }

    /**
     * The evaluator sees the board before the move is made, so scores judge each move from the
     * current position.
     */
    public List getMoves(MoveEvaluator evaluator) {
        SortedSet scoredMoves;
        Iterator moveIterator;
        List moves;

        if (evaluator == null) {
            evaluator = new MoveEvaluator() {
                public int evaluate(Board board, Move move) {
                    return (0);
                }
            };
        }
        scoredMoves = new TreeSet();

        // Placement while the mover has pieces in hand targets every empty cell; otherwise each of
        // the mover's pieces may step to any empty adjacent cell.
        if (getPiecesInHand() > 0) {
            for (int position = 0; position < cells.length; position++) {
                if (cells[position] != 0)
                    continue;
                Move move = new Move(position);
                // A mill-forming move is never added alone; its capture variants take its place.
                if (formsMill(-1, position, currentPlayer)) {
                    addMoves(scoredMoves, move, evaluator);
                } else {
                    int score = evaluator.evaluate(this, move);
                    scoredMoves.add(new Board.ScoredMove(move, score));
                }
            }

        } else {
            for (int position = 0; position < cells.length; position++) {
                if (cells[position] != currentPlayer + 1) continue;
                for (int neighbor : (List<Integer>) Board.neighbors.get(position)) {
                    if (cells[neighbor] != 0) continue;
                    Move newMove = new Move(position, neighbor);
                    if (formsMill(position, neighbor, currentPlayer)) {
                        addMoves(scoredMoves, newMove, evaluator);
                    } else {
                        int score = evaluator.evaluate(this, newMove);
                        scoredMoves.add(new Board.ScoredMove(newMove, score));
                    }
                }
            }


        }

        // The TreeSet iterates in ScoredMove order, so the list runs from highest score down.
        moves = new ArrayList();
        moveIterator = scoredMoves.iterator();
        while (moveIterator.hasNext()) {
            Board.ScoredMove scoredMove = (Board.ScoredMove) moveIterator.next();
            moves.add(scoredMove.getMove());
        }

        return moves;
    }

    /**
     * Needs an empty destination; a step must start on the mover's own piece and end on a
     * neighbor, and a placement needs a piece in hand.
     */
    public boolean isValidMove(Move move) {
        if (cells[move.getToPosition()] != 0)
            return false;

        if (move.getFromPosition() != -1) {
            if (cells[move.getFromPosition()] != currentPlayer + 1)
                return false;
            if (!((List) Board.neighbors.get(move.getFromPosition()))
                    .contains(move.getToPosition()))
                return false;
        } else {
            if (getPiecesInHand() == 0)
                return false;
        }

        return true;
    }

    /**
     * Hand, cell and capture updates run before switchPlayer, so currentPlayer is still the mover
     * and getOpponent is the captured player.
     */
    public void applyMove(Move move) {
        if (move.getFromPosition() == -1)
            removeFromHand();
        else
            removePiece(move.getFromPosition());

        placePiece(move.getToPosition(), currentPlayer);
        // -1 means no capture.
        if (move.getPositionOfTakenPiece() != -1) {
            removePiece(move.getPositionOfTakenPiece());
            piecesOnBoard[getOpponent()]--;
        }

        switchPlayer();
    }

    /**
     * Switching back first makes currentPlayer the mover again, which returnToHand, placePiece and
     * getOpponent below rely on. Each key change inverts one in applyMove, so the key returns to
     * its earlier value.
     */
    public void undoMove(Move move) {
        switchPlayer();

        if (move.getFromPosition() == -1)
            returnToHand();
        else
            placePiece(move.getFromPosition(), currentPlayer);

        removePiece(move.getToPosition());

        if (move.getPositionOfTakenPiece() != -1) {
            placePiece(move.getPositionOfTakenPiece(), getOpponent());
            piecesOnBoard[getOpponent()]++;
        }
    }

    /**
     * Copies the position into fresh arrays, so a search can apply and undo moves without touching
     * the source board; the static tables are not changed.
     */
    public Board(Board board) {
        this.cells = board.cells.clone();
        this.currentPlayer = board.currentPlayer;
        this.piecesInHand = board.piecesInHand.clone();
        this.piecesOnBoard = board.piecesOnBoard.clone();
        this.key = board.key;
    }

    /**
     * Pairs a move with its evaluator score so getMoves' TreeSet can order candidates.
     */
    private static final class ScoredMove implements Comparable {
        private Move move;
        private int score;

        public ScoredMove(Move move, int score) {
            this.move = move;
            this.score = score;
        }

        /**
         * Higher score sorts first; equal scores fall back to Move.hashCode and then to origin,
         * destination and capture, so 0 results only when all match and the TreeSet keeps one of
         * the pair. Scores 9 and 4 give -1, placing the 9 first.
         */
        public int compareScore(ScoredMove scoredMove) {
            if (this.score > scoredMove.score)
                return -1;

            if (this.score < scoredMove.score)
                return 1;

            if (this.move.hashCode() < scoredMove.move.hashCode())
                return (-1);

            if (this.move.hashCode() > scoredMove.move.hashCode())
                return (1);

            if (this.move.getFromPosition() - scoredMove.move.getFromPosition() != 0)
                return (this.move.getFromPosition() - scoredMove.move.getFromPosition());

            if (this.move.getToPosition() - scoredMove.move.getToPosition() != 0)
                return (this.move.getToPosition() - scoredMove.move.getToPosition());

            if (this.move.getPositionOfTakenPiece() -
                    scoredMove.move.getPositionOfTakenPiece() != 0)
                return (this.move.getPositionOfTakenPiece() -
                        scoredMove.move.getPositionOfTakenPiece());

            return (0);
        }

        public Move getMove() {
            return (move);
        }

        /**
         * Casts, so comparing with any other type throws ClassCastException.
         */
        public int compareTo(Object o) {
            return compareScore((Board.ScoredMove) o);
        }

        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (ScoredMove.class != obj.getClass())
                return false;
            ScoredMove other = (ScoredMove) obj;
            if (this.move == null) {
                if (other.move != null)return false;
            } else if (!this.move.equals(other.move))
                return false;

            return score == other.score;
        }

        public int hashCode() {
            int result = 1;
            result = 31 * result + (this.move == null ? 0 : this.move.hashCode());

            return 31 * result + this.score;
        }
    }
}
