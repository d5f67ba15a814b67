// Stand-in for the SelriVio game-services SDK (no game server here): one online game. It records what the app sends
// (moves, chat messages) and holds the GamePlayCallback, which a test calls to play the remote side.
package com.selrivio.sdk.client.multiplayer.game;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.selrivio.sdk.callback.GamePlayCallback;
import com.selrivio.sdk.entity.EmojiChat;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;

import java.util.ArrayList;
import java.util.List;

public class GamePlayManager {
    /** The quick-chat items of the picker that openChat shows. */
    public static final EmojiChat[] EMOJIS = {
            new EmojiChat(1, EmojiChat.TYPE_TEXT, null, "\uD83D\uDC4D", "Good move"),
            new EmojiChat(2, EmojiChat.TYPE_TEXT, null, "\uD83D\uDE00", "Ha ha"),
            new EmojiChat(3, EmojiChat.TYPE_TEXT, null, "\uD83D\uDE2E", "Wow"),
            new EmojiChat(4, EmojiChat.TYPE_TEXT, null, "GG", "Good game"),
    };

    private final GamePlayCallback callback;
    private final PlayerInfo myInfo;
    private final PlayerInfo opponentInfo;
    private final boolean tossWon;
    private final List<String> sentMoves = new ArrayList<>();
    private final List<String> sentChatMessages = new ArrayList<>();
    private boolean gameFinished;
    private boolean destroyed;
    private View chatView;

    public GamePlayManager(GamePlayCallback callback, PlayerInfo myInfo, PlayerInfo opponentInfo,
                           boolean tossWon) {
        this.callback = callback;
        this.myInfo = myInfo;
        this.opponentInfo = opponentInfo;
        this.tossWon = tossWon;
    }

    public PlayerInfo myInfo() {
        return myInfo;
    }

    public PlayerInfo opponentInfo() {
        return opponentInfo;
    }

    public boolean isTossWon() {
        return tossWon;
    }

    public long ownMoveWaitingTime() {
        return SDKRemoteConfigHelper.opponentMoveWaitingTime();
    }

    public long opponentMoveWaitingTime() {
        return SDKRemoteConfigHelper.opponentMoveWaitingTime();
    }

    /** Sends a move to the opponent (recorded as its JSON text) and reports it sent. */
    public void sendMove(JsonObject move) {
        synchronized (this) {
            sentMoves.add(move.toString());
        }
        callback.onMoveSent();
    }

    public synchronized void sendChatMessage(String message) {
        sentChatMessages.add(message);
    }

    public synchronized void setGameFinished(boolean finished) {
        gameFinished = finished;
    }

    /**
     * Shows the quick-chat picker in container (made visible; hidden again when closed and empty); picking an item
     * closes it and reports it to onEmojiSent.
     */
    public View openChat(ViewGroup container) {
        closeChat(container, false);
        LinearLayout picker = new LinearLayout(container.getContext());
        for (EmojiChat chat : EMOJIS) {
            TextView item = new TextView(container.getContext());
            item.setText(chat.chat());
            item.setTextSize(24);
            item.setPadding(24, 12, 24, 12);
            item.setOnClickListener(v -> {
                closeChat(container, false);
                callback.onEmojiSent(chat);
            });
            picker.addView(item);
        }
        container.addView(picker);
        container.setVisibility(View.VISIBLE);
        chatView = picker;
        return picker;
    }

    public void closeChat(ViewGroup container, boolean animate) {
        if (chatView != null) {
            container.removeView(chatView);
            chatView = null;
            if (container.getChildCount() == 0) container.setVisibility(View.INVISIBLE);
        }
    }

    public synchronized void onDestroy() {
        destroyed = true;
    }

    // For tests: the app's callback (to play the remote side) and what the app sent.

    public GamePlayCallback getCallback() {
        return callback;
    }

    public synchronized List<String> getSentMoves() {
        return new ArrayList<>(sentMoves);
    }

    public synchronized List<String> getSentChatMessages() {
        return new ArrayList<>(sentChatMessages);
    }

    public synchronized boolean isGameFinished() {
        return gameFinished;
    }

    public synchronized boolean isDestroyed() {
        return destroyed;
    }
}
