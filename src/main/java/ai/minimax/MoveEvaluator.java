/*
 * Scores a candidate move on a board; getMoves sorts higher scores first.
 */
package ai.minimax;

import com.selrivio.threemenmorris.model.Move;

public interface MoveEvaluator {
    int evaluate(Board board, Move move);
}
