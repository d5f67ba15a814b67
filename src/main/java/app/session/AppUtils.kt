/*
 * Gathers stateless helpers for bitmap rotation, view scale and fade animations, wiping stored
 * preferences and app data, screen size reads, carrier and installed-app checks, and opening a
 * store page. Nothing is kept between calls. Each method works on its arguments, the given Context
 * or the application instance, and clearAppData relies on the private deleteRecursively to empty
 * directories before deleting them. Exceptions in the preference and store-link helpers are caught
 * and passed to Logger.logException.
 */
package app.session

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import com.selrivio.threemenmorris.SelriVioApplication
import java.io.File

/** Small helper utilities. */
object AppUtils {

    /**
     * createBitmap fits the output to the rotated bounds, so a 90 degree rotation turns a 200x100
     * bitmap into 100x200. Filtering smooths the resampled pixels.
     */
    @JvmStatic
    fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
        angle.let {
            val matrix = Matrix().apply { postRotate(it) }
            return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        }
    }

    /**
     * Scales are whole numbers, so only steps such as 0 to 1 (grow from nothing) or 1 to 0 are
     * possible. Time is in milliseconds, and the set's duration applies to both axes.
     */
    @JvmStatic
    fun animateScale(
            view: View,
            toScaleYStart: Int,
            toScaleYEnd: Int,
            toScaleXStart: Int,
            toScaleXEnd: Int,
            time: Int,
            listener: Animator.AnimatorListener?
    ) {
        // The view is made visible first so a hidden view can grow into sight. Nothing hides it
        // after a shrink; that is left to the listener.
        view.visibility = View.VISIBLE
        val animatorSet = AnimatorSet()
        val animatorY =
                ObjectAnimator.ofFloat(
                        view,
                        "scaleY",
                        toScaleYStart.toFloat(),
                        toScaleYEnd.toFloat()
                )
        val animatorX =
                ObjectAnimator.ofFloat(
                        view,
                        "scaleX",
                        toScaleXStart.toFloat(),
                        toScaleXEnd.toFloat()
                )
        animatorSet.playTogether(animatorX, animatorY)
        animatorSet.duration = time.toLong()
        if (listener != null) {
            animatorSet.addListener(listener)
        }
        animatorSet.start()
    }

    /**
     * Only alpha changes, from 1 to 0. The view keeps its visibility and layout space, so hiding
     * it is left to the listener.
     */
    @JvmStatic
    fun fadeOut(view: View?, time: Int, listener: Animator.AnimatorListener?) {
        val fadeOutAnim =
                ObjectAnimator.ofFloat(view, "alpha", 1.0f, 0.0f).apply { duration = time.toLong() }
        if (listener != null) {
            fadeOutAnim.addListener(listener)
        }
        fadeOutAnim.start()
    }

    /**
     * commit writes synchronously. The three files share one try, so an exception on one file
     * leaves the later ones uncleared, and the exception is only logged.
     */
    fun clearPreferences(context: Context) {
        try {
            context
                    .getSharedPreferences("user_data", Context.MODE_PRIVATE)
                    .edit()
                    .clear()
                    .commit()
            context
                    .getSharedPreferences("gcm_data", Context.MODE_PRIVATE)
                    .edit()
                    .clear()
                    .commit()
            context
                    .getSharedPreferences("readzon_settings", Context.MODE_PRIVATE)
                    .edit()
                    .clear()
                    .commit()
        } catch (e: Exception) {
            Logger.logException(AppUtils::class.java.simpleName, e)
        }
    }

    /** Deletes every entry of the app data dir (the cache dir's parent) except "lib". */
    fun clearAppData(context: Context) {
        val cacheDir = context.cacheDir
        // The cache directory's parent is the app's data directory, so the cache directory itself
        // and every other sibling except lib are deleted.
        val applicationDir = File(cacheDir.parent)
        if (applicationDir.exists()) {
            val fileNames = applicationDir.list()
            for (fileName in fileNames) {
                if (fileName != "lib") {
                    deleteRecursively(File(applicationDir, fileName))
                }
            }
        }
    }

    /** @return Device actual Screen Height */
    fun getScreenHeight(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        return display.height
    }

    /** @return Device actual Screen width */
    fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = wm.defaultDisplay
        return display.width
    }

    fun isInvalidOperator(): Boolean {
        val telephonyManager =
                SelriVioApplication.instance.getSystemService(Context.TELEPHONY_SERVICE) as
                        TelephonyManager
        // Only the first three characters of the operator code are compared with the two listed
        // values. An empty code gives false.
        val carrierId = telephonyManager.networkOperator
        return if (!TextUtils.isEmpty(carrierId)) {
            if (carrierId.substring(0, 3) == "404" || carrierId.substring(0, 3) == "405") {
                true
            } else {
                false
            }
        } else {
            false
        }
    }

    fun isAppInstalled(context: Context, packageName: String): Boolean {
        val pm = context.packageManager
        // Only packages with a launchable activity yield a launch intent, so an installed app
        // without one reports false.
        val launchIntent = pm.getLaunchIntentForPackage(packageName)
        return launchIntent != null
    }

    fun openPlayStoreLink(context: Context, appNameId: String?) {
        try {
            var intent =
                    Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(
                                    "https://play.google.com/store/apps/"
                                            + "details?id="
                                            + appNameId
                                            + "&referrer=utm_source%3men%26utm_medium%3Dpopup%26utm_campaign%3Dmoregames"
                            )
                    )
            // The intent is limited to the com.android.vending package. If starting it throws, the
            // catch retries the same URL with no package so any app that handles it can open it. A
            // second failure is also only logged.
            intent.`package` = "com.android.vending"
            context.startActivity(intent)
        } catch (e: Exception) {
            try {
                Logger.logException(AppUtils::class.java.simpleName, e)
                context.startActivity(
                        Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                        "https://play.google.com/store/apps/"
                                                + "details?id="
                                                + appNameId
                                                + "&referrer=utm_source%3men%26utm_medium%3Dpopup%26utm_campaign%3Dmoregames"
                                )
                        )
                )
            } catch (ex: Exception) {
                Logger.logException(AppUtils::class.java.simpleName, ex)
            }
        }
    }

    /** Deletes the file, or the directory together with all of its contents. */
    private fun deleteRecursively(file: File?) {
        // Children are deleted first because File.delete removes a directory only when it is
        // empty. A plain file skips the loop and is deleted directly.
        if (file != null && file.isDirectory) {
            for (f in file.list()) {
                deleteRecursively(File(file, f))
            }
        }
        file?.delete()
    }
}
