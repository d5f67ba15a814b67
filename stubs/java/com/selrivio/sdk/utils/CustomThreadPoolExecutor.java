// Stand-in for the SelriVio game-services SDK (not served here): the SDK's shared executors.
package com.selrivio.sdk.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class CustomThreadPoolExecutor {
    /** Runs each task on the main thread. */
    public static final Executor mainThreadExecutor = command -> new Handler(Looper.getMainLooper()).post(command);

    /** Runs each task on a pool thread. */
    public static final ExecutorService threadPoolExecutor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "sdk-pool");
        t.setDaemon(true);
        return t;
    });

    private CustomThreadPoolExecutor() {
    }
}
