/*
 * Lists the sound events the game plays and maps stored numeric ids back to them.
 */
package com.selrivio.threemenmorris.model

enum class SoundType(private val id: Int, private val description: String) {
    MOVE(1, "Move Piece"),
    WIN_GAME(2, "win Game"),
    LOOSE_GAME(3, "Loose Game"),
    PUT(4, "Put Piece"),
    ROUND(5, "Round"),
    CHAT(6, "Chat");

    fun description(): String {
        return description
    }

    fun id(): Int {
        return id
    }

    companion object {
        private val sounds = HashMap<Int, SoundType>()

        init {
            for (item in values()) {
                sounds[item.id] = item
            }
        }
        /**
         * Unlike the other id lookups, this one throws NullPointerException through !! for an
         * unknown id instead of returning null.
         */
        fun valueOf(type: Int): SoundType {
            return sounds[type]!!
        }
    }
}
