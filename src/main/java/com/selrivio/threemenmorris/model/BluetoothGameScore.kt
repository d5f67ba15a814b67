/*
 * Records one game's result against an opponent. result is intended to be compared with the
 * companion codes, and its default of 0 matches none of them.
 */
package com.selrivio.threemenmorris.model

class BluetoothGameScore() {

    var gameId: Int = 0

    var opponentName: String? = null

    var opponentMacAddress: String? = null

    var result: Int = 0

    var resultString: String? = null

    companion object {
        const val USER_WON = 1
        const val OPPONENT_WON = 2
        const val GAME_TIED = 3
    }
}
