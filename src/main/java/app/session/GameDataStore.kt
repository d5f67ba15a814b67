/*
 * Keeps player settings and statistics in the "user_data" SharedPreferences file and in
 * PreferencesStore: game type, per-type difficulty, user name, win and lose counters, first launch
 * time and a consecutive-play-days streak. Most reads and writes go through the int helpers at the
 * top. These catch exceptions, log them through Logger and fall back to a default, so callers
 * never see the failure. The counter setters overwrite the stored value, so incrementing is left
 * to callers. clearDataAndRelaunchAsync wipes storage on a pool thread, then restarts the app from
 * the main executor.
 */
package app.session

import android.content.Context
import android.content.Intent
import app.prefs.PreferencesStore
import com.selrivio.threemenmorris.model.GameLevel
import com.selrivio.threemenmorris.model.GameLevel.EASY
import com.selrivio.threemenmorris.model.GameLevel.HARD
import com.selrivio.threemenmorris.model.GameLevel.MEDIUM
import com.selrivio.threemenmorris.model.GameType
import com.selrivio.threemenmorris.model.GameType.TYPE_ONE
import com.selrivio.threemenmorris.model.GameType.TYPE_TWO
import java.util.Calendar

object GameDataStore {
    /**
     * Returns 0 both when the key is absent and when reading throws, so a stored 0 cannot be told
     * apart from a missing value.
     */
    fun getPrefInt(context: Context, prefName: String?, key: String?): Int {
        return try {
            context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                .getInt(key, 0)
        } catch (e: Exception) {
            Logger.logException(GameDataStore::class.java.simpleName, e)
            0
        }
    }

    fun getPrefIntOrDefault(
        context: Context,
        prefName: String?,
        key: String?,
        defaultValue: Int,
    ): Int =
        try {
            context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
                .getInt(key, defaultValue)
        } catch (e: Exception) {
            Logger.logException(GameDataStore::class.java.simpleName, e)
            defaultValue
        }

    /**
     * commit() writes synchronously on the calling thread and its boolean result is ignored, so a
     * write that fails without throwing goes unnoticed.
     */
    fun setPrefInt(context: Context, prefName: String?, key: String?, value: Int) {
        try {
            val sharedPref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.putInt(key, value)
            editor.commit()
        } catch (e: Exception) {
            Logger.logException(GameDataStore::class.java.simpleName, e)
        }
    }

    /**
     * Only the first call writes anything: it flips the flag to false and stores the launch time,
     * so later calls keep the original first-open time.
     */
    fun markFirstLaunch(context: Context) {
        val isFirstAppLaunch = PreferencesStore.getBooleanOrDefault(
            context, "PREF_IS_FIRST_APP_LAUNCH", true,
        )
        if (isFirstAppLaunch) {
            PreferencesStore.putBoolean(context, "PREF_IS_FIRST_APP_LAUNCH", false)
            PreferencesStore.putLong(
                context,
                "PREF_FIRST_APP_OPEN_TIME",
                Calendar.getInstance().timeInMillis,
            )
        }
    }

    fun getUserName(context: Context): String? =
        try {
            val sharedPref = context.getSharedPreferences("user_data", Context.MODE_PRIVATE)
            sharedPref.getString("userName", "")
        } catch (e: Exception) {
            Logger.logException(GameDataStore::class.java.simpleName, e)
            ""
        }

    fun setUserName(context: Context, name: String?) {
        try {
            val sharedPref = context.getSharedPreferences("user_data", Context.MODE_PRIVATE)
            with(sharedPref.edit()) {
                putString("userName", name)
                commit()
            }
        } catch (e: Exception) {
            Logger.logException(GameDataStore::class.java.simpleName, e)
        }
    }

    /**
     * The key combines both ids, so each type and level pair has its own counter, defaulting to 0.
     */
    fun getLoseCount(context: Context, gameType: GameType, gameLevel: GameLevel): Int =
        getPrefIntOrDefault(
            context, "user_data", "game_lose_count_${gameType.id()}_${gameLevel.id()}", 0,
        )

    fun setLoseCount(context: Context, gameType: GameType, gameLevel: GameLevel, value: Int) {
        setPrefInt(
            context, "user_data", "game_lose_count_${gameType.id()}_${gameLevel.id()}", value,
        )
    }

    /**
     * Adds the win counters of the six TYPE_ONE/TYPE_TWO by EASY/MEDIUM/HARD combinations, each
     * read separately from preferences.
     */
    fun getTotalWinCount(context: Context): Int {
        return getWinCount(context, TYPE_ONE, EASY) +
            getWinCount(context, TYPE_ONE, MEDIUM) + getWinCount(context, TYPE_ONE, HARD) +
            getWinCount(context, TYPE_TWO, EASY) +
            getWinCount(context, TYPE_TWO, MEDIUM) + getWinCount(context, TYPE_TWO, HARD)
    }

