/*
 * Drives the Bluetooth lobby from both sides of a link. open grants the permissions, enables the
 * adapter under the name the hello will carry, and starts the lobby. host walks create room
 * through the enable and discoverable requests to a listening room taken from RoomAdapterShadow,
 * and join taps a paired device. The peer then speaks the handshake of hellos with call case 1 and
 * the toss. The tests check which seat and name reach the game screen. A wrong app, a wrong call
 * case or a lost link must send the lobby back to its options with no game.
 */
package com.selrivio.threemenmorris.bluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.session.GameDataStore
import com.selrivio.threemenmorris.R
import com.selrivio.threemenmorris.model.Player
import com.selrivio.threemenmorris.view.activities.BluetoothCareerActivity
import com.selrivio.threemenmorris.view.activities.BluetoothDashboardActivity
import com.selrivio.threemenmorris.view.activities.BluetoothGamePlayActivity
import com.selrivio.threemenmorris.view.activities.DashboardActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.util.ReflectionHelpers
import ui.LoaderView
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** The Bluetooth lobby: the other device is played through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RoomAdapterShadow::class])
class BluetoothLobbyTest {
    private lateinit var lobby: BluetoothDashboardActivity
    private val adapter get() = BluetoothAdapter.getDefaultAdapter()

    @Before
    fun setUp() {
        // The rooms queue lives on the shadow class, so it is emptied before each test; otherwise
        // host could poll a room opened by an earlier test.
        RoomAdapterShadow.rooms.clear()
    }

    private fun open(): BluetoothDashboardActivity {
        grantBluetooth()
        shadowOf(adapter).setEnabled(true)
        // The name set here is what the lobby's own hello must carry.
        adapter.name = "Phone"
        lobby = Robolectric.buildActivity(BluetoothDashboardActivity::class.java).setup().get()
        return lobby
    }

    private fun <T : View> view(id: Int): T = lobby.findViewById(id)
    private fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE

    /**
     * Reading the next started activity consumes it, and the check fails unless it is the game
     * screen.
     */
    private fun startedGame() = shadowOf(lobby).nextStartedActivity
        .also { assertEquals(BluetoothGamePlayActivity::class.java.name, it.component!!.className) }

    @Test
    fun dashboardTileAsksForThePermissionsThenOpensTheLobby() {
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        click(dashboard.findViewById(R.id.clPlayOnBluetooth))
        val request = shadowOf(dashboard).lastRequestedPermission
        assertEquals(199, request.requestCode)
        grantBluetooth()
        // The result is delivered by hand with every grant result 0, which is PERMISSION_GRANTED,
        // after the permissions were granted.
        dashboard.onRequestPermissionsResult(199, request.requestedPermissions, IntArray(request.requestedPermissions.size))
        var next = shadowOf(dashboard).nextStartedActivity
        // The dashboard may start other screens first. They are skipped until the lobby's intent
        // appears, and the lobby is then built from that same intent.
        while (next != null && next.component?.className != BluetoothDashboardActivity::class.java.name) {
            next = shadowOf(dashboard).nextStartedActivity
        }
        assertEquals(4, next!!.getIntExtra("game_mode", -1))
        lobby = Robolectric.buildActivity(BluetoothDashboardActivity::class.java, next).setup().get()
        assertTrue(shown(R.id.dashboardOptionsLayout))
    }

    @Test
    fun withoutAnAdapterOnlyTheErrorNoteShows() {
        ShadowBluetoothAdapter.setIsBluetoothSupported(false)
        lobby = Robolectric.buildActivity(BluetoothDashboardActivity::class.java).setup().get()
        assertTrue(shown(R.id.tvErrorNote))
        assertFalse(shown(R.id.dashboardOptionsLayout))
    }

