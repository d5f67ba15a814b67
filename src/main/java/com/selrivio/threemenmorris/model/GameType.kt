/*
 * Each board carries a numeric id for lookup and two tables indexed by position. moveOptions lists
 * where a stone may slide, and possibleMillsArray lists the three-in-a-row lines. alignPositions
 * is derived from the lines when each constant is built. valueOf(Int) maps a stored id back to its
 * board.
 */
package com.selrivio.threemenmorris.model

/**
 * The two boards. Positions 0..8 run row by row. TYPE_ONE has the two diagonals (BoardView draws
 * them, stones slide along them and they count as lines); TYPE_TWO has rows and columns only.
 * Rows are Integer[] so that ai/minimax/Board can read them through Arrays.asList.
 */
enum class GameType(
    private val id: Int,
    val moveOptions: Array<Array<Int>>,
    val possibleMillsArray: Array<Array<Int>>
) {
    /**
     * Centre 4 connects to all eight spots and every other spot reaches 4, which gives eight
     * lines.
     */
    TYPE_ONE(
        1,
        arrayOf(
            arrayOf(1, 3, 4), arrayOf(0, 2, 4), arrayOf(1, 5, 4),
            arrayOf(0, 6, 4), arrayOf(0, 1, 2, 3, 5, 6, 7, 8), arrayOf(2, 8, 4),
            arrayOf(3, 7, 4), arrayOf(6, 8, 4), arrayOf(5, 7, 4)
        ),
        arrayOf(
            arrayOf(0, 1, 2), arrayOf(3, 4, 5), arrayOf(6, 7, 8),
            arrayOf(0, 3, 6), arrayOf(1, 4, 7), arrayOf(2, 5, 8),
            arrayOf(0, 4, 8), arrayOf(2, 4, 6)
        )
    ),
    /**
     * Without diagonals, corners have two neighbours, edges three and the centre four.
     */
    TYPE_TWO(
        2,
        arrayOf(
            arrayOf(1, 3), arrayOf(0, 2, 4), arrayOf(1, 5),
            arrayOf(0, 4, 6), arrayOf(1, 3, 5, 7), arrayOf(2, 4, 8),
            arrayOf(3, 7), arrayOf(4, 6, 8), arrayOf(5, 7)
        ),
        arrayOf(
            arrayOf(0, 1, 2), arrayOf(3, 4, 5), arrayOf(6, 7, 8),
            arrayOf(0, 3, 6), arrayOf(1, 4, 7), arrayOf(2, 5, 8)
        )
    ),
    ;

    /** For each position, the lines of possibleMillsArray that pass through it. */
    val alignPositions: Array<Array<Array<Int>>> =
        Array(9) { position -> possibleMillsArray.filter { position in it }.toTypedArray() }

    fun id(): Int {
        return id
    }

    companion object {
        @JvmStatic
        fun valueOf(type: Int): GameType? {
            // An unknown id gives null.
            return values().firstOrNull { it.id == type }
        }
    }
}
