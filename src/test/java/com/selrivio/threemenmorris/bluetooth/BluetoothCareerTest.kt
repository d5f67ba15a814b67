/*
 * Checks the career screen against results written straight to the score store. The table is
 * emptied and four results are saved. The lobby's leaders button must then start the career
 * screen, which must show the totals and one row per result.
 */
package com.selrivio.threemenmorris.bluetooth

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.prefs.BluetoothScoreStore
import com.selrivio.threemenmorris.R
import com.selrivio.threemenmorris.model.BluetoothGameScore
import com.selrivio.threemenmorris.view.activities.BluetoothCareerActivity
import com.selrivio.threemenmorris.view.activities.BluetoothDashboardActivity
import data.DatabaseHolder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Bluetooth career: the stored results, opened from the lobby's leaders button. */
@RunWith(RobolectricTestRunner::class)
class BluetoothCareerTest {

    /**
     * Every saved score uses the same peer address; only the name, outcome and text vary.
     */
    private fun save(opponent: String, result: Int, text: String) = BluetoothScoreStore.saveScore(
        BluetoothGameScore().apply { opponentName = opponent; opponentMacAddress = PEER_ADDRESS; this.result = result; resultString = text }
    )

    @Test
    fun careerListsTheStoredResultsWithTheirTotals() {
        // Emptying the table first keeps results from other tests out of the totals.
        DatabaseHolder.getHelper().writableDatabase.delete("bluetooth_score", null, null)
        // What BluetoothGame stores for a won match, a lost one, an opponent who left, and a quit.
        save("Bob", BluetoothGameScore.USER_WON, "White won 2 - 1")
        save("Alice", BluetoothGameScore.OPPONENT_WON, "Black won 1 - 2")
        save("Bob", BluetoothGameScore.USER_WON, "Opponent left")
        save("Eve", BluetoothGameScore.OPPONENT_WON, "You lost")

        grantBluetooth()
        val lobby = Robolectric.buildActivity(BluetoothDashboardActivity::class.java).setup().get()
        click(lobby.findViewById(R.id.tvBluetoothLeaders))
        val intent = shadowOf(lobby).nextStartedActivity
        assertEquals(BluetoothCareerActivity::class.java.name, intent.component!!.className)
        val career = Robolectric.buildActivity(BluetoothCareerActivity::class.java, intent).setup().get()
        // The list is read only after the main looper has run, so the screen's rows are in place.
        idle()

        val totals = listOf(R.id.tvBTTotalGames, R.id.tvBTWinCount, R.id.tvBTLostCount, R.id.tvBTDrawCount)
            .map { career.findViewById<TextView>(it).text.toString() }
        // Four results, two USER_WON and two OPPONENT_WON, give 4 games, 2 wins, 2 losses and no
        // draws.
        assertEquals(listOf("4", "2", "2", "0"), totals)
        val list = career.findViewById<RecyclerView>(R.id.rvBTResults)
        // The list's first child is a header holding the column titles, so the saved results
        // follow it in the order they were saved.
        val rows = (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            row.findViewById<TextView>(R.id.tvOpponentName).text.toString() + ": " +
                row.findViewById<TextView>(R.id.tvGameResult).text.toString()
        }
        assertEquals(
            listOf("Opponent: Result", "Bob: White won 2 - 1", "Alice: Black won 1 - 2", "Bob: Opponent left", "Eve: You lost"),
            rows
        )
    }
}
