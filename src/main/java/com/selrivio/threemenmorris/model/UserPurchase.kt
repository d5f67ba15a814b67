/*
 * Holds one purchase record for Firestore mapping. It keeps the product, order, token, time and
 * state in private fields reached through explicit getters and setters, and leaves the remaining
 * flags, the user id and the unit count as public properties. upSyncPending is marked to stay out
 * of the Firestore mapping.
 */
package com.selrivio.threemenmorris.model

import com.google.firebase.firestore.Exclude

class UserPurchase {
    fun getSkuId(): String {
        return skuId
    }

    fun setSkuId(skuId: String) {
        this.skuId = skuId
    }

    fun getOrderId(): String {
        return orderId
    }

    fun setOrderId(orderId: String) {
        this.orderId = orderId
    }

    fun getPurchaseToken(): String {
        return purchaseToken
    }

    fun setPurchaseToken(purchaseToken: String) {
        this.purchaseToken = purchaseToken
    }

    /**
     * The string fields start empty, so their getters never return null even on an object built by
     * the no-argument constructor.
     */
    private var skuId = ""
    private var orderId = ""
    var userId: String? = null
    private var purchaseToken = ""
    private var purchaseTime: Long = 0
    private var purchaseState = 0
    var isAcknowledged = false
    var autoRenewing = false
    var productUnit: Long = 0

    @Exclude
    var upSyncPending = false

    fun getPurchaseTime(): Long {
        return purchaseTime
    }

    fun setPurchaseTime(purchaseTime: Long) {
        this.purchaseTime = purchaseTime
    }

    fun getPurchaseState(): Int {
        return purchaseState
    }

    fun setPurchaseState(purchaseState: Int) {
        this.purchaseState = purchaseState
    }

    /**
     * Firestore needs a no-argument constructor to create instances before it sets fields through
     * the setters.
     */
    constructor() {}

    /**
     * Copies every field, including upSyncPending, so a record can be rebuilt in full outside
     * Firestore.
     */
    constructor(
        skuId: String,
        orderId: String,
        userId: String?,
        purchaseToken: String,
        purchaseTime: Long,
        purchaseState: Int,
        isAcknowledged: Boolean,
        autoRenewing: Boolean,
        productUnit: Long,
        upSyncPending: Boolean
    ) {
        this.skuId = skuId
        this.orderId = orderId
        this.userId = userId
        this.purchaseToken = purchaseToken
        this.purchaseTime = purchaseTime
        this.purchaseState = purchaseState
        this.isAcknowledged = isAcknowledged
        this.autoRenewing = autoRenewing
        this.productUnit = productUnit
        this.upSyncPending = upSyncPending
    }
}
