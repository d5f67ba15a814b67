/*
 * Online match controller that records how the match ended and, on reset, reports a loss to the
 * leaderboard and match history at most once. Quitting and a lost connection set matchResult first
 * and then call reset, which reads it; an opponent leaving only sets the result.
 */
package app.game

import android.app.Activity
import android.view.ViewGroup
import app.session.LeaderboardReporter
import com.selrivio.sdk.client.multiplayer.game.GamePlayManager
import com.selrivio.sdk.entity.SDKGameResult
import com.selrivio.sdk.entity.SDKGameResultMethod
import com.selrivio.threemenmorris.model.GameLevel
import com.selrivio.threemenmorris.model.GameResult
import com.selrivio.threemenmorris.model.GameType
import com.selrivio.threemenmorris.model.Player

class OnlineGameController(activity: Activity,
                           boardView: ViewGroup,
                           gameType: GameType, firstPlayer: Player)
    : AbstractGameBoard(activity, boardView, gameType, firstPlayer) {

    var myPoints:Long = 0
    var opponentPoints:Long = 0
    /**
     * While this is null, reset reports nothing and leaves the saved flag unset, and
     * getOpponentSdkVersion returns 0.
     */
    var gamePlayManager: GamePlayManager? = null

    override val level:GameLevel
        get() = GameLevel.EASY

    fun onConnectionLost() {
        matchResult = GameResult.CONNECTION_LOST
        reset()
    }

    override fun reset() {
        // The saved flag makes this run once: after quitGame sends a PLAYER_LEFT loss with score
        // 0, a later onConnectionLost changes matchResult but reports nothing.
        if (!isScoreSaved() && gamePlayManager != null) {
            if (matchResult == GameResult.CONNECTION_LOST) {
                LeaderboardReporter.submitLeaderboardScore(getActivity(),
                    GameResult.CONNECTION_LOST, 0)

                LeaderboardReporter.saveMatchResult(
                    SDKGameResult.LOSE,
                    0,
                    SDKGameResultMethod.CONNECTION_ERROR,
                    0,
                    0,
                    gamePlayManager!!.opponentInfo().score,
                    gamePlayManager!!.opponentInfo().playerName,
                    gamePlayManager!!.opponentInfo().imgUri,
                )
            } else if (matchResult == GameResult.PLAYER_ONE_LEFT) {
                LeaderboardReporter.submitLeaderboardScore(getActivity(),
                    GameResult.PLAYER_ONE_LEFT, 0)

                LeaderboardReporter.saveMatchResult(
                    SDKGameResult.LOSE,
                    0,
                    SDKGameResultMethod.PLAYER_LEFT,
                    0,
                    0,
                    gamePlayManager!!.opponentInfo().score,
                    gamePlayManager!!.opponentInfo().playerName,
                    gamePlayManager!!.opponentInfo().imgUri,
                )
            }

            // The flag is set even when the result matches neither case above, so no later reset
            // reports anything.
            setScoreSaved(true)
        }
    }

    /**
     * Returns 0 when there is no manager or it has no opponent info.
     */
    fun getOpponentSdkVersion(): Int {
        gamePlayManager?.let {
            val opponentInfo = it.opponentInfo()

            return if (opponentInfo != null) {
                opponentInfo.sdkVersion
            } else {
                0
            }
        }
        return 0
    }

    override fun onOpponentLeft() {
        matchResult = GameResult.PLAYER_TWO_LEFT
    }

    override fun quitGame() {
        matchResult = GameResult.PLAYER_ONE_LEFT
        reset()
    }
}
