// Stand-in for the SelriVio in-app market SDK (no billing service here): answers unpaid. Nothing is purchased and a
// purchase attempt fails; only a test's own call (setPurchasedForTest) marks a product bought. Store views are
// plain IAMViews that close through their callback.
package com.selrivio.inappmarket

import android.app.Activity
import android.app.Application
import android.content.Context
import com.selrivio.inappmarket.data.entity.IAMClient
import com.selrivio.inappmarket.data.entity.IAMClientCallback
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.data.entity.IAMUserProduct
import com.selrivio.inappmarket.ui.store.IAMView

class SelriVioIAMSDK private constructor(
    val appContext: Context,
    val client: IAMClient,
    val clientCallback: IAMClientCallback,
    val userId: String?,
    val deviceId: String
) {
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

    /** Billing is not available: the attempt fails (false) and nothing is bought. */
    fun purchase(activity: Activity, productId: String): Boolean = false

    /** The store screen: a plain IAMView that closes through callback.iamClose(). */
    fun storeView(activity: Activity, callback: IAMStoreViewCallback): IAMView = IAMView(activity, callback)

    @Synchronized
    fun register(tag: String, callback: IAMDataRefreshCallback) {
        refreshCallbacks[tag] = callback
    }

    @Synchronized
    fun unregister(tag: String) {
        refreshCallbacks.remove(tag)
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
            instance = SelriVioIAMSDK(app.applicationContext, client, clientCallback, userId, deviceId)
        }

        /** For tests only: marks productId bought and tells the registered data-refresh callbacks. */
        @JvmStatic
        fun setPurchasedForTest(productId: String) {
            instance!!.markPurchased(productId)
        }
    }
}
