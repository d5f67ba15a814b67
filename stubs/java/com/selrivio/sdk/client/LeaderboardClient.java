// Stand-in for the SelriVio game-services SDK (no leaderboard server here): keeps the scores the app submits and
// answers the player's standing from them (score = sum of the submitted points).
package com.selrivio.sdk.client;

import android.content.Intent;

import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.SDKGameResult;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardClient {
    /** One submitted score. */
    public static class Submission {
        public final int points;
        public final SDKGameResult result;

        Submission(int points, SDKGameResult result) {
            this.points = points;
            this.result = result;
        }
    }

    private final List<Submission> submissions = new ArrayList<>();

    public synchronized void submitScore(int points, SDKGameResult result) {
        submissions.add(new Submission(points, result));
    }

    public synchronized LeaderBoardData leaderBoardData(boolean fromCache) {
        long score = 0;
        for (Submission s : submissions) score += s.points;
        return new LeaderBoardData(score);
    }

    public synchronized List<Submission> getSubmissions() {
        return new ArrayList<>(submissions);
    }

    /** There is no leaderboard server to sync with. */
    public void checkForLeaderboardUpSyncDownSync() {
    }

    public Intent getLeaderBoardIntent() {
        return SdkScreens.intent("LEADERBOARD");
    }
}
