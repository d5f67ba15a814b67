/*
 * Wraps the private SharedPreferences file "user_data" with typed getters and setters for Boolean,
 * String, Int and Long values. Each method opens the file by name on every call, so callers need
 * no setup and may call the methods in any order. Getters return a fallback (false, null, 0, 0L or
 * the caller's default) both when the key is missing and when an exception is caught and logged.
 * Setters use apply(), which updates the in-memory values at once and writes to disk
 * asynchronously, so a read straight after a put sees the new value.
 */
package app.prefs

import app.session.Logger
import android.content.Context
import android.content.SharedPreferences

object PreferencesStore {

    /**
     * Behaves like getBooleanOrDefault with a default of false.
     */
    fun getBoolean(context: Context, key: String) : Boolean{
        try {
            val preferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE)
            return preferences.getBoolean(key, false)
        } catch (e: Exception) { Logger.logException(this::class.java.simpleName,e) }
        return false
    }

    fun getBooleanOrDefault(context: Context, key: String, default: Boolean) : Boolean{
        try {
            val preferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE)
            // If key holds a value of another type, getBoolean throws ClassCastException. The
            // catch handles it, so the default is returned instead.
            return preferences.getBoolean(key, default)
        } catch (e: Exception) { Logger.logException(this::class.java.simpleName,e) }
        return default
    }

    fun putBoolean(context: Context, key: String, value: Boolean){
        try {
            val preferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putBoolean(key, value)
            editor.apply()
        } catch (e: Exception) { Logger.logException(this::class.java.simpleName,e) }
    }

    fun getString(context: Context, key: String) : String?{
        try {
            val preferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE)
            return preferences.getString(key, null)
        } catch (e: Exception) { Logger.logException(this::class.java.simpleName,e) }
        return null
    }

    fun putString(context: Context, key: String, value: String?){
        try {
            val preferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            // Passing a null value removes the key, after which getString returns null.
            editor.putString(key, value)
            editor.apply()
        } catch (e: Exception) { Logger.logException(this::class.java.simpleName,e) }
    }

    fun getInt(context: Context, key: String): Int {
        // Delegates with a default of 0, so a missing key and a stored 0 both return 0.
        return getIntOrDefault(context,key,0)
    }

    fun getIntOrDefault(context: Context, key: String, default: Int): Int {
        try {
            val preferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE)
            return preferences.getInt(key, default)
        } catch (e: Exception) { Logger.logException(this::class.java.simpleName,e) }
        return default
    }

    fun putInt(context: Context, key: String, value: Int){
        try {
            val preferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putInt(key, value)
            editor.apply()
        } catch (e: Exception) { Logger.logException(this::class.java.simpleName,e) }
    }

    fun getLong(context: Context, key: String?) : Long{
        try {
            val preferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE)
            // 0L comes back for a missing key, for a stored 0L, and for a value of another type,
            // since the ClassCastException is caught.
            return preferences.getLong(key, 0L)
        } catch (e: Exception) { Logger.logException(this::class.java.simpleName,e) }
        return 0L
    }

    fun putLong(context: Context, key: String, value: Long){
        try {
            val preferences = context.getSharedPreferences("user_data", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putLong(key, value)
            editor.apply()
        } catch (e: Exception) { Logger.logException(this::class.java.simpleName,e) }
    }
}
