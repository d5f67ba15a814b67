/*
 * Bluetooth mode is a compile-time constant. The permission checks read the installed application
 * context, so ContextInstaller must be set first. hasBluetoothPermissions is true exactly when the
 * missing list is empty.
 */
package config

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import compat.ContextInstaller

/** Feature switches of the app, and the runtime permissions the Bluetooth mode needs. */
object FeatureFlags {

    private const val BLUETOOTH_MODE_ENABLED = true

    fun isBluetoothModeEnabled(): Boolean = BLUETOOTH_MODE_ENABLED

    fun hasBluetoothPermissions(): Boolean = getMissingBluetoothPermissions().isEmpty()

    /** The Bluetooth permissions of the running Android version that are not granted yet. */
    fun getMissingBluetoothPermissions(): List<String> {
        // From Android 12 (S), Bluetooth access is split into scan, connect and advertise runtime
        // permissions. Older versions use the legacy pair plus fine location, which scanning
        // required there.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            listOf(
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_ADVERTISE
            )
        } else {
            listOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
        return permissions.filter {
            ContextCompat.checkSelfPermission(ContextInstaller.context, it) != PackageManager.PERMISSION_GRANTED
        }
    }
}
