/*
 * Draws a text label centred over a standard ProgressBar, on top of the bar's normal drawing. The
 * label starts as a string resource and setText replaces it. setText and setTextColor both trigger
 * a redraw.
 */
package com.selrivio.threemenmorris.view.utils

import com.selrivio.threemenmorris.R
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ProgressBar
import ui.TextStyler

class TextProgressBar(context: Context, attrs: AttributeSet?) :
        ProgressBar(context, attrs) {
    private val textPaint: Paint = Paint()
    private var text: String = resources.getString(R.string.progress_text)

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bounds = Rect()
        textPaint.textSize = context.resources.getDimension(com.selrivio.sdk.R.dimen.text_20)
        textPaint.typeface = TextStyler.getTypeface(context)
        textPaint.getTextBounds(text, 0, text.length, bounds)
        // Offsetting by the measured bounds centres the text's visible box, not its baseline. For
        // example, height 40 with bounds top -14 and bottom 0 gives centerY -7, so the baseline is
        // at y = 27.
        val x: Int = width / 2 - bounds.centerX()
        val y: Int = height / 2 - bounds.centerY()
        canvas.drawText(text, x.toFloat(), y.toFloat(), textPaint)
    }

    /**
     * Synchronized together with onDraw on the same instance, so a text change and a draw do not
     * interleave.
     */
    @Synchronized
    fun setText(text: String) {
        this.text = text
        invalidate()
    }

    fun setTextColor(color: Int) {
        textPaint.color = color
        invalidate()
    }


    init {
        textPaint.color = context.resources.getColor(R.color.progress_text)

    }
}
