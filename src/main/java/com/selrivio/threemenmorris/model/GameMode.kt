/*
 * Lists the ways a match can be played, maps stored numeric ids back to modes, and restarts a
 * finished match of the same mode in a fresh game screen.
 */
package com.selrivio.threemenmorris.model

import android.app.Activity
import android.content.Intent
import com.selrivio.threemenmorris.view.activities.GamePlayActivity

enum class GameMode(private val id: Int, private val description: String) {
    SINGLE_PLAYER(1, "SINGLE_PLAYER"),
    ONLINE(2, "ONLINE"),
    MULTI_PLAYER(3, "MULTI_PLAYER"),
    BLUETOOTH(4, "BLUETOOTH"),
    ;

    fun description(): String {
        return description
    }

    fun id(): Int {
        return id
    }

    /**
     * A new match of this mode in a new GamePlayActivity, the other side starting
     * (GamePlayActivity.restartGame hands the Bluetooth game here).
     */
    fun playAgain(activity: Activity, gameData: GameData) {
        // user_position becomes the opponent of whoever moved first in gameData, so the sides swap
        // turns. The second player's name and the game type carry over.
        activity.startActivity(Intent(activity, GamePlayActivity::class.java).putExtra("game_mode", id)
            .putExtra("game_type", gameData.gameType.id())
            .putExtra("user_position", gameData.firstTurn().opponentTurn.id())
            .putExtra("player_two_name", gameData.playerTwoName))
        // Finishing the current screen keeps the old match out of the back stack.
        activity.finish()
    }

    companion object {
        private val methods = HashMap<Int, GameMode>()

        init {
            for (item in values()) {
                methods[item.id] = item
            }
        }

        @JvmStatic
        fun valueOf(type: Int): GameMode? {
            return methods[type]
        }
    }
}
