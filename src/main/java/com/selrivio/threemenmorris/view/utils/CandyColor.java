/*
 * Each colour carries the integer marker type that DiceHighlightView draws by. There, any marker
 * type other than 1 or 4 is painted red.
 */
package com.selrivio.threemenmorris.view.utils;

/** The two stone colours of GamePlayActivity; the side that starts a round plays green. */
public enum CandyColor {
    CANDY_GREEN(1),
    CANDY_RED(2);

    private final int markerType;

    CandyColor(int markerType) {
        this.markerType = markerType;
    }

    /** The DiceHighlightView marker that shows a stone of this colour. */
    public int markerType() {
        return markerType;
    }
}
