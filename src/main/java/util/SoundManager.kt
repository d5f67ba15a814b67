/*
 * initialize builds one SoundPool and starts loading each SoundType's raw file, keeping the
 * returned ids. play looks up the id and reads the sound setting on every call, so a changed
 * setting takes effect at once. Before initialize, play does nothing.
 */
package util

import android.media.AudioAttributes
import android.media.SoundPool
import app.prefs.PreferencesStore
import com.selrivio.threemenmorris.R
import com.selrivio.threemenmorris.model.SoundType
import compat.ContextInstaller
import config.PreferenceKey
import config.SoundSetting

/** Plays the game's short sounds, one raw file per SoundType, while the sound setting is on. */
object SoundManager {

    private var soundPool: SoundPool? = null
    private val soundIds = HashMap<SoundType, Int>()

    /** Loads every sound once, at app start. */
    fun initialize() {
        if (soundPool != null) return
        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        // At most two streams play at the same time.
        val pool = SoundPool.Builder().setMaxStreams(2).setAudioAttributes(attributes).build()
        for (type in SoundType.values()) {
            // Loading is asynchronous, so a play right after start-up may stay silent until its
            // load completes.
            soundIds[type] = pool.load(ContextInstaller.context, rawId(type), 1)
        }
        soundPool = pool
    }

    fun play(type: SoundType) {
        val pool = soundPool ?: return
        // A missing preference reads as ON.
        val setting = SoundSetting.fromCode(
            PreferencesStore.getIntOrDefault(ContextInstaller.context, PreferenceKey.SOUND.key(), SoundSetting.ON.code())
        )
        if (setting == SoundSetting.OFF) return
        // The arguments mean full volume on both sides, priority 1, no loop (0) and normal rate
        // 1f.
        soundIds[type]?.let { pool.play(it, 1f, 1f, 1, 0, 1f) }
    }

    private fun rawId(type: SoundType): Int = when (type) {
        SoundType.MOVE -> R.raw.move
        SoundType.WIN_GAME -> R.raw.win_game
        SoundType.LOOSE_GAME -> R.raw.loose_game
        SoundType.PUT -> R.raw.put
        SoundType.ROUND -> R.raw.round
        SoundType.CHAT -> R.raw.chat
    }
}
