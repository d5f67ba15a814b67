package com.selrivio.threemenmorris.model

enum class GameMode(private val id: Int, private val description: String) {
    SINGLE_PLAYER(1, "SINGLE_PLAYER"),
    ONLINE(2, "ONLINE"),
    MULTI_PLAYER(3, "MULTI_PLAYER"),
    BLUETOOTH(4, "BLUETOOTH"),
    ;

    fun description(): String {
        return description
    }

    fun id(): Int {
        return id
    }

    companion object {
        private val methods = HashMap<Int, GameMode>()

        init {
            for (item in values()) {
                methods[item.id] = item
            }
        }

        @JvmStatic
        fun valueOf(type: Int): GameMode? {
            return methods[type]
        }
    }
}
