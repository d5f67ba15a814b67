/*
 * Holds one game message, built through Builder: chained setters fill the Builder's fields, and
 * build passes the Builder to the constructor, which copies each value across. callCase stores a
 * raw integer, and callCase() converts it to a CallCase entry, or null when no entry has that id.
 * The nested CallCase enum keeps its own id table, filled once when its companion loads.
 */
package com.selrivio.threemenmorris.model

class BluetoothGameData {

    var callCase = 0
    var appVersion: String? = null
    var appPackage: String? = null
    var playerName: String? = null
    var score = 0
    var isSuccess = false
    var prePosition = 0
    var currentPosition = 0
    var message: String? = null
    var tossTurn = 0
    var isLeave = false

    /**
     * Copies every Builder field. Later changes to the Builder do not affect an object that has
     * already been built.
     */
    constructor(b: Builder) {
        callCase = b.callCase
        playerName = b.playerName
        appVersion = b.appVersion
        score = b.score
        isSuccess = b.isSuccess
        prePosition = b.prePosition
        currentPosition = b.currentPosition
        message = b.message
        tossTurn = b.tossTurn
        isLeave = b.isLeave
        appPackage = b.appPackage
    }

    @Suppress("unused")
    class Builder {
        @set:JvmSynthetic var callCase = 0
        @set:JvmSynthetic var appVersion: String? = null
        @set:JvmSynthetic var appPackage: String? = null
        @set:JvmSynthetic var playerName: String? = null
        @set:JvmSynthetic var score = 0
        @set:JvmSynthetic var isSuccess = false
        @set:JvmSynthetic var prePosition = 0
        @set:JvmSynthetic var currentPosition = 0
        @set:JvmSynthetic var message: String? = null
        @set:JvmSynthetic var tossTurn = 0
        @set:JvmSynthetic var isLeave = false

        fun setCallCase(callCase: Int): Builder {
            this.callCase = callCase
            return this
        }

        fun setAppPackage(packageName: String?): Builder {
            appPackage = packageName
            return this
        }

        fun setAppVersion(appVersion: String?): Builder {
            this.appVersion = appVersion
            return this
        }

        fun setPlayerName(playerName: String?): Builder {
            this.playerName = playerName
            return this
        }

        fun setScore(score: Int): Builder {
            this.score = score
            return this
        }

        /**
         * Named setSuccess but writes isSuccess. setLeave works the same way for isLeave.
         */
        fun setSuccess(success: Boolean): Builder {
            isSuccess = success
            return this
        }

        fun setPrePosition(prePosition: Int): Builder {
            this.prePosition = prePosition
            return this
        }

        fun setCurrentPosition(currentPosition: Int): Builder {
            this.currentPosition = currentPosition
            return this
        }

        fun setMessage(message: String?): Builder {
            this.message = message
            return this
        }

        fun setTossTurn(tossTurn: Int): Builder {
            this.tossTurn = tossTurn
            return this
        }

        fun setLeave(leave: Boolean): Builder {
            isLeave = leave
            return this
        }

        /**
         * Each call makes a new object from the Builder's current state, so one Builder can
         * produce several objects that differ only in values changed between calls.
         */
        fun build(): BluetoothGameData {
            return BluetoothGameData(this)
        }
    }

    /**
     * Returns null for the default callCase of 0, or for any value not listed in CallCase.
     */
    fun callCase(): CallCase? {
        return CallCase.valueOf(callCase)
    }

    /**
     * The ids are single bits: 1, 2 and 4. Lookup matches the exact value, so a combined value
     * such as 3 (FIRST_CALL plus MOVE_CALL) resolves to null.
     */
    enum class CallCase(private val id: Int, private val description: String) {
        FIRST_CALL(0x00000001, "First Call"), MOVE_CALL(
            0x00000002,
            "Move Call"
        ),
        TOSS_RESULT(0x00000004, "Toss Result");

        fun description(): String {
            return description
        }

        fun id(): Int {
            return id
        }

        companion object {
            private val cases: MutableMap<Int, CallCase> = HashMap()

            init {
                for (callCase in entries) {
                    cases[callCase.id] = callCase
                }
            }

            fun valueOf(id: Int): CallCase? {
                return cases[id]
            }
        }

    }

}
