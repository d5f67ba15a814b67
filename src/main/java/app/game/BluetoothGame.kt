/*
 * Ends a networked match by saving one score record to BluetoothScoreStore for the local player,
 * who plays as player one. Match end, the opponent leaving and the local player quitting each set
 * matchResult and then go through reset(). reset() turns that result and the final score into a
 * BluetoothGameScore. The saved flag makes reset() record at most one score per game object.
 */
package app.game

import app.prefs.BluetoothScoreStore
import com.selrivio.threemenmorris.R

import android.app.Activity
import android.view.ViewGroup

import com.selrivio.threemenmorris.model.BluetoothGameScore
import com.selrivio.threemenmorris.model.GameLevel
import com.selrivio.threemenmorris.model.GameResult
import com.selrivio.threemenmorris.model.GameType
import com.selrivio.threemenmorris.model.Player

class BluetoothGame : AbstractGameBoard {

    /**
     * Copied into each saved score to identify the opponent; it stays empty unless
     * setOpponentMacAddress is called first.
     */
    private var opponentMacAddress: String = ""

    constructor(
        activity: Activity,
        boardView: ViewGroup,
        gameType: GameType,
        firstPlayer: Player
    ) : super(activity, boardView, gameType, firstPlayer)


    fun setOpponentMacAddress(opponentMacAddress: String) {
        this.opponentMacAddress = opponentMacAddress
    }


    override fun reset() {
        // Once a score has been saved, later calls, such as after quitGame or onOpponentLeft,
        // return without writing another record.
        if (isScoreSaved()) {
            return
        }
        val score = BluetoothGameScore()
        score.opponentName = playerTwoName
        score.opponentMacAddress = opponentMacAddress
        if (matchResult === GameResult.PLAYER_TWO_LEFT) {
            // USER_WON records a local win, and OPPONENT_WON a loss.
            score.result = BluetoothGameScore.USER_WON
            score.resultString = getActivity().resources.getString(R.string.opponent_lost)
            BluetoothScoreStore.saveScore(score)
        } else if (matchResult === GameResult.PLAYER_ONE_WIN) {
            score.result = BluetoothGameScore.USER_WON
            // A normal win or loss adds the points to the text, for example the localised win
            // string followed by "2 - 1".
            score.resultString =
                getActivity().resources.getString(R.string.white_won) + " " + playerOneScore + " - " + playerTwoScore
            BluetoothScoreStore.saveScore(score)
        } else if (matchResult === GameResult.PLAYER_TWO_WIN) {
            score.result = BluetoothGameScore.OPPONENT_WON
            score.resultString =
                getActivity().resources.getString(R.string.black_won) + " " + playerOneScore + " - " + playerTwoScore
            BluetoothScoreStore.saveScore(score)
        } else if (matchResult === GameResult.PLAYER_ONE_LEFT) {
            score.result = BluetoothGameScore.OPPONENT_WON
            score.resultString = getActivity().resources.getString(R.string.you_lost)
            BluetoothScoreStore.saveScore(score)
        }
        // The flag is set even when matchResult matched no branch and nothing was saved.
        setScoreSaved(true)
    }

    override fun onOpponentLeft() {
        matchResult = GameResult.PLAYER_TWO_LEFT
        reset()
    }


    /**
     * Always HARD for this game type.
     */
    override val level: GameLevel
        get() = GameLevel.HARD

    override fun quitGame() {
        matchResult = GameResult.PLAYER_ONE_LEFT
        reset()
    }
}
