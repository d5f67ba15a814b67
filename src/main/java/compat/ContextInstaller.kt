/*
 * A single lateinit holder. Reading context before install throws
 * UninitializedPropertyAccessException, and each install replaces the stored value.
 */
package compat

import android.content.Context

/**
 * Keeps the application context for the app's helpers that start without one (DatabaseHolder,
 * SoundManager, ConnectivityHelper, FeatureFlags). The Application installs it in
 * attachBaseContext, before any of them runs, and again in onCreate.
 */
object ContextInstaller {

    /**
     * The setter is private, so only install changes the value.
     */
    lateinit var context: Context
        private set

    fun install(context: Context) {
        // In attachBaseContext the application context is not set yet: the Application itself is kept.
        this.context = context.applicationContext ?: context
    }
}
