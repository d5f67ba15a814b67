// Stand-in for the SelriVio game-services SDK (not served here): the game this app is to the SDK.
package com.selrivio.sdk.entity;

public enum Client {
    THREE_MEN_MORRIS(1, 1);

    private final int defaultGameVariant;
    private final int minSupportedSDKVersionRematch;

    Client(int defaultGameVariant, int minSupportedSDKVersionRematch) {
        this.defaultGameVariant = defaultGameVariant;
        this.minSupportedSDKVersionRematch = minSupportedSDKVersionRematch;
    }

    public int defaultGameVariant() {
        return defaultGameVariant;
    }

    /** The lowest SDK version (PlayerInfo.getSdkVersion) an opponent needs for a rematch. */
    public int minSupportedSDKVersionRematch() {
        return minSupportedSDKVersionRematch;
    }
}
