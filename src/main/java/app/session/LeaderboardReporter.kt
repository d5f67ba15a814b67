/*
 * Turns the outcome of a finished game into SelriVio SDK calls. saveMatchResult stores a detailed
 * online match record through PlayerDao, and submitLeaderboardScore sends points with a win, draw
 * or lose flag to the leaderboard client. The two methods share no state and can be called in
 * either order.
 */
package app.session

import android.content.Context
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.client.LeaderboardClient
import com.selrivio.sdk.dao.PlayerDao
import com.selrivio.sdk.entity.OnlineMatchResult
import com.selrivio.sdk.entity.SDKGameResult
import com.selrivio.sdk.entity.SDKGameResultMethod
import com.selrivio.threemenmorris.model.GameResult
import java.util.Calendar

/**
 * Sends finished-game results to the SelriVio SDK and records them.
 */
object LeaderboardReporter {

    /** Persist an online match result for the per-opponent leaderboard. */
    fun saveMatchResult(
            result: SDKGameResult?,
            sdkScore: Int,
            method: SDKGameResultMethod?,
            score: Int,
            opponentScore: Int,
            opponentTotalScore: Long,
            opponentPlayerId: String?,
            opponentImg: String?
    ) {
        // The game variant comes from the SDK client's default, and the match time is the current
        // moment in epoch milliseconds.
        val onlineMatchResult =
                OnlineMatchResult.Builder()
                        .opponentPlayerId(opponentPlayerId)
                        .opponentImg(opponentImg)
                        .playerScore(score)
                        .opponentScore(opponentScore)
                        .gameResult(result)
                        .gameResultMethod(method)
                        .pointsWon(sdkScore)
                        .opponentTotalScore(opponentTotalScore)
                        .gameVariant(SelriVioSDK.getInstance().client.defaultGameVariant())
                        .matchTime(Calendar.getInstance().getTimeInMillis())
                        .build()
        PlayerDao.insertOnlineMatchResult(null, onlineMatchResult)
    }

    fun submitLeaderboardScore(context: Context?, result: GameResult, score: Int) {
        val leaderboardClient: LeaderboardClient = SelriVioSDK.getInstance().leaderboardClient(context)
        if (result == GameResult.DRAW) {
            // A draw earns the given score, or 10 when the score is zero or negative. A draw with
            // 0 submits 10, and a draw with 25 submits 25.
            val points = if (score <= 0) 10 else score
            leaderboardClient.submitScore(points, SDKGameResult.DRAW)
        } else if (result == GameResult.PLAYER_TWO_LEFT ||
                        result == GameResult.PLAYER_ONE_WIN ||
                        result == GameResult.PLAYER_TWO_BLOCKED
        ) {
            leaderboardClient.submitScore(score, SDKGameResult.WIN)
        } else {
            // Every result not matched above counts as a loss with 0 points, whatever score was
            // passed.
            leaderboardClient.submitScore(0, SDKGameResult.LOSE)
        }
    }
}
