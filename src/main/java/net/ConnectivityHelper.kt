/*
 * startMonitoring registers one default-network callback that only logs. A flag makes repeat calls
 * do nothing. The notification permission check is separate and reads the installed context.
 */
package net

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import compat.ContextInstaller

/** Follows the network connection for the log, and answers whether notifications may be posted. */
object ConnectivityHelper {

    private const val TAG = "ConnectivityHelper"
    private var monitoring = false

    fun startMonitoring() {
        if (monitoring) return
        val manager = ContextInstaller.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        try {
            // Registration throws SecurityException without ACCESS_NETWORK_STATE. The flag then
            // stays false, so a later call tries again.
            manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) { Log.d(TAG, "network available") }
                override fun onLost(network: Network) { Log.d(TAG, "network lost") }
            })
            monitoring = true
        } catch (e: SecurityException) {
            Log.e(TAG, "", e)
        }
    }

    /** POST_NOTIFICATIONS is a runtime permission from Android 13 on; before that it is always held. */
    fun hasNotificationPermission(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(ContextInstaller.context, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
}
