/*
 * Draws a row of equally spaced dots and lights one at a time, bouncing the lit dot from end to
 * end as a busy indicator. A self-reposting Runnable on the view's Handler advances currentDot
 * every 300 ms and invalidates, and onDraw paints the lit dot with fillPaint and the rest with
 * emptyPaint. restartAnimation clears any queued tick before posting a new one, so construction
 * and each attach leave a single loop running, and detaching removes it.
 */
package com.selrivio.threemenmorris.view.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.selrivio.threemenmorris.R;

public class DotsProgressBar extends View {


    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width, height;
    private float radius;
    private Handler handler = new Handler();
    private int currentDot = 0;
    /**
     * Gap between dot edges in pixels, used as it stands in onDraw.
     */
    private int dotSpacing = 4;
    private int dotCount = 3;
    /**
     * Direction of travel, 1 or -1, flipped at each end by the animation task.
     */
    private int step = 1;

    private Runnable animationTask = new Runnable() {
        @Override
        public void run() {
            // With 3 dots the lit dot runs 0, 1, 2, 1, 0, 1, 2: stepping past either end lands on
            // that end's neighbour and reverses, and with one dot it stays at 0.
            currentDot = currentDot + step;
            if(currentDot<0)
            {
                currentDot = 1;
                step = 1;
            }
            else if(currentDot>dotCount-1)
            {
                if(dotCount-2>=0) {
                    currentDot = dotCount - 2;
                    step = -1;
                }
                else{
                    currentDot = 0;
                    step = 1;
                }
            }
            invalidate();
            // The task reposts itself every 300 ms, so the loop keeps going until its callbacks
            // are removed when the view leaves its window.
            handler.postDelayed(animationTask, 300);
        }
    };

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        radius = context.getResources().getDimension(R.dimen.circle_indicator_radius);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(context.getResources().getColor(R.color.button_color));

        emptyPaint.setStyle(Paint.Style.FILL);
        emptyPaint.setColor(0x33000000);

        restartAnimation();
    }

    public void restartAnimation()
    {
        // Set to -1 so the next tick lands on 0; step is not reset, so if it is -1 that tick gives
        // -2 and dot 1 lights first.
        currentDot = -1;
        // Removing first stops repeated calls from each starting a loop of their own, which would
        // speed the animation up.
        handler.removeCallbacks(animationTask);
        handler.post(animationTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(animationTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Row width is the diameters plus the gaps, and the first centre one radius in. For width
        // 100, radius 5, 3 dots and spacing 4: (100 - 30 - 8) / 2 + 5 = 36.
        float startX = (width - dotCount * 2 * radius - (dotCount - 1) * dotSpacing) / 2 + radius;
        // Integer division, so a height of 11 puts the centres at 5.
        float startY = height/2;
        for (int i = 0; i < dotCount; i++) {
            if (i == currentDot) {
                canvas.drawCircle(startX, startY, radius, fillPaint);
            } else {
                canvas.drawCircle(startX, startY, radius, emptyPaint);
            }
            startX += 2 * radius + dotSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        // Height ignores the measure spec. The diameter is rounded up, so radius 5.5 gives 11
        // plus the vertical padding.
        height = (int) Math.ceil(radius * 2) + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(width, height);
    }

    public void setDotsCount(int count) {
        // No redraw or relayout is requested; the next tick's invalidate picks up the new count,
        // and that tick brings an out-of-range currentDot back into range.
        dotCount = count;
    }
}
