/*
 * Stores Bluetooth match results in the bluetooth_score table and reads them back, tallying wins
 * and losses. saveScore inserts one row per call. loadScores appends every stored row to the
 * caller's list and recomputes the two counters that wincount and losscount expose read-only. Only
 * loadScores rewrites those counters, and both methods log and swallow any exception.
 */
package app.prefs

import data.DatabaseHolder
import app.session.Logger
import android.content.ContentValues
import android.database.Cursor
import com.selrivio.threemenmorris.model.BluetoothGameScore

object BluetoothScoreStore {

    private var winCount: Int = 0
    private var lossCount: Int = 0

    val wincount : Int
    get() = winCount

    val losscount : Int
    get() = lossCount

    @JvmStatic
    fun saveScore(gameScoreDetail : BluetoothGameScore){
        try {
            val db = DatabaseHolder.getHelper().writableDatabase
            val values = ContentValues()
            values.put("opponent_mac_address",gameScoreDetail.opponentMacAddress)
            values.put("opponent_name",gameScoreDetail.opponentName)
            values.put("game_result",gameScoreDetail.result)
            values.put("game_result_string", gameScoreDetail.resultString)
            db.insert("bluetooth_score","save",values)
        } catch (e: Exception) { Logger.logException(this::class.java.simpleName,e) }
    }

    fun loadScores(gameScoreList: ArrayList<BluetoothGameScore>): ArrayList<BluetoothGameScore> {
        var cursor: Cursor? = null
        try {
            val db = DatabaseHolder.getHelper().readableDatabase
            cursor = db.rawQuery("select * from bluetooth_score", null)
            // The counters are reset before reading so that repeated loads do not add up. The
            // caller's list is appended to, not cleared.
            winCount = 0
            lossCount = 0
            if (null != cursor && cursor.count > 0) {
                cursor.moveToFirst()
                while (!cursor.isAfterLast) {
                    val gameScoreDetail = BluetoothGameScore()
                    gameScoreDetail.gameId = (cursor.getInt(cursor.getColumnIndex("game_id")))
                    gameScoreDetail.opponentMacAddress = (cursor.getString(cursor.getColumnIndex("opponent_mac_address")))
                    gameScoreDetail.opponentName = (cursor.getString(cursor.getColumnIndex("opponent_name")))
                    gameScoreDetail.result = (cursor.getInt(cursor.getColumnIndex("game_result")))
                    gameScoreDetail.resultString = (cursor.getString(cursor.getColumnIndex("game_result_string")))
                    gameScoreList.add(gameScoreDetail)
                    // A result equal to neither USER_WON nor OPPONENT_WON is still listed but
                    // counted in neither tally. For example, rows with USER_WON, OPPONENT_WON and
                    // USER_WON give winCount 2 and lossCount 1.
                    if (gameScoreDetail.result == BluetoothGameScore.USER_WON) winCount++
                    else if (gameScoreDetail.result == BluetoothGameScore.OPPONENT_WON) lossCount++
                    cursor.moveToNext()
                }
            }
        } catch (e: Exception) { Logger.logException(this::class.java.simpleName,e) }
        finally {
            // The cursor is closed in finally, so it is released even if a column read throws
            // partway through. Rows added before the failure stay in the list.
            cursor?.close()
        }
        return gameScoreList
    }

}
