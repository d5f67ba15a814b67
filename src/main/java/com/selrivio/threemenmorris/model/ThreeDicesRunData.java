/*
 * Per-position record linking a board position to a dice view, its highlight view, a selected flag
 * and x and y coordinates, all read and written through accessor pairs.
 */
package com.selrivio.threemenmorris.model;

import android.view.View;

import com.selrivio.threemenmorris.view.utils.DiceHighlightView;

public class ThreeDicesRunData {

    private View dice;
    private DiceHighlightView redView;
    private boolean isSelected;
    private int position;
    private float xCoordinat;
    private float yCoordinat;

    /**
     * Only the position is given here; the views stay null, the flag false and both coordinates 0
     * until their setters run, and setPosition can change the position later.
     */
    public ThreeDicesRunData(int position){
        this.position = position;
    }

    public View dice() {
        return dice;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public int position() {
        return position;
    }

    public DiceHighlightView redView() {
        return redView;
    }

    public void setDice(View dice) {
        this.dice = dice;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setRedView(DiceHighlightView redView) {
        this.redView = redView;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setxCoordinat(float xCoordinat) {
        this.xCoordinat = xCoordinat;
    }

    public void setyCoordinat(float yCoordinat) {
        this.yCoordinat = yCoordinat;
    }

    public float xCoordinat() {
        return xCoordinat;
    }

    public float yCoordinat() {
        return yCoordinat;
    }
}
