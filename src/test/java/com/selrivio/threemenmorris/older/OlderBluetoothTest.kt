/*
 * Tests the Bluetooth lobby and the Bluetooth mode of GamePlayActivity with the other device
 * simulated. The custom shadows queue every listening socket the lobby opens, and Peer reads and
 * writes messages on the far end of a connected socket. The lobby test takes one activity through
 * unsupported hardware, renaming, hosting with enable and discoverable requests, and joining with
 * discovery, pairing and package checks. The shorter tests each pin one path, such as closing a
 * room's socket or losing a guest. The game test shares a socket through SocketHolder and
 * alternates taps on this screen with moves sent by the peer, checking each outgoing move and the
 * score rows written when a match ends.
 */
package com.selrivio.threemenmorris.older

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothServerSocket
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import app.prefs.BluetoothScoreStore
import app.session.GameDataStore
import bluetooth.SocketHolder
import com.selrivio.threemenmorris.R
import com.selrivio.threemenmorris.bluetooth.ClosingSocketShadow
import com.selrivio.threemenmorris.bluetooth.PEER_ADDRESS
import com.selrivio.threemenmorris.bluetooth.Peer
import com.selrivio.threemenmorris.bluetooth.RoomAdapterShadow
import com.selrivio.threemenmorris.bluetooth.click
import com.selrivio.threemenmorris.bluetooth.clientSocket
import com.selrivio.threemenmorris.bluetooth.grantBluetooth
import com.selrivio.threemenmorris.bluetooth.hello
import com.selrivio.threemenmorris.bluetooth.idle
import com.selrivio.threemenmorris.bluetooth.leave
import com.selrivio.threemenmorris.bluetooth.move
import com.selrivio.threemenmorris.bluetooth.peerDevice
import com.selrivio.threemenmorris.bluetooth.waitFor
import com.selrivio.threemenmorris.model.BluetoothGameScore
import com.selrivio.threemenmorris.model.GameData
import com.selrivio.threemenmorris.model.Turn
import com.selrivio.threemenmorris.view.activities.BluetoothActivity
import com.selrivio.threemenmorris.view.activities.BluetoothCareerActivity
import com.selrivio.threemenmorris.view.activities.GamePlayActivity
import com.selrivio.threemenmorris.view.activities.HomeActivity
import com.skyfishjy.library.RippleBackground
import data.DatabaseHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** The older Bluetooth lobby and GamePlayActivity's Bluetooth game; the other device is fed through the shadows. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RoomAdapterShadow::class, ClosingSocketShadow::class])
class OlderBluetoothTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so every use fetches the current default adapter.
     */
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()
    private lateinit var lobby: BluetoothActivity
    private fun <T : View> v(id: Int): T = lobby.findViewById(id)
    private fun shown(id: Int) = v<View>(id).visibility == View.VISIBLE
    private fun ripple(id: Int) = v<RippleBackground>(id).isRippleAnimationRunning
    /**
     * Sends a device broadcast as the system does during discovery or pairing, then idles so the
     * lobby's receivers run.
     */
    private fun broadcast(action: String, d: BluetoothDevice) = app.sendBroadcast(Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, d)).also { idle() }
    private fun device(address: String, name: String) = adapter.getRemoteDevice(address).also { shadowOf(it).setName(name) }
    /**
     * Waits until the lobby has started an activity, consumes that intent and checks that it
     * targets GamePlayActivity.
     */
    private fun gameStarted(): Intent {
        waitFor("the game") { shadowOf(lobby).peekNextStartedActivity() != null }
        return shadowOf(lobby).nextStartedActivity.also { assertEquals(GamePlayActivity::class.java.name, it.component!!.className) }
    }

    @Test
    fun lobbyHostsAndJoins() {
        grantBluetooth()
        // Without Bluetooth support the lobby shows only its warning and neither group button.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        lobby = Robolectric.buildActivity(BluetoothActivity::class.java).setup().get()
        assertTrue(shown(R.id.warnning) && !shown(R.id.create_group) && !shown(R.id.join_group))
        ShadowBluetoothAdapter.setIsBluetoothSupported(true)
        adapter.name = "Phone"

        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        click(home.findViewById(R.id.play_on_bluetooth))
        // The lobby is built from the intent the home button started, and its controller is kept
        // so the lobby can be paused later.
        val controller = Robolectric.buildActivity(BluetoothActivity::class.java, shadowOf(home).nextStartedActivity).setup()
        lobby = controller.get()
        click(v(R.id.change_name))
        assertEquals("Phone", v<EditText>(R.id.et_name).text.toString())
        v<EditText>(R.id.et_name).setText("Carol")
        click(v(R.id.tv_update))
        // Updating the name writes it both to the adapter and to GameDataStore.
        assertEquals(listOf("Carol", "Carol"), listOf(adapter.name, GameDataStore.getUserName(lobby)))
        click(v(R.id.change_name))
        click(v(R.id.edit_close))
        assertTrue(shown(R.id.bluetooth_layout) && !shown(R.id.rl_name_edit))
        click(v(R.id.leaderboard))
        assertEquals(BluetoothCareerActivity::class.java.name, shadowOf(lobby).nextStartedActivity.component!!.className)

        // Create group with Bluetooth off: enabled on request, made discoverable for two minutes; then closed.
        shadowOf(adapter).setEnabled(false)
        click(v(R.id.create_group))
        // With the adapter off, create_group first asks for enabling with a request for a result.
        // The adapter is switched on before the OK result is fed back.
        val enable = shadowOf(lobby).nextStartedActivityForResult.intent
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.action)
        shadowOf(adapter).setEnabled(true)
        shadowOf(lobby).receiveResult(enable, Activity.RESULT_OK, null)
        // The discoverable request follows the enable result at once, and the room view with its
        // ripple is already showing.
        val visible = shadowOf(lobby).nextStartedActivity
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, visible.action)
        assertEquals(120, visible.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0))
        assertTrue(shown(R.id.create_room_layout) && ripple(R.id.rb_create))
        click(v(R.id.button_close))
        assertTrue(shown(R.id.bluetooth_option_layout) && !shown(R.id.create_room_layout) && !ripple(R.id.rb_create))
        // Nobody comes within two minutes: back to the options.
        click(v(R.id.create_group))
        // Advancing the looper by 120 seconds reaches the room's timeout while no guest has
        // connected.
        idle(120_000)
        assertTrue(shown(R.id.bluetooth_option_layout) && !shown(R.id.create_room_layout) && !ripple(R.id.rb_create) && !ripple(R.id.rb_join))

        // A guest comes: handshake on the app's UUID, the guest's toss gives the seat.
        RoomAdapterShadow.rooms.clear()
        click(v(R.id.create_group))
        shadowOf(lobby).clearNextStartedActivities()
        // The queue was emptied just before the click, so this poll, which waits up to five
        // seconds, gets the UUID and server socket of the new room and not one left by an earlier
        // room.
        val (uuid, room) = RoomAdapterShadow.rooms.poll(5, TimeUnit.SECONDS)!!
        assertEquals("15800f58-5ffe-11e4-aa15-123b93f75cba", uuid.toString())
        // deviceConnected hands the lobby an incoming connection from the named device, and Peer
        // talks on its other end.
        var peer = Peer(shadowOf(room).deviceConnected(peerDevice("Bob")))
        peer.send(hello("Bob", lobby.packageName))
        // The host answers the guest's hello with a hello of its own (callCase 1) carrying its
        // name and package.
        assertEquals(listOf<Any?>(1, "Carol", lobby.packageName), peer.receive().let { listOf(it.callCase, it.playerName, it.appPackage) })
        // A second hello that carries a toss turn settles the seats: the guest takes PLAYER_TWO,
        // so the host gets the other seat, reported as user_position 1.
        peer.send(hello("Bob", lobby.packageName, Turn.PLAYER_TWO.id()))
        var game = gameStarted()
        assertEquals(listOf(4, 1), listOf("game_mode", "user_position").map { game.getIntExtra(it, -1) })
        assertEquals("Bob", game.getStringExtra("player_two_name"))

        // Join group: the devices discovery finds are placed around the ripple.
        val alice = device("00:11:22:33:44:01", "Alice")
        val dave = device("00:11:22:33:44:02", "Dave")
        // Only the first device is bonded, and discovery reports both devices.
        shadowOf(adapter).setBondedDevices(setOf(alice))
        click(v(R.id.join_group))
        assertTrue(shown(R.id.join_room_layout) && ripple(R.id.rb_join))
        broadcast(BluetoothDevice.ACTION_FOUND, alice)
        broadcast(BluetoothDevice.ACTION_FOUND, dave)
        val list = v<ViewGroup>(R.id.rl_bluetooth_devices)
        // Found devices are added as text views in the order they are reported, at different x
        // positions.
        assertEquals(listOf("Alice", "Dave"), (0..1).map { (list.getChildAt(it) as TextView).text.toString() })
        assertTrue(list.getChildAt(0).x != list.getChildAt(1).x)
        click(v(R.id.join_button_close))
        // Closing the join view stops the ripple and removes every listed device.
        assertTrue(shown(R.id.bluetooth_option_layout) && !shown(R.id.join_room_layout) && !ripple(R.id.rb_join) && list.childCount == 0)

        // The paired Alice is another app: refused.
        click(v(R.id.join_group))
        // Peer wraps the socket prepared for this device, so it receives what the lobby sends once
        // the listed device is clicked.
        broadcast(BluetoothDevice.ACTION_FOUND, alice)
        peer = Peer(clientSocket(alice))
        click(list.getChildAt(0))
        assertEquals(listOf<Any?>(1, "Carol", lobby.packageName), peer.receive().let { listOf(it.callCase, it.playerName, it.appPackage) })
        // A hello naming another package makes the lobby close the link and return to the options
        // without starting a game.
        peer.send(hello("Alice", "other.app"))
        waitFor("the options") { shown(R.id.bluetooth_option_layout) }
        assertFalse(peer.socket.isConnected)
        assertNull(shadowOf(lobby).peekNextStartedActivity())

        // Dave is paired first (the pairing dialog pauses the lobby), then connected.
        click(v(R.id.join_group))
        broadcast(BluetoothDevice.ACTION_FOUND, dave)
        // setCreatedBond(true) lets pairing start, and the lobby connects only after the
        // bond-state broadcast that follows.
        shadowOf(dave).setCreatedBond(true)
        peer = Peer(clientSocket(dave))
        click(list.getChildAt(0))
        // Pause and resume stand for the system pairing dialog covering the lobby, and the join
        // must continue after it.
        controller.pause().resume()
        broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, dave)
        peer.receive()
        peer.send(hello("Dave", lobby.packageName))
        // As the joining side, the lobby makes the toss and sends it after the peer's hello, then
        // takes the seat opposite tossTurn.
        val toss = peer.receive()
        game = gameStarted()
        assertEquals(Turn.valueOf(toss.tossTurn).opponentTurn.id(), game.getIntExtra("user_position", -1))
        assertEquals("Dave", game.getStringExtra("player_two_name"))
    }

    /**
     * Shared setup for the shorter tests: permissions granted, adapter on, rooms queue emptied and
     * the lobby resumed and kept in lobby.
     */
    private fun openLobby(): ActivityController<BluetoothActivity> {
        grantBluetooth()
        shadowOf(adapter).setEnabled(true)
        RoomAdapterShadow.rooms.clear()
        return Robolectric.buildActivity(BluetoothActivity::class.java).setup().also { lobby = it.get() }
    }

    /**
     * Opens a room and returns its listening socket; the discoverable intent started on the way is
     * thrown away.
     */
    private fun createRoom(): BluetoothServerSocket {
        click(v(R.id.create_group))
        shadowOf(lobby).clearNextStartedActivities()
        return RoomAdapterShadow.rooms.poll(5, TimeUnit.SECONDS)!!.second
    }

    @Test
    fun closingOrTimingOutTheRoomClosesItsListeningSocket() {
        openLobby()
        // Both ways of ending a room, the close button and the two-minute timeout, must close the
        // listening socket. The shadow's private closed flag is read by reflection.
        for (end in listOf({ click(v(R.id.button_close)) }, { idle(120_000) })) {
            val room = createRoom()
            end()
            assertTrue(ReflectionHelpers.getField(shadowOf(room), "closed"))
        }
    }

    @Test
    fun hostStartsNoGameWhenTheGuestIsLostAfterItsHello() {
        openLobby()
        val peer = Peer(shadowOf(createRoom()).deviceConnected(peerDevice("Bob")))
        // The hello is the guest's last write, from a thread that is gone: the next read fails as on a lost link.
        thread { peer.send(hello("Bob", lobby.packageName)) }.join()
        waitFor("the options") { shown(R.id.bluetooth_option_layout) && !shown(R.id.create_room_layout) }
        assertNull(shadowOf(lobby).peekNextStartedActivity())
    }

    @Test
    fun pairingGoesOnPastTheBondingBroadcast() {
        val controller = openLobby()
        val dave = device("00:11:22:33:44:02", "Dave")
        click(v(R.id.join_group))
        broadcast(BluetoothDevice.ACTION_FOUND, dave)
        shadowOf(dave).setCreatedBond(true)
        val peer = Peer(clientSocket(dave))
        click(v<ViewGroup>(R.id.rl_bluetooth_devices).getChildAt(0))
        controller.pause().resume()
        // The BONDING broadcast arrives first and must not end the pairing. Once BONDED follows,
        // the lobby connects and sends its hello.
        for (state in listOf(BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED)) {
            shadowOf(dave).setBondState(state)
            broadcast(BluetoothDevice.ACTION_BOND_STATE_CHANGED, dave)
        }
        assertEquals(1, peer.receive().callCase)
    }

    private lateinit var screen: GamePlayActivity
    private lateinit var data: GameData
    private lateinit var peer: Peer

    /**
     * Builds the game screen from the intent, reads its gameData by reflection and idles past the
     * opening popups.
     */
    private fun start(intent: Intent) {
        screen = Robolectric.buildActivity(GamePlayActivity::class.java, intent).setup().get()
        data = GamePlayActivity::class.java.getDeclaredField("gameData").apply { isAccessible = true }.get(screen) as GameData
        idle(3000)
    }

    private fun start(seat: Turn) {
        // The socket is connected before the screen starts and is left in SocketHolder, where the
        // Bluetooth game takes its link from; peer holds the other end.
        val socket = clientSocket(peerDevice("Bob")).apply { connect() }
        SocketHolder.socket = socket
        peer = Peer(socket)
        // Mode 4 on board type 1, with user_position telling the screen which seat this device
        // holds.
        start(Intent(app, GamePlayActivity::class.java).putExtra("game_mode", 4).putExtra("game_type", 1)
            .putExtra("user_position", seat.id()).putExtra("player_two_name", "Bob"))
    }

    private fun myMove(p: Int) {
        // The peer's messages are handled away from the test thread, so the turn is polled for
        // instead of assumed.
        waitFor("my turn") { data.currentTurn() == Turn.PLAYER_ONE }
        val spot = data.playerOneMoveInfo[p]!!
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) screen.findViewById<RelativeLayout>(R.id.three_dices_view_layout)
            .getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, spot.xCoordinat(), spot.yCoordinat(), 0))
        // Each placement goes to the peer as a message with callCase 2, prePosition -1 and the
        // tapped point as currentPosition.
        assertEquals(listOf(2, -1, p), peer.receive().let { listOf(it.callCase, it.prePosition, it.currentPosition) })
    }

    private fun peerMove(p: Int) {
        // The peer's placement uses the same form, with -1 as the previous point; the wait ends
        // when the stone appears on player two's side.
        peer.send(move(-1, p))
        waitFor("the peer's stone") { data.playerTwoMoveInfo[p]!!.isSelected }
    }

    /** The peer opens a round as a device does: after its own round popups. */
    private fun peerOpens(round: Int, p: Int) {
        // Waits for the round to change, then gives three seconds of looper time so this screen's
        // round popups are over before the peer moves.
        waitFor("round $round") { data.currentRound == round }
        idle(3000)
        peerMove(p)
    }

    private fun result(): List<Any?> {
        waitFor("the result") { screen.findViewById<View>(R.id.result_text) != null }
        // The last stored Bluetooth score row belongs to the match that just ended.
        val row = BluetoothScoreStore.loadScores(ArrayList()).last()
        return listOf(screen.findViewById<TextView>(R.id.result_text).text.toString(), row.result, row.resultString)
    }

    @Test
    fun gameMatchPlayAgainAndLeaving() {
        // The score table is emptied first, so single() and drop(2) below count only the rows
        // written by this test.
        DatabaseHolder.getHelper().writableDatabase.delete("bluetooth_score", null, null)
        grantBluetooth()
        start(Turn.PLAYER_ONE)
        // Round 1: this device places 0, 1 and 2 while the peer places 3 and 4, so this device
        // wins the round.
        myMove(0); peerMove(3); myMove(1); peerMove(4); myMove(2)
        // Round 2: the peer opens and completes 0, 1 and 2. Round 3 (the next line) is opened and
        // won by this device, for a 2 - 1 match.
        peerOpens(2, 0); myMove(3); peerMove(1); myMove(4); peerMove(2)
        myMove(0); peerMove(3); myMove(1); peerMove(4); myMove(2)
        assertEquals(listOf("Congratulations you won...", BluetoothGameScore.USER_WON, "Won by 2 - 1"), result())
        assertEquals(listOf("Bob", PEER_ADDRESS), BluetoothScoreStore.loadScores(ArrayList()).single().let { listOf(it.opponentName, it.opponentMacAddress) })

        // Play again: a new match on the same link, the peer starting; it leaves.
        click(screen.findViewById(R.id.play_again))
        // Play again finishes this screen and starts a new match on the same link with the seats
        // swapped, so the peer opens.
        val again = shadowOf(screen).nextStartedActivity
        assertTrue(screen.isFinishing)
        assertEquals(listOf(4, Turn.PLAYER_TWO.id()), listOf("game_mode", "user_position").map { again.getIntExtra(it, -1) })
        start(again)
        peerOpens(1, 8)
        myMove(0)
        // A leave from the peer in mid-match ends it as a win for this device, recorded with its
        // own result text.
        peer.send(leave())
        assertEquals(listOf("Congratulations you won...", BluetoothGameScore.USER_WON, "Opponent left game"), result())

        // Leaving: Back, then yes; the peer gets the leave, the match counts as lost.
        start(Turn.PLAYER_ONE)
        myMove(0)
        // Back followed by OK sends the peer a leave, finishes the screen and records the match as
        // won by the opponent.
        screen.onBackPressed()
        click(screen.findViewById(R.id.button_ok), 3000)
        assertTrue(peer.receive().isLeave)
        assertTrue(screen.isFinishing)
        // Waits until no thread is running inside BluetoothSendTask, so the work on the closed
        // link has ended before the score rows are read.
        waitFor("the reads the closed link ends") {
            Thread.getAllStackTraces().values.none { stack -> stack.any { it.className.endsWith("BluetoothSendTask") } }
        }
        idle(3000)
        // The first two rows come from the earlier matches, so only the rows after them are
        // checked.
        val left = BluetoothScoreStore.loadScores(ArrayList()).drop(2)
        assertEquals(listOf(BluetoothGameScore.OPPONENT_WON to "You left game"), left.map { it.result to it.resultString })

        // A broken link: the peer's last write comes from a thread that is gone, so the next read fails.
        start(Turn.PLAYER_ONE)
        myMove(0)
        // The peer's placement on 3 still reaches this screen, and this device's next move still
        // goes out before the failed read ends the match as the opponent leaving.
        thread { peer.send(move(-1, 3)) }.join()
        myMove(1)
        assertEquals(listOf("Congratulations you won...", BluetoothGameScore.USER_WON, "Opponent left game"), result())
    }
}
