/*
 * Creates its open helper lazily on first use from the installed context, then keeps that single
 * helper. getHelper calls initialize itself, so callers need no setup beyond ContextInstaller.
 */
package data

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import compat.ContextInstaller

/** Holds the app's SQLite database: the Bluetooth results that BluetoothScoreStore reads and writes. */
object DatabaseHolder {

    private var helper: DatabaseHelper? = null

    fun initialize() {
        if (helper == null) helper = DatabaseHelper(ContextInstaller.context)
    }

    fun getHelper(): SQLiteOpenHelper {
        initialize()
        return helper!!
    }

    private class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, "three_men_morris.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            // Schema version 1 has one row per game, and game_id is assigned by autoincrement.
            db.execSQL(
                "create table bluetooth_score (game_id integer primary key autoincrement, " +
                        "opponent_mac_address text, opponent_name text, game_result integer, game_result_string text)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }
}
