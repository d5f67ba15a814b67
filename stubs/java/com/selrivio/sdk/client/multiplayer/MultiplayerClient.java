// Stand-in for the SelriVio game-services SDK (no game server here): the multiplayer SDK screens, and games started
// on a room id; what the app sends is recorded for tests, and a test plays the opponent.
package com.selrivio.sdk.client.multiplayer;

import android.content.Intent;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.callback.GamePlayCallback;
import com.selrivio.sdk.client.SdkScreens;
import com.selrivio.sdk.client.multiplayer.game.GamePlayManager;
import com.selrivio.sdk.entity.PlayerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiplayerClient {
    private final SelriVioSDK sdk;
    private final Map<String, GamePlayManager> games = new HashMap<>();
    private final List<String> rejectedInvitations = new ArrayList<>();
    private final List<Intent> resolvedRequests = new ArrayList<>();
    private PlayerInfo opponent = new PlayerInfo("Opponent", 0, null, SelriVioSDK.SDK_VERSION);
    private boolean tossWon = true;

    public MultiplayerClient(SelriVioSDK sdk) {
        this.sdk = sdk;
    }

    public Intent getInvitationInboxIntent() {
        return SdkScreens.intent("INVITATION_INBOX");
    }

    public Intent getQuickMatchRoomIntent() {
        return SdkScreens.intent("QUICK_MATCH_ROOM");
    }

    public Intent getSelectOpponentsIntent() {
        return SdkScreens.intent("SELECT_OPPONENTS");
    }

    public Intent getJoinRoomIntent(int requestCode, String roomId) {
        return SdkScreens.intent("JOIN_ROOM").putExtra("request_code", requestCode).putExtra("room_id", roomId);
    }

    /** Older SDK name of the join-room screen (OnlineDashboardActivity.java). */
    public Intent getSharedRoomIntent(String roomId) {
        return SdkScreens.intent("JOIN_ROOM").putExtra("room_id", roomId);
    }

    public synchronized void rejectInvitation(String opponentUid) {
        rejectedInvitations.add(opponentUid);
    }

    /** The opponent asking for another game: there is none here, the request is only recorded. */
    public synchronized void resolvePlayAgainRequest(Intent data) {
        resolvedRequests.add(data);
    }

    public synchronized void resolveMatchAgainRequest(Intent data) {
        resolvedRequests.add(data);
    }

    /** A game in room roomId, or null when there is no room id to join. */
    public synchronized GamePlayManager startGame(String roomId, GamePlayCallback callback) {
        if (roomId == null || roomId.isEmpty()) return null;
        PlayerInfo me = new PlayerInfo(sdk.getUser().getPlayerName(),
                sdk.leaderboardClient(null).leaderBoardData(true).getScore(),
                sdk.getUser().getPlayerImg(), SelriVioSDK.SDK_VERSION);
        GamePlayManager game = new GamePlayManager(callback, me, opponent, tossWon);
        games.put(roomId, game);
        return game;
    }

    // For tests: the games started, the opponent and toss of the next game, what was answered.

    public synchronized GamePlayManager getGame(String roomId) {
        return games.get(roomId);
    }

    public synchronized void setOpponent(PlayerInfo opponent) {
        this.opponent = opponent;
    }

    /** Whether the local player wins the toss (moves first) in the next game; true unless set. */
    public synchronized void setTossWon(boolean tossWon) {
        this.tossWon = tossWon;
    }

    public synchronized List<String> getRejectedInvitations() {
        return new ArrayList<>(rejectedInvitations);
    }

    public synchronized List<Intent> getResolvedRequests() {
        return new ArrayList<>(resolvedRequests);
    }
}
