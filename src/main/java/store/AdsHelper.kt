/*
 * The outer calls forward to the nested AppOpenAdManager, which reads everything from
 * SelriVioIAMSDK.instance. A missing instance counts as nothing bought, no products and no store.
 * The remove-ads popup also waits for an enabled flag set through setEnabled. A shown store
 * replaces whatever rootView held and makes it visible.
 */
package store

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMClientCallback
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.entity.IAMInventoryItem
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.entity.IAMUserProduct
import com.selrivio.sdk.entity.AvatarData

/**
 * The app's side of the in-app market: the remove-ads state, the store views shown in a screen's
 * popup container, the avatars offered to the game-services SDK, and the client callback the
 * market SDK is initialised with.
 */
object AdsHelper {

    /**
     * Gives the same answer as AppOpenAdManager.isAdFree and hasRemovedAds.
     */
    fun isPurchased(): Boolean = AppOpenAdManager.hasRemovedAds()

    fun showRemoveAdsView(activity: Activity, rootView: ViewGroup, callback: IAMStoreViewCallback, source: Int, tag: String): Boolean =
        AppOpenAdManager.showRemoveAdsPopup(activity, rootView, callback, source, tag)

    object AppOpenAdManager {

        private const val REMOVE_ADS_PRODUCT_ID = "remove_ads"
        // False until setEnabled(true); only showRemoveAdsPopup reads it.
        private var enabled = false

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        /** The callback hears of every change of the user's purchases. */
        fun register(tag: String, callback: IAMDataRefreshCallback) {
            SelriVioIAMSDK.instance?.register(tag, callback)
        }

        /** Unpaid unless the market says the remove-ads product is bought. */
        fun hasRemovedAds(): Boolean = SelriVioIAMSDK.instance?.isPurchased(REMOVE_ADS_PRODUCT_ID) == true

        fun isAdFree(): Boolean = hasRemovedAds()

        /**
         * The home screen's store offers. The market has no offer to show (its catalogue is not
         * here), so nothing is shown.
         */
        fun showPopup(activity: Activity, rootView: ViewGroup, callback: IAMStoreViewCallback): Boolean = false

        fun showPopupWithTag(activity: Activity, rootView: ViewGroup, callback: IAMStoreViewCallback, tag: String): Boolean = false

        /** The store view selling remove-ads, in rootView; false when the market is not started or ads are already removed. */
        fun showRemoveAdsPopup(activity: Activity, rootView: ViewGroup, callback: IAMStoreViewCallback, source: Int, tag: String): Boolean {
            if (!enabled || hasRemovedAds()) return false
            return showStore(activity, rootView, callback)
        }

        // Opens the same store view as showRemoveAdsPopup, but skips the enabled and purchase
        // checks.
        fun openAvatarPurchase(avatarId: String, activity: Activity, rootView: ViewGroup, callback: IAMStoreViewCallback, tag: String) {
            showStore(activity, rootView, callback)
        }

        private fun showStore(activity: Activity, rootView: ViewGroup, callback: IAMStoreViewCallback): Boolean {
            // Returns false before touching rootView when the market is absent.
            val market = SelriVioIAMSDK.instance ?: return false
            // Old children are removed first, so repeated calls show one store rather than a stack
            // of them.
            rootView.removeAllViews()
            rootView.addView(market.storeView(activity, callback))
            rootView.visibility = View.VISIBLE
            return true
        }

        fun userProducts(productType: IAMProductType): List<IAMUserProduct> =
            SelriVioIAMSDK.instance?.userProducts(productType) ?: emptyList()

        fun toAvatarData(product: IAMUserProduct): AvatarData =
            AvatarData(product.productId, product.productImage, product.isPurchased)

        // Falls back to an unpurchased avatar with no image when the market is absent or lacks the
        // id, so callers always get data. For example, avatarById("x") then gives AvatarData("x",
        // null, false).
        fun avatarById(avatarId: String): AvatarData =
            userProducts(IAMProductType.AVATARS).firstOrNull { it.productId == avatarId }?.let { toAvatarData(it) }
                ?: AvatarData(avatarId, null, false)

        /** The app's own inventory offered through the market: the game sells no items of its own. */
        fun clientCallback(): IAMClientCallback = object : IAMClientCallback {
            // The empty list and null mean the market finds no item of this app for any type or
            // id.
            override fun supportedInventoryItemList(productType: IAMProductType): List<IAMInventoryItem> = emptyList()
            override fun inventoryItem(productId: String, productType: IAMProductType): IAMInventoryItem? = null
        }
    }
}
