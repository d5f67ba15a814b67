// Stand-in for the SelriVio game-services SDK (no game server here): one side of an online game.
package com.selrivio.sdk.entity;

public class PlayerInfo {
    private final String playerName;
    private final long score;
    private final String imgUri;
    private final int sdkVersion;

    public PlayerInfo(String playerName, long score, String imgUri, int sdkVersion) {
        this.playerName = playerName;
        this.score = score;
        this.imgUri = imgUri;
        this.sdkVersion = sdkVersion;
    }

    public String getPlayerName() {
        return playerName;
    }

    /** Total leaderboard score of this player. */
    public long getScore() {
        return score;
    }

    public String getImgUri() {
        return imgUri;
    }

    public int getSdkVersion() {
        return sdkVersion;
    }
}
