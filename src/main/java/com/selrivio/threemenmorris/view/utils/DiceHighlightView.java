/*
 * Draws one circle whose centre and radius are fixed in the constructor, in the view's own
 * coordinates. The paint is configured once in the constructor, and onDraw only reuses it. Type 4
 * gives an unfilled cyan ring, and every other type gives a filled stone.
 */
package com.selrivio.threemenmorris.view.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.selrivio.threemenmorris.R;

/**
 * A marker GamePlayActivity lays over a board at a spot's board coordinates: a stone of a
 * CandyColor's marker type (1 green, 2 red), or the ring of type 4 that shows a stone sliding.
 */
public class DiceHighlightView extends View {

    public static final int MOVE_MARKER = 4;

    private final float cx;
    private final float cy;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DiceHighlightView(Context context, float cx, float cy, int markerType, float radius) {
        super(context);
        this.cx = cx;
        this.cy = cy;
        this.radius = radius;
        if (markerType == MOVE_MARKER) {
            paint.setStyle(Paint.Style.STROKE);
            // The stroke is a fifth of the radius and centred on the outline, so radius 30 gives a
            // 6 px ring.
            paint.setStrokeWidth(radius / 5);
            paint.setColor(context.getResources().getColor(R.color.cyan));
        } else {
            paint.setColor(context.getResources().getColor(markerType == CandyColor.CANDY_GREEN.markerType() ? R.color.candy_green : R.color.candy_red));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(cx, cy, radius, paint);
    }
}
