// Stand-in for the SelriVio game-services SDK (not served here): one finished online match as the app records it; it
// keeps only the result and how the match ended, which a test reads back.
package com.selrivio.sdk.entity;

public class OnlineMatchResult {
    private final SDKGameResult gameResult;
    private final SDKGameResultMethod gameResultMethod;

    OnlineMatchResult(Builder b) {
        gameResult = b.gameResult;
        gameResultMethod = b.gameResultMethod;
    }

    public SDKGameResult getGameResult() { return gameResult; }
    public SDKGameResultMethod getGameResultMethod() { return gameResultMethod; }

    public static class Builder {
        private SDKGameResult gameResult;
        private SDKGameResultMethod gameResultMethod;

        public Builder opponentPlayerId(String v) { return this; }
        public Builder opponentImg(String v) { return this; }
        public Builder playerScore(int v) { return this; }
        public Builder opponentScore(int v) { return this; }
        public Builder gameResult(SDKGameResult v) { gameResult = v; return this; }
        public Builder gameResultMethod(SDKGameResultMethod v) { gameResultMethod = v; return this; }
        public Builder pointsWon(int v) { return this; }
        public Builder opponentTotalScore(long v) { return this; }
        public Builder gameVariant(int v) { return this; }
        public Builder matchTime(long v) { return this; }

        public OnlineMatchResult build() {
            return new OnlineMatchResult(this);
        }
    }
}
