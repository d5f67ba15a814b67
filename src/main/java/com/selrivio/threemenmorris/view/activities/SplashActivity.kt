/*
 * Shows a progress bar for about three seconds while an app-open ad loads on a background thread,
 * then moves on to a deep-link destination or to the dashboard. The pending destination lives in
 * taskStackBuilder. handleDeeplink fills it, and launchPendingNavigation starts it, clears it and
 * finishes the activity, so one built stack launches at most once. Navigation happens early
 * whenever an ad is already available, checked after deep-link parsing and again after the load.
 * Otherwise the countdown's onFinish leads on. The timer is cancelled in onPause and rebuilt in
 * onResume from the time that is left.
 */
package com.selrivio.threemenmorris.view.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ProgressBar
import androidx.core.app.TaskStackBuilder
import appopen.AppOpenAdManager
import com.selrivio.sdk.utils.CustomThreadPoolExecutor
import com.selrivio.threemenmorris.model.Deeplink
import app.binding.ProgressLayoutBinding
import com.selrivio.threemenmorris.R
import app.session.AppUtils

class SplashActivity : BaseActivity() {

    private lateinit var binding: ProgressLayoutBinding
    /**
     * Timing is in milliseconds: 3000 total, with a tick every 50.
     */
    private val durationMillis = 3000
    private val tickMillis = 50
    private var elapsedMillis = 0
    private var timerStarted = false
    private lateinit var progressBar: ProgressBar
    private var taskStackBuilder: TaskStackBuilder? = null
    private var countDownTimer: CountDownTimer? = null

    override val adView: View get() = binding.loading.appopenAdLoaderView

    companion object {

        /**
         * Runs on a pool thread. The navigation check is posted back to the main thread, so
         * activities start from the UI thread.
         */
        private fun loadInBackground(activity: SplashActivity) {
            AppOpenAdManager.loadAd(activity)
            CustomThreadPoolExecutor.mainThreadExecutor.execute { finishIfReady(activity) }
        }

        /**
         * Navigates only if the ad is available now; otherwise the countdown timer leads on to the
         * pending deep link or the dashboard.
         */
        private fun finishIfReady(activity: SplashActivity) {
            if (activity.isAdReady()) {
                activity.launchPendingNavigation()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ProgressLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (AppUtils.isInvalidOperator()) {
            findViewById<View>(R.id.tv_google_advertisement).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.tv_google_advertisement).visibility = View.GONE
        }

        // Parses any deep link in the launch intent before loading starts, so taskStackBuilder may
        // already be set when the ad check runs.
        onNewIntent(intent)
        startBackgroundLoading()
        progressBar = findViewById<ProgressBar>(R.id.progress_bar)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        val data: Uri? = intent.data
        if (data == null) return
        handleDeeplink(data)
    }

    private fun startBackgroundLoading() {
        // No background load is started if an app-open ad is already available.
        if (isAdReady()) return
        CustomThreadPoolExecutor.threadPoolExecutor.execute {
            loadInBackground(this)
        }
    }

    @Synchronized
    private fun isAdReady() = AppOpenAdManager.isAdAvailable(this)

    /**
     * Tries path segments in order and keeps the first builder Deeplink returns; for example, with
     * /a/b, segment b is tried only if a yields null. With no match, or no segments, it falls back
     * to a dashboard stack flagged CLEAR_TOP and NEW_TASK.
     */
    private fun handleDeeplink(uri: Uri) {
        val segments = uri.pathSegments
        val options = Deeplink.parseOptions(uri)

        if (segments != null && segments.size > 0) {
            for (segment in segments) {
                taskStackBuilder =
                    Deeplink.parseDeeplink(this, segment, options, -1)
                if (taskStackBuilder != null) break
            }
        }

        if (taskStackBuilder == null) {
            taskStackBuilder = TaskStackBuilder.create(this)
            val mainIntent = Intent(this, DashboardActivity::class.java)
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            taskStackBuilder?.addNextIntent(mainIntent)
        }

        if (isAdReady()) {
            launchPendingNavigation()
        }
    }

    /**
     * Clearing the builder makes a second call, from finishIfReady or the timer, a no-op.
     */
    private fun launchPendingNavigation() {
        taskStackBuilder?.let {
            it.startActivities()
            taskStackBuilder = null
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the countdown while paused; elapsedMillis keeps the progress already made.
        countDownTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        if (!timerStarted) {
            // Runs for the remaining time, so pausing at 1200 ms elapsed gives a new 1800 ms timer
            // on resume.
            countDownTimer = object : CountDownTimer(
                (durationMillis - elapsedMillis).toLong(),
                tickMillis.toLong()
            ) {
                override fun onFinish() {
                    progressBar.progress = 100
                    elapsedMillis = durationMillis
                    // A pending deep link leads on even when no app-open ad became available.
                    if (taskStackBuilder != null) return launchPendingNavigation()
                    // Without a deep link this is a plain dashboard start, without the flags used
                    // in the deep-link fallback.
                    val mainIntent = Intent(this@SplashActivity, DashboardActivity::class.java)
                    startActivity(mainIntent)
                    finish()
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Progress is elapsed time divided by 20, so 1000 ms elapsed shows 50.
                    elapsedMillis = (durationMillis - millisUntilFinished).toInt()
                    progressBar.progress = elapsedMillis / 20
                }
            }.start()
        }
    }
}
