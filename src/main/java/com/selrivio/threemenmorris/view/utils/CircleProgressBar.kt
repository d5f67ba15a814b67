/*
 * Draws a filled pie wedge that starts at 12 o'clock and grows counterclockwise in proportion to
 * progress out of maxProgress. onMeasure works out a square, centred bounding box; setProgress
 * converts progress into a sweep angle and a colour band and asks for a redraw; onDraw paints the
 * wedge. The colour is low below 10 percent, medium below 40 percent and high from 40 percent up.
 */
package com.selrivio.threemenmorris.view.utils

import kotlin.ranges.coerceAtMost
import com.selrivio.threemenmorris.R
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class CircleProgressBar(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var progress: Int = 0
    private lateinit var mRectF: RectF
    private lateinit var mPaintProgress: Paint
    private var centerX = 0f
    private var centerY = 0f
    /**
     * Sweep in degrees, worked out with integer maths from the progress percentage.
     */
    private var sweepAngle = 0

    private val arcPath = Path()

    /**
     * Divisor in setProgress; changing it does not redraw until setProgress is called again.
     */
    var maxProgress = 100

    init {
        initPaint()
    }



    private fun initPaint() {
        mPaintProgress = Paint()
        mPaintProgress.isAntiAlias = true
        mPaintProgress.style = Paint.Style.FILL
        mPaintProgress.color = context.resources.getColor(R.color.progress_high)
    }




    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // The side comes from the smaller dimension, using integer division. For example, 200x150
        // gives radius 75, centre (100, 75) and bounds 25..175 by 0..150.
        val radius = width.coerceAtMost(height) / 2
        arcPath.reset()

        centerX = (width / 2.0f)
        centerY = (height / 2.0f)

        mRectF = RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A start of -90 is 12 o'clock, and the negative sweep goes counterclockwise.
        // useCenter=true closes the arc into a filled wedge.
        canvas.drawArc(mRectF, -90f, -sweepAngle.toFloat(), true, mPaintProgress)
    }


    fun setProgress(progress: Int) {
        this.progress = progress
        // The percentage is truncated. For example, progress 3 with max 40 gives 300/40 = 7, so
        // the low colour is used and the sweep is 7*360/100 = 25 degrees.
        val progressPercent = (progress * 100) / maxProgress
        if (progressPercent < 10) {
            mPaintProgress.color = context.resources.getColor(R.color.progress_low)
        } else if (progressPercent < 40) {
            mPaintProgress.color = context.resources.getColor(R.color.progress_medium)
        } else {
            mPaintProgress.color = context.resources.getColor(R.color.progress_high)
        }
        sweepAngle = progressPercent * 360 / 100
        invalidate()
    }


}
