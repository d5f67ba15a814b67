// Stand-in for the SelriVio game-services SDK (not served here): the daily login reward the app reports to the SDK.
package com.selrivio.sdk.entity;

public class LoginRewardData {
    private final int drawableId;
    private final long amount;

    public LoginRewardData(int drawableId, long amount) {
        this.drawableId = drawableId;
        this.amount = amount;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public long getAmount() {
        return amount;
    }
}
