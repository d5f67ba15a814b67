// Stand-in for the SelriVio game-services SDK (not served here): the Intents naming the SDK's own screens.
package com.selrivio.sdk.client;

import android.content.Intent;

public final class SdkScreens {
    private SdkScreens() {
    }

    /** An Intent with action "com.selrivio.sdk." + screen, e.g. "com.selrivio.sdk.SIGN_IN". */
    public static Intent intent(String screen) {
        return new Intent("com.selrivio.sdk." + screen);
    }
}
