// Stand-in for the SelriVio game-services SDK (no SDK database here): keeps the recorded online match results in memory.
package com.selrivio.sdk.dao;

import android.content.Context;

import com.selrivio.sdk.entity.OnlineMatchResult;

import java.util.ArrayList;
import java.util.List;

public final class PlayerDao {
    private static final List<OnlineMatchResult> RESULTS = new ArrayList<>();

    private PlayerDao() {
    }

    public static void insertOnlineMatchResult(Context context, OnlineMatchResult result) {
        synchronized (RESULTS) {
            RESULTS.add(result);
        }
    }

    /** Every result inserted so far, oldest first. */
    public static List<OnlineMatchResult> onlineMatchResults() {
        synchronized (RESULTS) {
            return new ArrayList<>(RESULTS);
        }
    }
}
