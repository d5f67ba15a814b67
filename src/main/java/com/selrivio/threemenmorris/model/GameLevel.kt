/*
 * Defines three difficulty levels, each giving a maximum depth and a maximum time that rise
 * together from EASY (1, 2000) to HARD (4, 4000), and maps stored numeric ids back to levels.
 */
package com.selrivio.threemenmorris.model

enum class GameLevel(private val id: Int, private val description: String) {
    EASY(1, "Easy") {
        override fun maxDepth(): Int {
            return 1
        }

        override fun maxTime(): Int {
            return 2000
        }
    },
    MEDIUM(2, "Medium") {
        override fun maxDepth(): Int {
            return 3
        }

        override fun maxTime(): Int {
            return 3000
        }
    },
    HARD(3, "Hard") {
        override fun maxDepth(): Int {
            return 4
        }

        override fun maxTime(): Int {
            return 4000
        }
    },
    ;

    fun description(): String {
        return description
    }

    fun id(): Int {
        return id
    }

    abstract fun maxDepth(): Int
    abstract fun maxTime(): Int

    companion object {
        private val levels = HashMap<Int, GameLevel>()

        init {
            for (item in values()) {
                levels[item.id] = item
            }
        }

        /**
         * Overloads the enum's built-in valueOf(String) and returns null for any id outside 1 to
         * 3.
         */
        fun valueOf(type: Int): GameLevel? {
            return levels[type]
        }
    }
}
