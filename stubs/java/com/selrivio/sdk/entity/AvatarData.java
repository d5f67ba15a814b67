// Stand-in for the SelriVio game-services SDK (not served here): an avatar the app offers to the SDK's profile screen.
package com.selrivio.sdk.entity;

public class AvatarData {
    private final String avatarId;
    private final String oldIconImg;
    private final boolean purchased;

    public AvatarData(String avatarId, String oldIconImg, boolean purchased) {
        this.avatarId = avatarId;
        this.oldIconImg = oldIconImg;
        this.purchased = purchased;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public String getOldIconImg() {
        return oldIconImg;
    }

    public boolean isPurchased() {
        return purchased;
    }
}
