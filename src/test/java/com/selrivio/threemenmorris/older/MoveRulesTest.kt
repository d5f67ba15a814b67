/*
 * Calls MoveRules directly, with no activity. side() builds one player's point map for a board
 * type, lays it out with fixed sizes and marks the given points as holding stones. The mill,
 * blocking and touch lookups then run against these maps: once for each board type where the rules
 * agree, and separately where TYPE_ONE and TYPE_TWO differ.
 */
package com.selrivio.threemenmorris.older

import com.selrivio.threemenmorris.engine.MoveRules
import com.selrivio.threemenmorris.model.GameType
import com.selrivio.threemenmorris.model.GameType.TYPE_ONE
import com.selrivio.threemenmorris.model.GameType.TYPE_TWO
import com.selrivio.threemenmorris.model.ThreeDicesRunData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The board rules of the older GamePlayActivity on both board types. */
class MoveRulesTest {
    private fun side(type: GameType, vararg stones: Int): Map<Int, ThreeDicesRunData> =
        MoveRules.createMoveInfo(type).also { info ->
            MoveRules.layoutStones(320, info, 40f)
            // Stones are marked after layout, and a point outside 0 to 8 makes the !! throw.
            stones.forEach { info[it]!!.setSelected(true) }
        }

    @Test
    fun millsFollowTheLinesOfTheBoard() {
        for (type in GameType.values()) {
            assertTrue(MoveRules.formsMill(1, side(type, 0, 1, 2), type))
            assertTrue(MoveRules.formsMill(6, side(type, 0, 3, 6), type))
            assertFalse(MoveRules.formsMill(2, side(type, 0, 1, 5), type))
            // A line elsewhere on the board does not count for this point.
            assertFalse(MoveRules.formsMill(8, side(type, 0, 1, 2, 8), type))
        }
        // The diagonal 0, 4, 8 is a mill on TYPE_ONE only.
        assertTrue(MoveRules.formsMill(4, side(TYPE_ONE, 0, 4, 8), TYPE_ONE))
        assertFalse(MoveRules.formsMill(4, side(TYPE_TWO, 0, 4, 8), TYPE_TWO))
    }

    @Test
    fun blockedWhenNoStoneCanSlide() {
        // The first map is blocked when none of its stones has a free neighbour. On TYPE_TWO the
        // stone on 0 is boxed in by 1 and 3, while on TYPE_ONE it can still reach 4 until 4 is
        // taken as well.
        assertTrue(MoveRules.isBlocked(side(TYPE_TWO, 0), side(TYPE_TWO, 1, 3), TYPE_TWO))
        assertFalse(MoveRules.isBlocked(side(TYPE_ONE, 0), side(TYPE_ONE, 1, 3), TYPE_ONE))
        assertTrue(MoveRules.isBlocked(side(TYPE_ONE, 0), side(TYPE_ONE, 1, 3, 4), TYPE_ONE))
        // On TYPE_TWO, 0, 1 and 2 against 3, 4 and 6 can still move 2 to 5; once 5 is taken too,
        // nothing can move.
        assertFalse(MoveRules.isBlocked(side(TYPE_TWO, 0, 1, 2), side(TYPE_TWO, 3, 4, 6), TYPE_TWO))
        assertTrue(MoveRules.isBlocked(side(TYPE_TWO, 0, 1, 2), side(TYPE_TWO, 3, 4, 5), TYPE_TWO))
        // A side with no stones at all counts as blocked.
        assertTrue(MoveRules.isBlocked(side(TYPE_TWO), side(TYPE_TWO, 4), TYPE_TWO))
    }

    @Test
    fun touchedAndTargetPoints() {
        val info = side(TYPE_ONE)
        // findTouchedPosition returns the point close enough to the touch, judged by the last
        // argument, or -1 when no point is.
        assertEquals(4, MoveRules.findTouchedPosition(170f, 150f, info, 60f))
        assertEquals(8, MoveRules.findTouchedPosition(280f, 285f, info, 60f))
        assertEquals(-1, MoveRules.findTouchedPosition(100f, 105f, info, 60f))
        // A drop is accepted only on a neighbour of the start point. From 0, point 4 is a
        // neighbour on TYPE_ONE but not on TYPE_TWO, 1 is a neighbour on both, 8 is one on
        // neither, and 4 to 5 works on both.
        assertEquals(4, MoveRules.findTargetPosition(0, 150f, 170f, info, TYPE_ONE))
        assertEquals(-1, MoveRules.findTargetPosition(0, 150f, 170f, side(TYPE_TWO), TYPE_TWO))
        for (type in GameType.values()) {
            assertEquals(1, MoveRules.findTargetPosition(0, 160f, 45f, side(type), type))
            assertEquals(-1, MoveRules.findTargetPosition(0, 280f, 285f, side(type), type))
            assertEquals(5, MoveRules.findTargetPosition(4, 270f, 160f, side(type), type))
        }
    }
}
