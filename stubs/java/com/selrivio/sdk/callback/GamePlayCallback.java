// Stand-in for the SelriVio game-services SDK (no game server here): events of an online game. The stand-in never
// calls them itself (only onMoveSent); a test plays the remote side by calling them (GamePlayManager.getCallback()).
package com.selrivio.sdk.callback;

import com.selrivio.sdk.entity.EmojiChat;
import com.selrivio.sdk.entity.SDKGameResultMethod;

public interface GamePlayCallback {
    void opponentLeft();

    void quitGame();

    void opponentReady();

    void onNetworkLost();

    void onError();

    void onMoveReceived(String data);

    void onTick(long milliSecondsRemaining);

    void onEmojiReceived(EmojiChat chat);

    void onEmojiSent(EmojiChat chat);

    void onMoveSent();

    void onDrawRequestReceived(SDKGameResultMethod drawMethod);

    void onDrawRequestDeclined();

    void onChatMessageReceived(String chatMessage);
}
