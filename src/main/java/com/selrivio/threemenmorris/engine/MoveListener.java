/*
 * An engine contract that takes model Move objects one call at a time.
 */
package com.selrivio.threemenmorris.engine;

import com.selrivio.threemenmorris.model.Move;

/**
 * Takes the moves of a game against the computer (GamePlayActivity): each move of either side is
 * applied to the engine's board; after stop() the moves are ignored.
 */
public interface MoveListener {
    void stop();

    void onMove(Move move);
}
