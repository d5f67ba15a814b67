// Stand-in for the SelriVio game-services SDK (no sign-in service here): the signed-in player, always a guest.
package com.selrivio.sdk.entity;

public class User {
    private final String uid;
    private final String playerName;
    private final String playerImg;
    private final String emailId;
    private final int playerType;

    public User(String uid, String playerName, String playerImg, String emailId, int playerType) {
        this.uid = uid;
        this.playerName = playerName;
        this.playerImg = playerImg;
        this.emailId = emailId;
        this.playerType = playerType;
    }

    public String getUid() {
        return uid;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerImg() {
        return playerImg;
    }

    public String getEmailId() {
        return emailId;
    }

    public int getPlayerType() {
        return playerType;
    }

    /** Older SDK name of getPlayerName (HomeActivity.java). */
    public String getUserName() {
        return playerName;
    }

    /** Older SDK name of getPlayerImg (HomeActivity.java). */
    public String getUserImageUrl() {
        return playerImg;
    }
}
