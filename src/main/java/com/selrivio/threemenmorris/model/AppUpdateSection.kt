/*
 * Gives each app area a fixed integer id, and maps ids back to areas through a table that is
 * filled once when the companion object loads.
 */
package com.selrivio.threemenmorris.model

enum class AppUpdateSection(private val id: Int) {
    APP(1),
    SINGLE_PLAYER(2),
    MULTI_PLAYER(3),
    QUICK_MATCH(4),
    PLAY_WITH_FRIENDS(5),
    LEADERBOARD(6),
    PROFILE(7);

    fun id(): Int {
        return id
    }

    companion object {
        private val sections: MutableMap<Int, AppUpdateSection> = HashMap()

        init {
            for (section in AppUpdateSection.entries) {
                AppUpdateSection.sections[section.id] = section
            }
        }

        /**
         * Throws NullPointerException for an id with no section, such as 0 or 8, because of the
         * non-null assertion.
         */
        fun valueOf(id: Int): AppUpdateSection {
            return sections[id]!!
        }
    }
}
