/*
 * Controller for two players on one device: the level is fixed at HARD, reset and onOpponentLeft
 * leave all state as it is, and quitting only records that player one left.
 */
package app.game

import android.app.Activity
import android.view.ViewGroup
import com.selrivio.threemenmorris.model.GameLevel
import com.selrivio.threemenmorris.model.GameResult
import com.selrivio.threemenmorris.model.GameType
import com.selrivio.threemenmorris.model.Player

class MultiPlayerController(activity: Activity,boardView: ViewGroup,
                            gameType: GameType, firstPlayer:Player)
    : AbstractGameBoard(activity, boardView, gameType, firstPlayer) {

    override val level:GameLevel
        get() = GameLevel.HARD

    override fun reset() {

    }

    override fun onOpponentLeft() {

    }

    override fun quitGame() {
        matchResult = GameResult.PLAYER_ONE_LEFT
    }

}