    fun getWinCount(context: Context, gameType: GameType, gameLevel: GameLevel): Int =
        getPrefIntOrDefault(
            context, "user_data", "game_win_count_${gameType.id()}_${gameLevel.id()}", 0,
        )

    fun setWinCount(context: Context, gameType: GameType, gameLevel: GameLevel, value: Int) {
        setPrefInt(
            context, "user_data", "game_win_count_${gameType.id()}_${gameLevel.id()}", value,
        )
    }

    /**
     * An unset key reads as 0 through getPrefInt; when GameType.valueOf yields null for the stored
     * id, TYPE_ONE is used.
     */
    fun getGameType(context: Context): GameType =
        GameType.valueOf(getPrefInt(context, "user_data", "game_type"))
            ?: TYPE_ONE

    /**
     * Difficulty is stored per game type, so switching types brings back that type's own level,
     * with MEDIUM when valueOf yields null.
     */
    fun getGameLevel(context: Context, gameType: GameType): GameLevel =
        GameLevel.valueOf(getPrefInt(context, "user_data", "${gameType.id()}_game_hardness"))
            ?: MEDIUM

    fun setGameType(context: Context, gameType: GameType) {
        setPrefInt(context, "user_data", "game_type", gameType.id())
    }

    fun setGameLevel(
        context: Context,
        gameType: GameType,
        difficultyLevel: GameLevel,
    ) {
        setPrefInt(context, "user_data", "${gameType.id()}_game_hardness", difficultyLevel.id())
    }

    /**
     * Tracks a streak of consecutive calendar play days. Example: last play yesterday with a count
     * of 3 gives days == 1, so the count becomes 4; a gap of 3 days resets it to 1. A difference
     * below 1 changes nothing, so repeated calls on the same day keep that day's first timestamp.
     */
    fun recordPlayDay(context: Context) {
        val lastPlayDateInMills = PreferencesStore.getLong(
            context, "PREF_USER_LAST_PLAY_DATE",
        )
        // A stored value of 0L is treated as a first play: the date is recorded and the streak
        // starts at 1.
        if (lastPlayDateInMills == 0L) {
            PreferencesStore.putLong(
                context, "PREF_USER_LAST_PLAY_DATE",
                Calendar.getInstance().timeInMillis,
            )
            PreferencesStore.putInt(context, "PREF_USER_PLAY_DAYS_COUNT", 1)
        } else {
            val lastPlayCal = Calendar.getInstance()
            lastPlayCal.timeInMillis = lastPlayDateInMills
            val todayCal = Calendar.getInstance()
            val lastPlayCount = PreferencesStore.getIntOrDefault(
                context, "PREF_USER_PLAY_DAYS_COUNT", 0,
            )
            val days = DateUtils.daysBetween(lastPlayCal, todayCal)
            if (days >= 1) {
                PreferencesStore.putInt(
                    context,
                    "PREF_USER_PLAY_DAYS_COUNT",
                    if (days == 1L) lastPlayCount + 1 else 1,
                )
                PreferencesStore.putLong(
                    context, "PREF_USER_LAST_PLAY_DATE",
                    Calendar.getInstance().timeInMillis,
                )
            }
        }
    }

    fun getPlayDaysCount(context: Context): Int =
        PreferencesStore.getIntOrDefault(context, "PREF_USER_PLAY_DAYS_COUNT", 0)

    fun getFirstAppOpenTime(context: Context): Long =
        PreferencesStore.getLong(context, "PREF_FIRST_APP_OPEN_TIME")

    fun getLastPlayDate(context: Context): Long =
        PreferencesStore.getLong(context, "PREF_USER_LAST_PLAY_DATE")

    /**
     * 1. clear app data
     * 2. clear shared preferences
     * 3. restart the app
     */
    fun clearDataAndRelaunchAsync(context: Context) {
        // Clearing runs on the thread pool so the work stays off the caller's thread; the relaunch
        // is then posted back to the main executor.
        AsyncExecutors.threadPool.execute { clearDataAndRelaunch(context) }
    }

    private fun clearDataAndRelaunch(context: Context) {
        // Failures while clearing are only logged; the app is relaunched whether or not the data
        // was removed.
        try {
            AppUtils.clearAppData(context)
            AppUtils.clearPreferences(context)
        } catch (e: Exception) {
            Logger.logException(AppUtils::class.java.simpleName, e)
        }
        AsyncExecutors.mainExecutor.execute { relaunchApp(context) }
    }

    private fun relaunchApp(context: Context) {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        // makeRestartActivityTask builds an intent that clears the existing task and starts the
        // launch activity as its root; the !! throws if the package has no launch intent.
        val mainIntent = Intent.makeRestartActivityTask(intent!!.component)
        context.startActivity(mainIntent)
        // Exiting the process right after starting the activity drops all in-memory state, so the
        // relaunched app reads the just-cleared storage from scratch.
        Runtime.getRuntime().exit(0)
    }
}
