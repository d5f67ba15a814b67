// Stand-in for the SelriVio game-services SDK (not served here): the SDK's match-results screen.
package com.selrivio.sdk.client;

import android.content.Intent;

public class OnlineMatchResultClient {
    public Intent getMatchResultsIntent() {
        return SdkScreens.intent("MATCH_RESULTS");
    }
}
