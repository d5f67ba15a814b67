/*
 * Runs the app's real start-up under Robolectric. It finds the launcher activity through the
 * package manager and starts it with the launcher intent, or with a view intent when the uri
 * property is set. It then follows each activity a screen starts. The main looper is driven in 100
 * ms steps up to the seconds property, and each screen is saved as a picture once it has run for
 * one second.
 */
package com.selrivio.threemenmorris

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import androidx.startup.InitializationProvider
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the app as Android does (README, "Start the app"): the launcher activity that the
 * manifest names, then every screen it hands over to, with the main looper and clock running as
 * on a device. Prints each screen and saves a picture of it under target/screens/.
 * `-Duri=<deep link>` starts it with that link. Kept out of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Android starts the manifest's providers with the process; Robolectric leaves that to the host.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(app.packageName)
        // The first matching launcher activity is used; a manifest without one makes first()
        // throw.
        val info = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo
        var intent = Intent(launcher).setClassName(app, info.name)
        System.getProperty("uri")?.takeIf { it.isNotEmpty() }?.let {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(it)).setClassName(app, info.name)
        }
        // The default wait per screen is eight seconds; a non-numeric property throws.
        val seconds = (System.getProperty("seconds") ?: "8").toLong()
        var shown = 0
        // shown counts saved screens only. The walk stops after four pictures, or when a screen
        // starts nothing within its wait. A screen that hands over within its first second is
        // followed but not saved.
        while (shown < 4) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            println("Screen shown: ${type.simpleName} ${intent.extras?.keySet()?.associateWith { intent.extras!!.get(it) } ?: ""}")
            var next: Intent? = null
            var waited = 0L
            while (next == null && waited < seconds * 1000) {
                // Advancing the looper 100 ms at a time also moves the clock, so posted delays
                // fire as they would on a device.
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
                waited += 100
                if (waited == 1000L) save(activity, ++shown)
                // Requests without a screen of the app (the notification permission) are the system's.
                next = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null }
            }
            if (next == null) break
            intent = next
        }
    }

    private fun save(activity: Activity, index: Int) {
        val root = activity.window.decorView
        // A view not yet laid out has zero size, and createBitmap rejects zero, so each side is at
        // least one pixel.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screens/$index-${activity.javaClass.simpleName}.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.path}")
    }
}
