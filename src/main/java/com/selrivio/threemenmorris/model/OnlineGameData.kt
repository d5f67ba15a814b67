/*
 * Carries the outcome of an online move: a success flag and the previous and current positions. A
 * nested Builder with chainable setters collects the values, which default to false and 0, and
 * build copies them into a new instance.
 */
package com.selrivio.threemenmorris.model

class OnlineGameData(b: Builder) {
    var isSuccess: Boolean = false
    var prePosition: Int
    var currentPosition: Int

    class Builder {
        var isSuccess: Boolean = false
        var prePosition: Int = 0
        var currentPosition: Int = 0

        fun prePosition(prePosition: Int): Builder {
            this.prePosition = prePosition
            return this
        }

        fun currentPosition(currentPosition: Int): Builder {
            this.currentPosition = currentPosition
            return this
        }

        fun success(success: Boolean): Builder {
            isSuccess = success
            return this
        }

        fun build(): OnlineGameData {
            return OnlineGameData(this)
        }
    }

    /**
     * Values are copied at construction, so later changes to the builder do not reach objects
     * already built.
     */
    init {
        isSuccess = b.isSuccess
        currentPosition = b.currentPosition
        prePosition = b.prePosition
    }
}
