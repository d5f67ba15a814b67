// Stand-in for the SelriVio in-app market SDK (no billing service here): answers unpaid. Nothing is purchased; only a
// test's own call (setPurchasedForTest) marks a product bought. Store views are plain IAMViews that close through
// their callback.
package com.selrivio.inappmarket

import android.app.Activity
import android.app.Application
import com.selrivio.inappmarket.data.entity.IAMClient
import com.selrivio.inappmarket.data.entity.IAMClientCallback
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.entity.IAMUserProduct
import com.selrivio.inappmarket.ui.store.IAMView

class SelriVioIAMSDK private constructor(private val clientCallback: IAMClientCallback) {
    private val purchasedIds = mutableSetOf<String>()
    private val refreshCallbacks = linkedMapOf<String, IAMDataRefreshCallback>()

    @Synchronized
    fun isPurchased(productId: String): Boolean = productId in purchasedIds

    /** The app's own inventory items of this type, each marked bought or not. */
    fun userProducts(productType: IAMProductType): List<IAMUserProduct> =
        clientCallback.supportedInventoryItemList(productType).map {
            IAMUserProduct(it.productId(), it.productTitle(), it.productImage(), productType, isPurchased(it.productId()))
        }

    /** The daily login reward: none, as the market's product catalogue (on its server) is not here. */
    fun userLoginRewardProduct(): IAMUserProduct? = null

    /** The store screen: a plain IAMView that closes through callback.iamClose(). */
    fun storeView(activity: Activity, callback: IAMStoreViewCallback): IAMView = IAMView(activity, callback)

    @Synchronized
    fun register(tag: String, callback: IAMDataRefreshCallback) {
        refreshCallbacks[tag] = callback
    }

    private fun markPurchased(productId: String) {
        val toTell = synchronized(this) {
            purchasedIds.add(productId)
            refreshCallbacks.values.toList()
        }
        toTell.forEach { it.onDataRefreshed() }
    }

    companion object {
        @JvmStatic
        var instance: SelriVioIAMSDK? = null
            private set

        @JvmStatic
        fun initSDK(
            app: Application,
            client: IAMClient,
            clientCallback: IAMClientCallback,
            userId: String?,
            deviceId: String,
            iamKey: String
        ) {
            instance = SelriVioIAMSDK(clientCallback)
        }

        /** For tests only: marks productId bought and tells the registered data-refresh callbacks. */
        @JvmStatic
        fun setPurchasedForTest(productId: String) {
            instance!!.markPurchased(productId)
        }
    }
}
