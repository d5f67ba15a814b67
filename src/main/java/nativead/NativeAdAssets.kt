package nativead

import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.nativead.MediaView

/** The views of a native ad popup that AdManager fills with the ad's assets. */
class NativeAdAssets(
    val media: MediaView,
    val headline: TextView,
    val callToAction: Button,
    val appIcon: ImageView,
    val stars: RatingBar,
    val advertiser: TextView
)
