/*
 * Test helpers for Bluetooth play under Robolectric. Two shadows record each server socket the app
 * listens on and make a closed socket's streams throw, as Android's do. Small functions run the
 * main looper, grant permissions, build the paired peer device and a client socket, and make the
 * messages a peer sends. Peer works one socket's shadow streams: send writes JSON into the feeder
 * the app reads from, and receive polls the sink the app writes into while the main looper runs.
 * Tests take server sockets from the shared rooms queue to learn where the app is listening.
 */
package com.selrivio.threemenmorris.bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothServerSocket
import android.bluetooth.BluetoothSocket
import android.view.View
import com.google.gson.Gson
import com.selrivio.threemenmorris.model.BluetoothGameData
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothAdapter
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothSocket
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.io.FilterInputStream
import java.io.FilterOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Robolectric's adapter, which also hands the test each server socket the app listens on. */
@Implements(BluetoothAdapter::class)
class RoomAdapterShadow : ShadowBluetoothAdapter() {
    /**
     * The socket Robolectric creates is returned unchanged; it is also queued with its UUID, so a
     * test can take it from rooms and accept on it.
     */
    @Implementation
    override fun listenUsingRfcommWithServiceRecord(name: String, uuid: UUID): BluetoothServerSocket =
        super.listenUsingRfcommWithServiceRecord(name, uuid).also { rooms.put(uuid to it) }

    companion object {
        /**
         * Static, so one queue serves every adapter. It is unbounded, so put never blocks, and
         * take waits until the app listens.
         */
        val rooms = LinkedBlockingQueue<Pair<UUID, BluetoothServerSocket>>()
    }
}

/**
 * Robolectric's socket, whose streams fail once it is closed, as Android's do: a write throws, and a read
 * (also one already waiting) throws instead of returning -1.
 */
@Implements(BluetoothSocket::class)
class ClosingSocketShadow : ShadowBluetoothSocket() {
    /**
     * Volatile because close may run on a different thread from the one blocked in read.
     */
    @Volatile private var closed = false

    @Implementation
    override fun close() {
        // The flag is set before the feeder is closed, so a read woken by that close sees the
        // socket as closed.
        closed = true
        super.close()
        inputStreamFeeder.close()
    }

    @Implementation
    override fun getInputStream(): InputStream = object : FilterInputStream(super.getInputStream()) {
        // Any negative count becomes an IOException. After close the flag gives -1 without
        // touching the stream, so the message reads "read return: -1". Only this three-argument
        // read is checked.
        override fun read(b: ByteArray, off: Int, len: Int): Int =
            (if (closed) -1 else super.read(b, off, len)).also { if (it < 0) throw IOException("bt socket closed, read return: $it") }
    }

    @Implementation
    override fun getOutputStream(): OutputStream = object : FilterOutputStream(super.getOutputStream()) {
        override fun write(b: ByteArray, off: Int, len: Int) {
            // Writes the array straight to the wrapped stream, not byte by byte as
            // FilterOutputStream would.
            if (closed) throw IOException("socket closed")
            out.write(b, off, len)
        }
    }
}

/**
 * The service UUID that clientSocket connects with.
 */
const val APP_UUID = "15800f58-5ffe-11e4-aa15-123b93f75cba"
const val PEER_ADDRESS = "00:11:22:33:44:55"

/** Runs the main looper and its clock for the given time, as a device would. */
fun idle(ms: Long = 1000) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

/**
 * Clicks, then runs the looper for ms so that work posted by the click takes place.
 */
fun click(view: View, ms: Long = 1000) {
    view.performClick()
    idle(ms)
}

/**
 * Grants the runtime Bluetooth permissions, so the app's permission checks pass.
 */
fun grantBluetooth() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE
)

/** The other device, paired with this one under the name given. */
fun peerDevice(name: String = "Bob"): BluetoothDevice =
    BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PEER_ADDRESS).also { shadowOf(it).setName(name) }

/** The socket the app gets when it connects to the peer as a client, wired to the peer as Android does. */
fun clientSocket(device: BluetoothDevice = peerDevice()): BluetoothSocket = ShadowBluetoothDevice.reset().let {
    // The field is set so the socket reports the peer as its remote device.
    device.createRfcommSocketToServiceRecord(UUID.fromString(APP_UUID))
        .also { ReflectionHelpers.setField(it, "mDevice", device) }
}

/**
 * A successful greeting that carries the name, package and toss turn, with app version "-1";
 * tossTurn defaults to 0 and callCase to 1.
 */
fun hello(name: String, pkg: String, tossTurn: Int = 0, callCase: Int = 1): BluetoothGameData =
    BluetoothGameData.Builder().setCallCase(callCase).setSuccess(true).setAppVersion("-1")
        .setPlayerName(name).setAppPackage(pkg).setTossTurn(tossTurn).build()

/**
 * A move message from one board position to another.
 */
fun move(from: Int, to: Int): BluetoothGameData =
    BluetoothGameData.Builder().setCallCase(2).setPrePosition(from).setCurrentPosition(to).build()

/**
 * Uses the same callCase as move, with only the leave flag set.
 */
fun leave(): BluetoothGameData = BluetoothGameData.Builder().setCallCase(2).setLeave(true).build()

/** The other device's end of the socket: what it writes the app reads, and the other way round. */
class Peer(val socket: BluetoothSocket) {
    // Bytes written here are what the app reads from the socket's input stream.
    private val toApp = shadowOf(socket).inputStreamFeeder
    // Collects whatever the app writes to the socket's output stream.
    private val fromApp = shadowOf(socket).outputStreamSink

    // Plain JSON with no delimiter, so the app sees only the raw bytes of one object.
    fun send(data: BluetoothGameData) = sendRaw(Gson().toJson(data))

    fun sendRaw(text: String) {
        toApp.write(text.toByteArray())
        toApp.flush()
    }

    // True while the app has written bytes the peer has not yet read.
    fun hasMessage() = fromApp.available() > 0

    /** Waits (main looper running) for the app's next message. */
    fun receive(): BluetoothGameData {
        // Ten seconds of real time. Each pass runs 50 ms of looper time and sleeps 5 ms, so the
        // app's own threads get to run.
        val end = System.currentTimeMillis() + 10_000
        while (!hasMessage()) {
            check(System.currentTimeMillis() < end) { "the app sent nothing" }
            idle(50)
            Thread.sleep(5)
        }
        // One read of at most 4096 bytes is parsed as one message, so the bytes available must
        // make exactly one JSON object.
        val buffer = ByteArray(4096)
        return Gson().fromJson(String(buffer, 0, fromApp.read(buffer)), BluetoothGameData::class.java)
    }
}

/** Runs the main looper until the condition holds (work from the app's threads arrives there). */
fun waitFor(what: String, condition: () -> Boolean) {
    // Polls the same way as receive: ten seconds of real time, 50 ms of looper time per pass.
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        idle(50)
        Thread.sleep(5)
    }
}
