/*
 * Scores a move from the mover's side before it is applied: completing a mill ranks highest,
 * blocking an opponent mill next, and vacating a cell the opponent needs for a mill is penalised.
 */
package ai.minimax;

import com.selrivio.threemenmorris.model.Move;

import java.util.List;

public class HeuristicEvaluator implements MoveEvaluator {

    public int evaluate(Board board, Move move) {
        if (board.formsMill(move.getFromPosition(), move.getToPosition(),
                board.getCurrentPlayer()))
            return (9);

        // The destination would complete an opponent line, so the move blocks it: 8 when an
        // opponent piece stands next to it, else 4.
        if (board.formsMill(move.getFromPosition(), move.getToPosition(),
                board.getOpponent())) {
            for (int neighbor : (List<Integer>) Board.neighbors.get(move.getToPosition())) {
                if (board.getCell(neighbor) == board.getOpponent() + 1) {
                    return (8);
                }
            }
            return (4);
        }
        // For a placement from is -1, which no mill contains, so this branch applies only to
        // steps.
        if (board.formsMill(-1, move.getFromPosition(),
                board.getOpponent())) {
            for (int neighbor : (List<Integer>) Board.neighbors.get(move.getFromPosition())) {
                if (board.getCell(neighbor) == board.getOpponent() + 1) {
                    return (-2);
                }
            }
            return (-1);
        }

        return (0);
    }
}
