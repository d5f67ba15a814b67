/*
 * Each value carries the string used as its stored key, read through key().
 */
package config

/** Keys of the app's settings in PreferencesStore. */
enum class PreferenceKey(private val key: String) {
    SOUND("PREF_SOUND");

    fun key(): String = key
}