    @Test
    fun nameEditorCloseButtonsPairLinksAndLeaders() {
        open()
        click(view(R.id.tvBluetoothChangeName))
        assertTrue(shown(R.id.nameEditorLayout))
        assertEquals("Phone", view<EditText>(R.id.etPlayerName).text.toString())
        view<EditText>(R.id.etPlayerName).setText("")
        // An empty name is not applied, so the adapter keeps its old name.
        click(view(R.id.tvBluetoothNameUpdate))
        assertEquals("Phone", adapter.name)
        click(view(R.id.tvBluetoothChangeName))
        view<EditText>(R.id.etPlayerName).setText("Carol")
        click(view(R.id.tvBluetoothNameUpdate))
        assertTrue(shown(R.id.dashboardOptionsLayout))
        assertEquals("Carol", adapter.name)
        assertEquals("Carol", GameDataStore.getUserName(lobby))
        // Resetting the adapter name and reopening shows that the editor prefills from the stored
        // user name, not from the adapter.
        adapter.name = "Phone"
        open()
        click(view(R.id.tvBluetoothChangeName))
        assertEquals("Carol", view<EditText>(R.id.etPlayerName).text.toString())
        click(view(R.id.btnNameEditorClose))
        assertTrue(shown(R.id.dashboardOptionsLayout))

        click(view(R.id.tvBluetoothCreateRoom))
        assertTrue(shown(R.id.createRoomLayout))
        click(view(R.id.btnCreateRoomClose))
        assertFalse(shown(R.id.createRoomLayout))
        click(view(R.id.tvBluetoothJoinRoom))
        assertTrue(shown(R.id.joinRoomLayout))
        click(view(R.id.btnJoinRoomClose))
        assertTrue(shown(R.id.dashboardOptionsLayout))

        // Earlier starts are cleared so that each link's check reads the settings intent that link
        // started.
        shadowOf(lobby).clearNextStartedActivities()
        for (link in listOf(R.id.tvPairDevice, R.id.tvPairDeviceCreateRoom)) {
            click(view(link))
            assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(lobby).nextStartedActivity.action)
        }
        click(view(R.id.tvBluetoothLeaders))
        assertEquals(BluetoothCareerActivity::class.java.name, shadowOf(lobby).nextStartedActivity.component!!.className)
    }

    /** Create room up to the peer's connection; returns the peer. */
    private fun host(): Peer {
        // With the adapter off, create room must first ask to enable it; after RESULT_OK it asks
        // to become discoverable.
        shadowOf(adapter).setEnabled(false)
        click(view(R.id.tvBluetoothCreateRoom))
        val enable = shadowOf(lobby).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.action)
        shadowOf(adapter).setEnabled(true)
        shadowOf(lobby).receiveResult(enable.intent, Activity.RESULT_OK, null)
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(lobby).nextStartedActivity.action)
        shadowOf(lobby).clearNextStartedActivities()
        assertTrue(shown(R.id.createRoomLayout))
        assertTrue(view<LoaderView>(R.id.loaderView).isRippleAnimationRunning)
        // poll waits up to five seconds for the listening room. The pair holds the UUID it listens
        // on and the server socket whose shadow accepts the peer.
        val (uuid, room) = RoomAdapterShadow.rooms.poll(5, TimeUnit.SECONDS)!!
        assertEquals(APP_UUID, uuid.toString())
        // deviceConnected yields the socket the room accepts, which the returned Peer speaks on.
        return Peer(shadowOf(room).deviceConnected(peerDevice()))
    }

    @Test
    fun createRoomHostsOnePeerAndOpensTheGameAfterHandshakeAndToss() {
        open()
        val peer = host()
        peer.send(hello("Bob", lobby.packageName))
        val reply = peer.receive()
        // The host answers the peer's first hello with its own, call case 1, carrying the adapter
        // name and the package.
        assertEquals(1, reply.callCase)
        assertEquals("Phone", reply.playerName)
        assertEquals(lobby.packageName, reply.appPackage)
        // The second hello carries the toss: tossTurn PLAYER_TWO puts the host in seat two, so the
        // peer moves first.
        peer.send(hello("Bob", lobby.packageName, tossTurn = Player.PLAYER_TWO.id()))
        waitFor("the game") { shadowOf(lobby).peekNextStartedActivity() != null }
        val game = startedGame()
        assertEquals(Player.PLAYER_TWO.id(), game.getIntExtra("user_position", -1))
        assertEquals("Bob", game.getStringExtra("player_two_name"))
        assertTrue(lobby.isFinishing)
        // The game screen takes the socket over: the peer, which won the toss, moves first.
        val screen = Robolectric.buildActivity(BluetoothGamePlayActivity::class.java, game).setup().get()
        idle(3000)
        assertEquals("Bob : 0", screen.binding.tvScorePlayerTwo.text.toString())
        peer.send(move(-1, 4))
        waitFor("the peer's stone") { screen.game!!.getPlayerAt(4) == Player.PLAYER_TWO && screen.inputEnabled }
    }

    @Test
    fun closingTheRoomClosesItsListeningSocket() {
        open()
        click(view(R.id.tvBluetoothCreateRoom))
        val room = RoomAdapterShadow.rooms.poll(5, TimeUnit.SECONDS)!!.second
        click(view(R.id.btnCreateRoomClose))
        // closed is read from the shadow's private field, which closing the room must have set.
        assertTrue(ReflectionHelpers.getField(shadowOf(room), "closed"))
    }

    @Test
    fun hostGoesBackToTheOptionsWhenThePeerLeavesBeforeItsHello() {
        open()
        // The peer's stream ends before it says anything, and that must return the host to its
        // options.
        shadowOf(host().socket).inputStreamFeeder.close()
        waitFor("the options") { shown(R.id.dashboardOptionsLayout) }
        assertFalse(shown(R.id.createRoomLayout))
    }

    @Test
    fun hostStartsNoGameWhenThePeerIsLostAfterItsHello() {
        open()
        val peer = host()
        // The hello is the peer's last write, from a thread that is gone: the next read fails as on a lost link.
        thread { peer.send(hello("Bob", lobby.packageName)) }.join()
        waitFor("the options") { shown(R.id.dashboardOptionsLayout) }
        assertNull(shadowOf(lobby).peekNextStartedActivity())
    }

    @Test
    fun hostRefusesAPeerOfAnotherAppOrCallCase() {
        // Two refusals run in one test: another app's package with call case 1, then the own
        // package with call case 2. The lobby is reopened for each.
        for ((pkg, callCase) in listOf("other.app" to 1, null to 2)) {
            open()
            val peer = host()
            val own = pkg ?: lobby.packageName
            peer.send(hello("Eve", own))
            // The reply to the first hello is read and dropped. After the second hello the lobby
            // must return to the options with no game started.
            peer.receive()
            peer.send(hello("Eve", own, Player.PLAYER_ONE.id(), callCase))
            waitFor("the options") { shown(R.id.dashboardOptionsLayout) }
            assertFalse(shown(R.id.createRoomLayout))
            assertNull(shadowOf(lobby).peekNextStartedActivity())
        }
    }

    /** Join room up to the tap on the paired device; returns the peer (the host). */
    private fun join(): Peer {
        val device = peerDevice("Alice")
        shadowOf(adapter).setBondedDevices(setOf(device))
        click(view(R.id.tvBluetoothJoinRoom))
        assertTrue(shown(R.id.joinRoomLayout))
        val row = view<RecyclerView>(R.id.rvPairedDevices).getChildAt(0)
        assertEquals("Alice", row.findViewById<TextView>(R.id.tvDeviceName).text.toString())
        // The peer is made before the tap, since the tap is what starts the connection to that
        // device.
        val peer = Peer(clientSocket(device))
        row.performClick()
        assertTrue(shown(R.id.createRoomLayout))
        assertTrue(view<LoaderView>(R.id.loaderView).isRippleAnimationRunning)
        return peer
    }

    @Test
    fun joinRoomConnectsToTheTappedPairedDeviceAndTheTossGivesOppositeSeats() {
        open()
        val peer = join()
        val first = peer.receive()
        // As the client, the lobby speaks first: its hello, call case 1, carries the adapter name
        // and the package.
        assertEquals(1, first.callCase)
        assertEquals("Phone", first.playerName)
        assertEquals(lobby.packageName, first.appPackage)
        peer.send(hello("Alice", lobby.packageName))
        // After the host's hello the client sends the toss, which names the host's seat.
        val toss = peer.receive()
        waitFor("the game") { shadowOf(lobby).peekNextStartedActivity() != null }
        val game = startedGame()
        val hostSeat = Player.valueOf(toss.tossTurn)!!
        assertTrue(hostSeat != Player.NONE)
        // The local player gets the seat opposite the host's, and the toss never gives NONE.
        assertEquals(hostSeat.opponentPlayer().id(), game.getIntExtra("user_position", -1))
        assertEquals("Alice", game.getStringExtra("player_two_name"))
    }

    @Test
    fun clientRefusesAHostOfAnotherAppOrCallCase() {
        for ((pkg, callCase) in listOf("other.app" to 1, null to 2)) {
            open()
            val peer = join()
            peer.receive()
            // Only the host's hello is bad here: another app with call case 1, or the own package
            // with call case 2.
            peer.send(hello("Eve", pkg ?: lobby.packageName, callCase = callCase))
            waitFor("the options") { shown(R.id.dashboardOptionsLayout) }
            assertFalse(shown(R.id.createRoomLayout))
            // Besides returning to the options, the client must close its end of the link.
            assertFalse(peer.socket.isConnected)
            assertNull(shadowOf(lobby).peekNextStartedActivity())
        }
    }
}
