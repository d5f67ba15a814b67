/*
 * Adapter for a RecyclerView of Bluetooth game results. Each row inflates item_bluetooth_score.
 * The first row shows the headings from string resources, and every later row shows the opponent
 * name and result text of the score at the same index. The row count is the size of the list, so
 * the list's entry at index 0 is never read.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrivio.threemenmorris.R
import com.selrivio.threemenmorris.model.BluetoothGameScore

/** The stored Bluetooth results; item 0 of the list is no game and shows the column headings. */
class BluetoothScoreAdapter(
    private val context: Context,
    private val scores: ArrayList<BluetoothGameScore>
) : RecyclerView.Adapter<BluetoothScoreAdapter.ScoreViewHolder>() {

    /**
     * Finds the two text views once per inflated row, so a recycled row is rebound without another
     * lookup.
     */
    class ScoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val opponent: TextView = view.findViewById(R.id.tvOpponentName)
        val result: TextView = view.findViewById(R.id.tvGameResult)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScoreViewHolder =
        ScoreViewHolder(LayoutInflater.from(context).inflate(R.layout.item_bluetooth_score, parent, false))

    override fun onBindViewHolder(holder: ScoreViewHolder, position: Int) {
        // Headings take position 0 by index. For example, a list of 3 entries shows the headings
        // and then the games at indices 1 and 2.
        if (position == 0) {
            holder.opponent.setText(R.string.bt_results_opponent)
            holder.result.setText(R.string.bt_results_result)
        } else {
            val score = scores[position]
            holder.opponent.text = score.opponentName
            holder.result.text = score.resultString
        }
    }

    /**
     * Counts the entry at index 0 as well, because it supplies the heading row.
     */
    override fun getItemCount(): Int = scores.size
}
