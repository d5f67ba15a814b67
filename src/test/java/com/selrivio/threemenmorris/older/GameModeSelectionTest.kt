/*
 * Drives the mode-selection screen under Robolectric. A single-player screen is built from mode
 * and first-turn extras, a board type and a level are picked by click, and both are read back from
 * GameDataStore. A second screen built from the same extras must show those picks as selected and
 * hand them to GamePlayActivity when start is clicked. The multi-player case checks that the level
 * choices are hidden and that the mode extra is passed on unchanged.
 */
package com.selrivio.threemenmorris.older

import android.content.Intent
import android.view.View
import app.session.GameDataStore
import com.selrivio.threemenmorris.R
import com.selrivio.threemenmorris.model.GameLevel
import com.selrivio.threemenmorris.model.GameType
import com.selrivio.threemenmorris.view.activities.GameModeSelectionActivity
import com.selrivio.threemenmorris.view.activities.GamePlayActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** GameModeSelectionActivity: board type and level stored and restored; start opens the game. */
@RunWith(RobolectricTestRunner::class)
class GameModeSelectionTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The caller's intent gets its target class here, so callers pass only extras. setup() has
     * taken the activity through create, start and resume before any view is touched.
     */
    private fun open(extras: Intent) = Robolectric.buildActivity(GameModeSelectionActivity::class.java,
        extras.setClass(app, GameModeSelectionActivity::class.java)).setup().get()

    @Test
    fun singlePlayerChoicesAreStoredAndHandedOn() {
        val first = open(Intent().putExtra("game_mode", 1).putExtra("first_turn", 1))
        // Each click stores its choice at once, and the level is stored per board type, which is
        // why it is read back with TYPE_TWO.
        first.findViewById<View>(R.id.cl_uc_tas).performClick()
        first.findViewById<View>(R.id.cl_hard).performClick()
        assertEquals(GameType.TYPE_TWO, GameDataStore.getGameType(app))
        assertEquals(GameLevel.HARD, GameDataStore.getGameLevel(app, GameType.TYPE_TWO))

        // Nothing is handed over from the first screen, so the second screen can only show the
        // picks if it reads them from storage.
        val again = open(Intent().putExtra("game_mode", 1).putExtra("first_turn", 1))
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.iv_uc_tas_selected).visibility)
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.iv_hard_selected).visibility)
        again.findViewById<View>(R.id.btn_start).performClick()
        val game = shadowOf(again).nextStartedActivity
        assertEquals(GamePlayActivity::class.java.name, game.component!!.className)
        // The extras are read with -1 as the default, so a missing key fails the comparison.
        // game_type 2 follows from TYPE_TWO chosen above, while mode and first turn are the ones
        // passed in.
        assertEquals(listOf(1, 2, 1), listOf("game_mode", "game_type", "first_turn").map { game.getIntExtra(it, -1) })
    }

    @Test
    fun multiPlayerHidesTheLevels() {
        val screen = open(Intent().putExtra("game_mode", 3))
        // Mode 3 hides the levels in two ways: the easy choice keeps its space (INVISIBLE), while
        // the heading is removed from the layout (GONE).
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.cl_easy).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_difficulty_level).visibility)
        screen.findViewById<View>(R.id.btn_start).performClick()
        assertEquals(3, shadowOf(screen).nextStartedActivity.getIntExtra("game_mode", -1))
    }
}
