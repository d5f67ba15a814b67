/*
 * A process-wide singleton: the socket field stays null until something sets it, and both fields
 * live as long as the process.
 */
package bluetooth

import android.bluetooth.BluetoothSocket

/** Hands the connected Bluetooth socket from the lobby to the game screen. */
object SocketHolder {
    var socket: BluetoothSocket? = null
    /** Set by HomeActivity's online button; read nowhere. */
    var onlineModeRequested = false
}
