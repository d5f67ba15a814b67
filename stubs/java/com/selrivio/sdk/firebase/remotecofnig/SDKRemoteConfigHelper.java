// Stand-in for the SelriVio game-services SDK (not served here): the SDK's own remote-config keys and defaults,
// read through Firebase Remote Config (the stand-in, which answers from the defaults).
package com.selrivio.sdk.firebase.remotecofnig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

public final class SDKRemoteConfigHelper {
    private static final String OPPONENT_MOVE_WAITING_TIME = "opponent_move_waiting_time";
    private static final long DEFAULT_MOVE_WAITING_TIME_MS = 60_000L;

    private SDKRemoteConfigHelper() {
    }

    /** A copy of the app's defaults with the SDK's defaults added (the SDK's win on a shared key). */
    public static Map<String, Object> appendRemoteConfigValues(Map<String, Object> defaults) {
        Map<String, Object> all = new HashMap<>(defaults);
        all.put(OPPONENT_MOVE_WAITING_TIME, DEFAULT_MOVE_WAITING_TIME_MS);
        return all;
    }

    /** Time allowed for one move, in ms; a missing or non-positive value gives the default. */
    public static long opponentMoveWaitingTime() {
        long v = FirebaseRemoteConfig.getInstance().getValue(OPPONENT_MOVE_WAITING_TIME).asLong();
        return v > 0 ? v : DEFAULT_MOVE_WAITING_TIME_MS;
    }
}
