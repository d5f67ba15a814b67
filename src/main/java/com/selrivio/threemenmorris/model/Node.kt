/*
 * Represents one board point at fixed screen coordinates, recording which player holds it and at
 * most one stone view attached to the board. Removing a view clears the reference, so a repeated
 * remove does nothing.
 */
package com.selrivio.threemenmorris.model

import android.view.View
import android.view.ViewGroup

class Node(
    val position: Int, val x: Float, val y: Float, var player: Player) {
    private var stoneView: View? = null
    private var hintView: View? = null

    fun addStoneView(view: View, boardView: ViewGroup, stoneSize: Float) {
        stoneView = view
        // Offsets by half the stone size to center the view on the point. Example: x 100 with size
        // 40 gives left 60.
        view.x = x - stoneSize / 2
        view.y = y - stoneSize / 2
        val layoutParams: ViewGroup.LayoutParams = view.getLayoutParams()
        layoutParams.width = stoneSize.toInt()
        // Width and height are set equal, so the stone is always square.
        layoutParams.height = layoutParams.width
        view.setLayoutParams(layoutParams)
        boardView.addView(stoneView)
    }

    fun removeHintView(boardView: ViewGroup) {
        if (hintView != null) {
            boardView.removeView(hintView)
            hintView = null
        }
    }

    fun removeStoneView(boardView: ViewGroup) {
        if (stoneView != null) {
            boardView.removeView(stoneView)
            stoneView = null
        }
    }

    fun stoneView(): View? {
        return stoneView
    }
}
