/*
 * Represents the two sides plus NONE for empty points, with ids 0 to 2. opponentPlayer swaps the
 * two sides and leaves NONE as itself, so callers need no special case for empty points.
 */
package com.selrivio.threemenmorris.model

enum class Player(private val id: Int, private val description: String) {
    PLAYER_ONE(0, "Player One") {
        override fun opponentPlayer(): Player {
            return PLAYER_TWO
        }
    },
    PLAYER_TWO(1, "Player Two") {
        override fun opponentPlayer(): Player {
            return PLAYER_ONE
        }
    },
    NONE(2, "None") {
        override fun opponentPlayer(): Player {
            return this
        }
    };

    fun description(): String {
        return description
    }

    fun id(): Int {
        return id
    }

    abstract fun opponentPlayer(): Player

    companion object {
        private val TURNS = HashMap<Int, Player>()

        init {
            for (item in values()) {
                TURNS[item.id] = item
            }
        }

        @JvmStatic
        fun valueOf(type: Int): Player? {
            return TURNS[type]
        }
    }
}
