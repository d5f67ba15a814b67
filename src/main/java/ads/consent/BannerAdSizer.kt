/*
 * Works out banner ad sizes and sorts out which ad load errors count. Adaptive banners use an
 * anchored adaptive size. Its width is the container width, or the screen width before layout,
 * converted to density-independent pixels. Fixed banners use the standard banner size, with their
 * height read from a dimension resource. The error check returns true for network failures, and
 * for internal errors only while the device is offline.
 */
package ads.consent

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.ViewGroup
import app.session.ImageCache
import com.selrivio.sdk.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize

object BannerAdSizer {

    /**
     * The adaptive height comes from the same size that getAdSize returns, converted to pixels.
     * The fixed height comes from resources, not from AdSize.BANNER.
     */
    fun getBannerHeight(
        activity: Activity,
        containerView: ViewGroup,
        isAdaptive: Boolean
    ): Int {
        return if (isAdaptive) {
            getAdSize(activity, containerView, isAdaptive).getHeightInPixels(activity)
        } else {
            activity.resources.getDimensionPixelSize(R.dimen.banner_ad_height)
        }
    }

    fun getAdSize(
        activity: Activity,
        containerView: ViewGroup,
        isAdaptive: Boolean
    ): AdSize {
        return if (isAdaptive) {
            var deviceWidth: Int
            val windowManager = activity.windowManager
            val defaultDisplay = windowManager.defaultDisplay
            val outMetrics = DisplayMetrics()
            defaultDisplay.getMetrics(outMetrics)

            val widthPixels = outMetrics.widthPixels.toFloat()
            val density = outMetrics.density
            val adWidthPixels = containerView.width.toFloat()

            // If the ad hasn't been laid out, default to the full screen width.
            if (adWidthPixels == 0.toFloat()) {
                deviceWidth = widthPixels.toInt()
            } else {
                deviceWidth = adWidthPixels.toInt()
            }

            // Example: an unmeasured container of width 0, on a 1080-pixel-wide screen at density
            // 2.75, requests an adaptive banner 392 dp wide, since 1080 / 2.75 = 392.7 and toInt
            // drops the fraction.
            AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                activity,
                (deviceWidth / density).toInt()
            )
        } else {
            AdSize.BANNER
        }
    }

    /**
     * Only the two error codes checked below can return true. Any other code, including a no-fill
     * error, gives false.
     */
    fun isFillOrNetworkError(context: Context, adError: AdError): Boolean {
        // Network errors always count
        if (adError.code == AdRequest.ERROR_CODE_NETWORK_ERROR) {
            return true
        }

        // Internal errors count only while the device is offline
        if (adError.code == AdRequest.ERROR_CODE_INTERNAL_ERROR) {
            // Check if the device has an active internet connection
            if (!ImageCache.isNetworkConnected(context)) {
                return true
            }
        }
        return false
    }

}
