// Stand-in for the SelriVio game-services SDK (no leaderboard server here): the player's leaderboard standing.
package com.selrivio.sdk.entity;

public class LeaderBoardData {
    private final long score;

    public LeaderBoardData(long score) {
        this.score = score;
    }

    public long getScore() {
        return score;
    }
}
