// Stand-in for the SelriVio in-app market SDK (no billing service here): the market's entities the app names.
package com.selrivio.inappmarket.data.entity

import com.selrivio.sdk.R

enum class IAMClient { THREE_MEN_MORRIS }

enum class IAMProductType { AVATARS }

/** Pictures of market products. */
enum class IAMProductImageDrawable(private val drawable: Int) {
    GEMS(R.drawable.iam_gems);

    companion object {
        @JvmStatic
        fun drawableId(image: IAMProductImageDrawable?): Int = image?.drawable ?: 0
    }
}

/** A product as offered to this user, bought or not. */
data class IAMUserProduct(
    val productId: String,
    val productName: String,
    val productImage: String,
    val productType: IAMProductType,
    val isPurchased: Boolean,
    val imageDrawable: IAMProductImageDrawable? = null,
    val quantity: Long = 0,
    val extraQuantity: Long = 0
)

/** One item of the app's own inventory (a piece, a board, an avatar). */
interface IAMInventoryItem {
    fun productId(): String
    fun productTitle(): String
    fun productImage(): String
}

/** What the market asks of the app: its inventory items. */
interface IAMClientCallback {
    fun supportedInventoryItemList(productType: IAMProductType): List<IAMInventoryItem>
    fun inventoryItem(productId: String, productType: IAMProductType): IAMInventoryItem?
}
