/*
 * A stored integer maps back through fromCode: 0 gives OFF, 1 gives ON, and 7 also gives ON.
 */
package config

/** The sound setting, stored as its code under PreferenceKey.SOUND. */
enum class SoundSetting(private val code: Int) {
    OFF(0),
    ON(1);

    fun code(): Int = code

    companion object {
        /** An unknown code reads as ON, the default setting. */
        fun fromCode(code: Int): SoundSetting = values().firstOrNull { it.code == code } ?: ON
    }
}
