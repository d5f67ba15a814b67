/*
 * Supplies two shared executors. mainExecutor posts each Runnable to a Handler on the main Looper,
 * and threadPool is a cached pool that starts threads on demand and reuses idle ones.
 */
package app.session

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Main + cached-thread executors. */
object AsyncExecutors {

    /** Executor that posts work back to the main thread. */
    val mainExecutor: Executor = MainThreadExecutor()

    @JvmField
    val threadPool: ExecutorService = Executors.newCachedThreadPool()

    private class MainThreadExecutor : Executor {
        private val handler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            handler.post(command)
        }
    }
}
