/*
 * The possible endings of a game, with one value per side wherever the side matters.
 */
package com.selrivio.threemenmorris.model

enum class GameResult {
    PLAYER_ONE_WIN,
    PLAYER_TWO_WIN,
    PLAYER_ONE_BLOCKED,
    PLAYER_TWO_BLOCKED,
    PLAYER_ONE_LEFT,
    PLAYER_TWO_LEFT,
    CONNECTION_LOST,
    DRAW,
}
