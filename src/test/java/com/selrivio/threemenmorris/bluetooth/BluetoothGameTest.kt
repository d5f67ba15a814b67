/*
 * Plays whole Bluetooth matches against a peer on the other end of a shadowed socket. setUp
 * connects the socket and leaves it in SocketHolder before start opens the game screen in a given
 * seat. myMove taps a node and reads what reached the peer, and peerMove sends a placement and
 * waits for it on the board. The tests then check the final popup texts and the one stored score.
 * Others check how a leave, an illegal move, or a closed or broken link ends the game.
 */
package com.selrivio.threemenmorris.bluetooth

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.prefs.BluetoothScoreStore
import bluetooth.SocketHolder
import com.selrivio.threemenmorris.R
import com.selrivio.threemenmorris.model.BluetoothGameScore
import com.selrivio.threemenmorris.model.Player
import com.selrivio.threemenmorris.view.activities.BluetoothDashboardActivity
import com.selrivio.threemenmorris.view.activities.BluetoothGamePlayActivity
import data.DatabaseHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import kotlin.concurrent.thread

/** A game against another device, played by the test through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner::class)
class BluetoothGameTest {
    private lateinit var screen: BluetoothGamePlayActivity
    private lateinit var peer: Peer
    private val board get() = screen.game!!

    @Before
    fun setUp() {
        // Clearing stored scores means each test's stored() holds only its own single result.
        DatabaseHolder.getHelper().writableDatabase.delete("bluetooth_score", null, null)
        grantBluetooth()
        val socket = clientSocket(peerDevice("Bob"))
        socket.connect()
        // The socket is connected and stored before any screen starts, since the game screen takes
        // it from there.
        SocketHolder.socket = socket
        peer = Peer(socket)
    }

    private fun start(seat: Player) {
        val intent = Intent(RuntimeEnvironment.getApplication(), BluetoothGamePlayActivity::class.java)
            .putExtra("user_position", seat.id()).putExtra("player_two_name", "Bob")
        screen = Robolectric.buildActivity(BluetoothGamePlayActivity::class.java, intent).setup().get()
    }

    /** The local player taps an empty node; the move must reach the peer. */
    private fun myMove(node: Int) {
        waitFor("my turn") { screen.inputEnabled }
        val n = board.getNode(node)
        // The touch goes to the board view's first child at the node's own coordinates, and only
        // ACTION_DOWN is sent.
        screen.binding.boardView.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, n.x, n.y, 0))
        val sent = peer.receive()
        assertEquals(listOf(2, -1, node), listOf(sent.callCase, sent.prePosition, sent.currentPosition))
    }

    /** The peer places a stone; it must appear on the board. */
    private fun peerMove(node: Int) {
        peer.send(move(-1, node))
        // The peer's stones show as PLAYER_TWO whichever seat the local player has.
        waitFor("the peer's stone") { board.getPlayerAt(node) == Player.PLAYER_TWO }
    }

    /** The peer starts a round as a device does: after its own result and round popups. */
    private fun peerOpensRound(round: Int, node: Int) {
        waitFor("round $round") { board.roundNumber == round }
        // Three seconds cover the popups shown before the round, after which the peer's timer ring
        // must be visible.
        idle(3000)
        assertEquals(View.VISIBLE, screen.binding.opponentTimerProgress.visibility)
        val sweep = { ReflectionHelpers.getField<Int>(screen.binding.opponentTimerProgress, "sweepAngle") }
        val before = sweep()
        idle(5000)
        // Within five seconds the sweep angle must have shrunk but not reached zero, having
        // started at no more than a full circle of 360.
        assertTrue("ring runs down: $before then ${sweep()}", sweep() in 1 until before && before <= 360)
        peerMove(node)
        val stopped = sweep()
        idle(3000)
        // After the peer's move the ring must stand still, so its angle three seconds later is
        // unchanged.
        assertEquals(stopped, sweep())
    }

    private fun resultTexts(): List<String> {
        waitFor("the result") { screen.findViewById<View>(R.id.resultText) != null }
        return listOf(R.id.resultText, R.id.resultSubText).map { screen.findViewById<TextView>(it).text.toString() }
    }

    private fun stored(): List<BluetoothGameScore> = BluetoothScoreStore.loadScores(ArrayList())

    @Test
    fun wholeMatchWonTwoRoundsToOne() {
        start(Player.PLAYER_ONE)
        // Round one: the local player fills row 0-1-2 while the peer holds 3 and 4.
        myMove(0); peerMove(3); myMove(1); peerMove(4); myMove(2)
        // The peer opens round two and fills 0-1-2. The local player opens round three, so openers
        // alternate, and its win makes the match 2 - 1.
        peerOpensRound(2, 0); myMove(3); peerMove(1); myMove(4); peerMove(2)
        myMove(0); peerMove(3); myMove(1); peerMove(4); myMove(2)
        assertEquals(listOf("You win!", "You won 2 - 1"), resultTexts())
        val row = stored().single()
        assertEquals(listOf("Bob", PEER_ADDRESS, "White won 2 - 1"), listOf(row.opponentName, row.opponentMacAddress, row.resultString))
        assertEquals(BluetoothGameScore.USER_WON, row.result)

        click(screen.findViewById(R.id.btnPlayAgain), 3000)
        assertEquals(BluetoothDashboardActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun peerStartsWhenItWonTheTossAndALostMatchIsStored() {
        start(Player.PLAYER_TWO)
        // In the second seat the peer opens round one and wins it. The local player takes round
        // two and the peer takes round three, for 1 - 2.
        peerOpensRound(1, 0); myMove(3); peerMove(1); myMove(4); peerMove(2)
        myMove(0); peerMove(3); myMove(1); peerMove(4); myMove(2)
        peerOpensRound(3, 0); myMove(3); peerMove(1); myMove(4); peerMove(2)
        assertEquals(listOf("You lose", "You lost 1 - 2"), resultTexts())
        assertEquals(listOf(BluetoothGameScore.OPPONENT_WON, "Black won 1 - 2"), stored().single().let { listOf(it.result, it.resultString) })
        click(screen.findViewById(R.id.btnExit), 3000)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun quittingSendsALeaveAndCountsAsALoss() {
        start(Player.PLAYER_ONE)
        myMove(0)
        // Back opens the quit popup, whose quit button sends the leave before the screen finishes.
        screen.onBackPressed()
        idle()
        click(screen.popupBinding!!.tvQuitCTA, 3000)
        assertTrue(peer.receive().isLeave)
        assertTrue(screen.isFinishing)
        assertEquals(listOf(BluetoothGameScore.OPPONENT_WON, "You lost"), stored().single().let { listOf(it.result, it.resultString) })
    }

    private fun assertOpponentLeftWin() {
        assertEquals(listOf("You win!", "Your opponent left the game"), resultTexts())
        assertEquals(listOf(BluetoothGameScore.USER_WON, "Opponent left"), stored().single().let { listOf(it.result, it.resultString) })
    }

    @Test
    fun peerLeavingIsAWin() {
        start(Player.PLAYER_ONE)
        myMove(0)
        peer.send(leave())
        assertOpponentLeftWin()
    }

    @Test
    fun anIllegalMoveIsAWin() {
        start(Player.PLAYER_ONE)
        myMove(0)
        // Node 0 already holds the local stone, so the peer's placement there is illegal and ends
        // the game as a leave would.
        peer.send(move(-1, 0))
        assertOpponentLeftWin()
    }

    @Test
    fun thePeerClosingItsEndIsAWin() {
        start(Player.PLAYER_ONE)
        myMove(0)
        // Closing the feeder ends the peer's stream, which the screen takes as the peer leaving.
        shadowOf(peer.socket).inputStreamFeeder.close()
        assertOpponentLeftWin()
    }

    @Test
    fun aBrokenSocketIsAWin() {
        start(Player.PLAYER_ONE)
        myMove(0)
        // The peer's last write comes from a thread that is gone: the next read fails as on a lost link.
        thread { peer.send(move(-1, 3)) }.join()
        // The local move still goes out, and the failed read that follows ends the game.
        myMove(1)
        assertOpponentLeftWin()
    }
}
