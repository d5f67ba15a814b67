/*
 * Static helpers over maps that key positions 0..8 to ThreeDicesRunData spots. A geometry map
 * carries screen coordinates, and each side's map marks its stones through isSelected.
 * createMoveInfo builds a map and layoutStones gives it coordinates. findTouchedPosition and
 * findTargetPosition turn a touch into a spot, and formsMill and isBlocked then judge the board.
 * Move and line tables come from GameType, so the same code serves both boards.
 */
package com.selrivio.threemenmorris.engine;

import com.selrivio.threemenmorris.model.GameType;
import com.selrivio.threemenmorris.model.ThreeDicesRunData;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The board rules of GamePlayActivity over its per-player spot maps: positions 0..8 row by row,
 * and a spot of a player's map holds that player's stone while it is selected.
 */
public final class MoveRules {

    private static final SecureRandom RANDOM = new SecureRandom();

    private MoveRules() {
    }

    /** A spot for the computer's opening stone. */
    public static int randomPosition() {
        return RANDOM.nextInt(9);
    }

    /** Nine empty spots; both board types have the same spots and differ only in their lines. */
    public static Map<Integer, ThreeDicesRunData> createMoveInfo(GameType gameType) {
        Map<Integer, ThreeDicesRunData> moveInfo = new HashMap<>();
        for (int position = 0; position < 9; position++) {
            moveInfo.put(position, new ThreeDicesRunData(position));
        }
        return moveInfo;
    }

    /**
     * Places the spots on a square 3x3 grid of a board screenWidth wide and screenWidth + 10 high,
     * one stone size in from the edges, so the edge stones stay inside the board.
     */
    public static void layoutStones(int screenWidth, Map<Integer, ThreeDicesRunData> moveInfo, float circleSize) {
        // Three columns need two gaps. For example, screenWidth 300 and circleSize 30 give step
        // (300 - 60) / 2 = 120, so x is 30, 150 and 270, and a circle of radius 30 at 270 ends at
        // 300.
        float step = (screenWidth - 2 * circleSize) / 2;
        for (int position = 0; position < 9; position++) {
            moveInfo.get(position).setxCoordinat(circleSize + (position % 3) * step);
            // Rows use the same step shifted down 5, so the 10 extra pixels of height split evenly
            // above and below. In the example, y is 35, 155 and 275, and the last circle ends 5
            // short of 310.
            moveInfo.get(position).setyCoordinat(5 + circleSize + (position / 3) * step);
        }
    }

    /** Whether a line of the board type through position holds three of the player's stones. */
    public static boolean formsMill(int position, Map<Integer, ThreeDicesRunData> playerInfo, GameType gameType) {
        // A line counts only if it contains position and all three of its spots are selected in
        // playerInfo. Passing the spot just placed therefore limits the check to lines through
        // that spot.
        for (Integer[] mill : gameType.getPossibleMillsArray()) {
            if (Arrays.asList(mill).contains(position) && playerInfo.get(mill[0]).isSelected()
                    && playerInfo.get(mill[1]).isSelected() && playerInfo.get(mill[2]).isSelected()) {
                return true;
            }
        }
        return false;
    }

    /** Whether no stone of sideToCheck has a free neighbour (also true with no stone on the board). */
    public static boolean isBlocked(Map<Integer, ThreeDicesRunData> sideToCheck, Map<Integer, ThreeDicesRunData> otherSide,
                                    GameType gameType) {
        for (int position = 0; position < 9; position++) {
            if (!sideToCheck.get(position).isSelected()) continue;
            for (int neighbour : gameType.getMoveOptions()[position]) {
                // A neighbour is free only when neither map has it selected. One free neighbour of
                // any stone ends the search with false.
                if (!sideToCheck.get(neighbour).isSelected() && !otherSide.get(neighbour).isSelected()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The spot nearest to (x, y) when it lies within touchRange, else -1. */
    public static int findTouchedPosition(float x, float y, Map<Integer, ThreeDicesRunData> moveInfo, float touchRange) {
        // Some spot is always nearest, so the range test is what rejects a touch between spots.
        // With touchRange 40, a touch 50 px from the nearest spot gives -1.
        int nearest = nearestPosition(x, y, moveInfo);
        ThreeDicesRunData spot = moveInfo.get(nearest);
        return Math.hypot(spot.xCoordinat() - x, spot.yCoordinat() - y) <= touchRange ? nearest : -1;
    }

    /** The spot nearest to (x, y) when a stone on from may slide there on this board type, else -1. */
    public static int findTargetPosition(int from, float x, float y, Map<Integer, ThreeDicesRunData> moveInfo,
                                         GameType gameType) {
        int nearest = nearestPosition(x, y, moveInfo);
        // The target is the spot nearest the touch, with no distance limit, and it must appear in
        // the from row of moveOptions. For example, from 0 on TYPE_TWO only 1 or 3 pass.
        return Arrays.asList(gameType.getMoveOptions()[from]).contains(nearest) ? nearest : -1;
    }

    private static int nearestPosition(float x, float y, Map<Integer, ThreeDicesRunData> moveInfo) {
        // Only a strictly smaller distance replaces the current best, so on a tie the lower
        // position wins.
        int nearest = 0;
        double nearestDistance = Double.MAX_VALUE;
        for (int position = 0; position < 9; position++) {
            ThreeDicesRunData spot = moveInfo.get(position);
            double distance = Math.hypot(spot.xCoordinat() - x, spot.yCoordinat() - y);
            if (distance < nearestDistance) {
                nearest = position;
                nearestDistance = distance;
            }
        }
        return nearest;
    }
}
