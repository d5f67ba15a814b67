// Stand-in for the SelriVio game-services SDK (not served here): one finished online match, as the app records it.
package com.selrivio.sdk.entity;

public class OnlineMatchResult {
    private final String opponentPlayerId;
    private final String opponentImg;
    private final int playerScore;
    private final int opponentScore;
    private final SDKGameResult gameResult;
    private final SDKGameResultMethod gameResultMethod;
    private final int pointsWon;
    private final long opponentTotalScore;
    private final int gameVariant;
    private final long matchTime;

    OnlineMatchResult(Builder b) {
        opponentPlayerId = b.opponentPlayerId;
        opponentImg = b.opponentImg;
        playerScore = b.playerScore;
        opponentScore = b.opponentScore;
        gameResult = b.gameResult;
        gameResultMethod = b.gameResultMethod;
        pointsWon = b.pointsWon;
        opponentTotalScore = b.opponentTotalScore;
        gameVariant = b.gameVariant;
        matchTime = b.matchTime;
    }

    public String getOpponentPlayerId() { return opponentPlayerId; }
    public String getOpponentImg() { return opponentImg; }
    public int getPlayerScore() { return playerScore; }
    public int getOpponentScore() { return opponentScore; }
    public SDKGameResult getGameResult() { return gameResult; }
    public SDKGameResultMethod getGameResultMethod() { return gameResultMethod; }
    public int getPointsWon() { return pointsWon; }
    public long getOpponentTotalScore() { return opponentTotalScore; }
    public int getGameVariant() { return gameVariant; }
    public long getMatchTime() { return matchTime; }

    public static class Builder {
        private String opponentPlayerId;
        private String opponentImg;
        private int playerScore;
        private int opponentScore;
        private SDKGameResult gameResult;
        private SDKGameResultMethod gameResultMethod;
        private int pointsWon;
        private long opponentTotalScore;
        private int gameVariant;
        private long matchTime;

        public Builder opponentPlayerId(String v) { opponentPlayerId = v; return this; }
        public Builder opponentImg(String v) { opponentImg = v; return this; }
        public Builder playerScore(int v) { playerScore = v; return this; }
        public Builder opponentScore(int v) { opponentScore = v; return this; }
        public Builder gameResult(SDKGameResult v) { gameResult = v; return this; }
        public Builder gameResultMethod(SDKGameResultMethod v) { gameResultMethod = v; return this; }
        public Builder pointsWon(int v) { pointsWon = v; return this; }
        public Builder opponentTotalScore(long v) { opponentTotalScore = v; return this; }
        public Builder gameVariant(int v) { gameVariant = v; return this; }
        public Builder matchTime(long v) { matchTime = v; return this; }

        public OnlineMatchResult build() {
            return new OnlineMatchResult(this);
        }
    }
}
