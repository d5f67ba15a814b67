// Stand-in for the SelriVio game-services SDK (no leaderboard server here): the player's leaderboard standing.
package com.selrivio.sdk.entity;

public class LeaderBoardData {
    private final long score;
    private final int gamesPlayed;

    public LeaderBoardData(long score, int gamesPlayed) {
        this.score = score;
        this.gamesPlayed = gamesPlayed;
    }

    public long getScore() {
        return score;
    }

    public int getGamesPlayed() {
        return gamesPlayed;
    }
}
