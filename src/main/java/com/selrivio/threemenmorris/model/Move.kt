/*
 * Holds one immutable move on a nine-point board: a placement, a slide, or a slide that takes a
 * piece, with -1 marking an absent origin or capture. Each constructor checks its ranges, and
 * equality and hashing use all three fields, so moves can serve as set or map keys.
 */
package com.selrivio.threemenmorris.model

class Move {
    val fromPosition: Int
    val toPosition: Int
    val positionOfTakenPiece: Int

    constructor(toPosition: Int) {
        // require throws IllegalArgumentException for a target outside 0 to 8.
        require(!(toPosition < 0 || toPosition >= 9))
        this.fromPosition = -1
        this.toPosition = toPosition
        this.positionOfTakenPiece = -1
    }

    constructor(fromPosition: Int, toPosition: Int) {
        // An origin of -1 is allowed, so this form can also express a placement.
        require(!(toPosition < 0 || toPosition >= 9 || fromPosition < -1 || fromPosition >= 9))
        this.fromPosition = fromPosition
        this.toPosition = toPosition
        this.positionOfTakenPiece = -1
    }

    constructor(fromPosition: Int, toPosition: Int, positionOfTakenPiece: Int) {
        // The taken position must be 0 to 8 here, so this form always records a capture.
        require(!(toPosition < 0 || toPosition >= 9 || fromPosition < -1 || fromPosition >= 9 || positionOfTakenPiece<0 || positionOfTakenPiece>= 9))
        this.fromPosition = fromPosition
        this.toPosition = toPosition
        this.positionOfTakenPiece = positionOfTakenPiece
    }

    @Volatile
    private var hash = 0

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other == null)
            return false
        // The exact class check keeps a subclass from ever equalling a plain Move.
        if (javaClass != other.javaClass)
            return false
        val other = other as Move
        if (fromPosition != other.fromPosition)
            return false
        if (positionOfTakenPiece != other.positionOfTakenPiece)
            return false
        if (toPosition != other.toPosition)
            return false
        return true
    }

    override fun hashCode(): Int {
        if (this.hash === 0) {
            val prime = 31
            var result = 1
            result = prime * result + fromPosition
            result = prime * result + positionOfTakenPiece
            result = prime * result + toPosition
            hash = result
        }
        return hash
    }


}
