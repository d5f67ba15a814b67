/*
 * Answers the SDK's product, balance and purchase questions from local data kept by the product,
 * transaction and preference DAOs, often joining that data with the client app's inventory items
 * from the SDK instance's clientCallback. Remote sync work is passed on to IAMFirebaseRemoteDB.
 * Every method that dereferences SelriVioIAMSDK.instance with !! throws if the SDK is not yet
 * initialised. Default products are seeded from an encrypted payload under a preference flag,
 * which is set after success, after an empty payload, or once the retries run out.
 */
package com.selrivio.inappmarket.data.service

import android.content.Context

import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.DefaultIAMProductData
import com.selrivio.inappmarket.data.entity.IAMCurrency
import com.selrivio.inappmarket.data.entity.IAMProduct
import com.selrivio.inappmarket.data.entity.IAMProductStatus
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMRequestCallback
import com.selrivio.inappmarket.data.entity.IAMRewardType
import com.selrivio.inappmarket.data.entity.IAMTransaction
import com.selrivio.inappmarket.data.entity.IAMTransactionState
import com.selrivio.inappmarket.data.entity.IAMTransactionType
import com.selrivio.inappmarket.data.entity.IAMUserProduct
import com.selrivio.inappmarket.data.local.IAMPrefDao
import com.selrivio.inappmarket.data.local.IAMProductDao
import com.selrivio.inappmarket.data.local.IAMTransactionDao
import com.selrivio.inappmarket.data.remote.IAMFirebaseRemoteDB
import com.selrivio.inappmarket.utils.IAMDateUtils
import com.selrivio.inappmarket.utils.IAMLoggingHelper
import com.selrivio.inappmarket.utils.SecurityUtils

import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

import s4.d_2

internal object IAMHelperService {

    fun downSyncIAMProductList(callback: IAMRequestCallback) {
        IAMFirebaseRemoteDB.downSyncProductList(callback)
    }

    /**
     * Synchronized on the object. The balance is rebuilt from all active transactions on every
     * call instead of being cached.
     */
    @Synchronized
    fun getAvailableGems(): Long {
        val activeTransactions = IAMTransactionDao.allActiveTransactions
        // Purchases add to the balance, every other transaction type spends from it
        return activeTransactions.fold(0L) { balance, transaction ->
            if (transaction.transactionType() == IAMTransactionType.PURCHASE) {
                // Example: purchases of 100 and 50 and one spend of 30 give 120. Spends larger
                // than the purchases make the result negative.
                balance + transaction.quantity
            } else {
                balance - transaction.quantity
            }
        }
    }

    internal fun syncIAMTransactionList(userId: String, isForceSync: Boolean) {
        // Without force, the remote upsync happens only when the transaction DAO reports pending
        // changes. Otherwise no remote call is made.
        if (isForceSync || IAMTransactionDao.isTransactionUpSyncRequired()) {
            IAMFirebaseRemoteDB.syncUserTransactionList(userId)
        }
    }

    fun isRemoveAdsPurchased(): Boolean {
        // Counts as purchased while acknowledgement is still in progress, not just after it
        // completes.
        return IAMTransactionDao.getActiveTransactionByProductId(
            "remove_ads",
            listOf(
                IAMTransactionState.ACKNOWLEDGED.id(),
                IAMTransactionState.ACKNOWLEDGE_IN_PROCESS.id()
            )
        ) != null
    }

    fun getClientSupportedInventoryProductPurchaseMap(productType: IAMProductType): Map<String, IAMTransaction> {
        // When several transactions share a productId, associateBy keeps the last one returned.
        return IAMTransactionDao.getTransactionListByProductIds(
            SelriVioIAMSDK.instance!!.clientCallback.supportedInventoryItemList(productType)
                .map { it.productId() }
        ).associateBy { it.productId }
    }

    internal fun getClientSupportedInventoryProductPurchaseCount(): Int {
        // Joins the client's PIECE, BOARD and AVATARS items into one id list, the same three types
        // used by the sell list below.
        val productIds = mutableListOf<String>().apply {
            addAll(SelriVioIAMSDK.instance!!.clientCallback.supportedInventoryItemList(IAMProductType.PIECE).map { it.productId() })
            addAll(SelriVioIAMSDK.instance!!.clientCallback.supportedInventoryItemList(IAMProductType.BOARD).map { it.productId() })
            addAll(SelriVioIAMSDK.instance!!.clientCallback.supportedInventoryItemList(IAMProductType.AVATARS).map { it.productId() })
        }
        // Returns the number of transactions the DAO returns for these ids, not the number of
        // distinct products.
        return IAMTransactionDao.getTransactionListByProductIds(productIds).size
    }

    fun getClientSupportedInventorySellProductList(): List<IAMProduct> {
        val sellProductIds = mutableListOf(
            *SelriVioIAMSDK.instance!!.clientCallback.supportedInventoryItemList(IAMProductType.PIECE).map { it.productId() }.toTypedArray(),
            *SelriVioIAMSDK.instance!!.clientCallback.supportedInventoryItemList(IAMProductType.BOARD).map { it.productId() }.toTypedArray(),
            *SelriVioIAMSDK.instance!!.clientCallback.supportedInventoryItemList(IAMProductType.AVATARS).map { it.productId() }.toTypedArray()
        )
        return IAMProductDao.getProductListByIds(sellProductIds)
    }

    fun getClientSupportedActiveOrPurchasedInventoryProducts(productType: IAMProductType): List<IAMUserProduct> {
        val iamProductItemMap =
            SelriVioIAMSDK.instance!!.clientCallback.supportedInventoryItemList(productType)
                .associateBy { it.productId() }
        val purchasedTransactionsMap =
            IAMTransactionDao.getTransactionListByProductIds(iamProductItemMap.keys.toList())
                .associateBy { it.productId }

        // Sorts by sortingOrder, then by price. Example: two items with order 1 and prices 20 and
        // 10 come out with the price 10 item first.
        return IAMProductDao.getAllProducts(iamProductItemMap.keys.toList())
            .sortedWith(compareBy<IAMProduct> { it.sortingOrder }.thenBy { it.price })
            .filter {
                // Inactive products still appear if the user already has a transaction for them.
                purchasedTransactionsMap.containsKey(it.productId)
                        || it.status == IAMProductStatus.ACTIVE
            }.mapNotNull { product ->
                val inventoryItem = iamProductItemMap[product.productId]
                    ?: return@mapNotNull null
                // FREE products are reported as purchased even without any transaction.
                IAMUserProduct(
                    productId = product.productId,
                    productName = inventoryItem.productTitle(),
                    formattedPrice = product.formattedPrice,
                    price = product.price,
                    productImage = inventoryItem.productImage(),
                    currency = product.currency,
                    productType = product.productType,
                    isPurchased = purchasedTransactionsMap.containsKey(product.productId) || product.currency == IAMCurrency.FREE
                )
            }
    }

    /**
     * Returns null if the product is unknown locally, if the client has no inventory item for it,
     * or if it is inactive and not bought.
     */
    fun getClientSupportedInventoryProductByProductId(productId: String): IAMUserProduct? {
        val product = IAMProductDao.getProductById(productId) ?: return null
        val inventoryItem = SelriVioIAMSDK.instance!!.clientCallback.inventoryItem(
            productId,
            product.productType
        )
        inventoryItem ?: return null

        // Uses the one-time transaction lookup, unlike the list method above, which accepts any
        // transaction for the id.
        val isPurchased = IAMTransactionDao.getOneTimeTransactionByProductId(productId) != null
        return if (product.status == IAMProductStatus.ACTIVE || isPurchased) {
            IAMUserProduct(
                productId = product.productId,
                productName = inventoryItem.productTitle(),
                formattedPrice = product.formattedPrice,
                price = product.price,
                productImage = inventoryItem.productImage(),
                currency = product.currency,
                productType = product.productType,
                isPurchased = isPurchased || product.currency == IAMCurrency.FREE
            )
        } else {
            null
        }
    }

    fun getActiveRealMoneyIAMProductIds(): List<String> {
        return IAMProductDao.getActiveProductIdsByCurrency(IAMCurrency.REAL_MONEY)
    }

    /**
     * Retries by calling itself with a higher retryCount. The preference flag stops any later call
     * once it is set.
     */
    fun insertDefaultIamProductList(context: Context, encryptedJson: String, retryCount: Int = 0) {
        if (IAMPrefDao.getBooleanValue(context, "is_default_iam_products_inserted_v2")) {
            return
        }

        try {
            // An empty payload inserts nothing but still sets the flag below, so seeding is
            // treated as done.
            if (encryptedJson.isNotEmpty()) {
                val defaultJson = SecurityUtils.decrypt(encryptedJson)
                // The decrypted text and the target class go to d_2().k. A result of another type
                // fails the cast and ends in the generic Exception catch.
                val iamProductData = d_2().k(
                    defaultJson,
                    DefaultIAMProductData::class.java
                ) as DefaultIAMProductData
                IAMProductDao.insertAll(iamProductData.buildIamProductList())
            }
            IAMPrefDao.saveBooleanValue(
                context,
                "is_default_iam_products_inserted_v2",
                true
            )
            // Returning here skips the retry block, which only runs after a caught failure.
            return
        } catch (e: IllegalBlockSizeException) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
        } catch (e: IllegalArgumentException) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
        } catch (e: BadPaddingException) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
        } catch (e: InvalidKeyException) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
        } catch (e: NoSuchAlgorithmException) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
        } catch (e: NoSuchPaddingException) {
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
        } catch (e: java.lang.Exception) {
            // Catches every remaining Exception, but not Errors.
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, e)
        } catch (e: OutOfMemoryError) {
            // OutOfMemoryError is an Error, so it needs its own catch and is wrapped in an
            // Exception for the logger. Other Errors propagate and leave the flag unset.
            IAMLoggingHelper.logException(IAMHelperService::class.java.simpleName, Exception(e.message))
        }
        // Retry a few times, then mark as inserted so the failing insert is not attempted again
        if(retryCount <= 2){
            // Trace: attempts run with retryCount 0, 1, 2 and 3. If the attempt at 3 fails, 3 <= 2
            // is false, so after four failed attempts the flag is saved.
            insertDefaultIamProductList(context, encryptedJson, retryCount.inc())
        }else{
            IAMPrefDao.saveBooleanValue(
                context,
                "is_default_iam_products_inserted_v2",
                true
            )
        }

    }

    /**
     * Deterministic id. Example: product "gems_10" with quantity 5 gives "p_gems_10_q_5_d_"
     * followed by the device id, so the same product and quantity on one device always give the
     * same id.
     */
    fun recurringTransactionOrderId(productId: String, quantity: Long): String {
        return "p_$productId" +
                "_q_$quantity" +
                "_d_${SelriVioIAMSDK.instance!!.deviceId}"
    }

    fun getValidatedActiveProducts(productType: IAMProductType): List<IAMProduct> {
        return IAMProductDao.getValidatedActiveProducts(productType)
    }

    fun undoProduct(): IAMProduct {
        // random() picks any one validated product when several exist and throws
        // NoSuchElementException when none exist. The same holds for the other product pickers
        // below.
        return IAMProductDao.getValidatedProductsByProductType(IAMProductType.UNDO).random()
    }

    fun hintProduct(): IAMProduct {
        return IAMProductDao.getValidatedProductsByProductType(IAMProductType.HINT).random()
    }

    fun watchAdProduct(): IAMProduct {
        // Restricted to GEMS products paid for with WATCH_AD.
        return IAMProductDao.getValidatedProductsByProductTypeAndCurrency(
            IAMProductType.GEMS,
            IAMCurrency.WATCH_AD
        ).random()
    }

    fun removeAdsProduct(): IAMProduct {
        return IAMProductDao.getValidatedProductsByProductType(IAMProductType.REMOVE_ADS_PRODUCT)
            .random()
    }

    fun rewardProduct(rewardType: IAMRewardType): IAMProduct {
        // Narrows GEMS products with REWARDS currency to the given reward type before picking one.
        return IAMProductDao.getValidatedRewardProductByProductTypeAndCurrency(
            IAMProductType.GEMS,
            IAMCurrency.REWARDS,
            rewardType
        ).random()
    }

    fun isDailyRewardClaimed(): Boolean {
        val lastClaimedTime = IAMPrefDao.getLongValue(
            SelriVioIAMSDK.instance!!.appContext,
            "daily_reward_claim_date"
        )
        // Claimed when IAMDateUtils reports zero or fewer days between the last claim and today,
        // so a claim made earlier the same day counts.
        return IAMDateUtils.daysBetween(
            lastClaimedTime,
            IAMDateUtils.currentDate().timeInMillis
        ) <= 0L
    }

    fun dailyRewardClaimCount(productIds: List<String>): Int {
        // Adds up recurringHoldingId across the matching transactions instead of counting them, so
        // a result of 3 can come from one transaction.
        return IAMTransactionDao.getTransactionListByProductIds(productIds).sumOf {
            it.recurringHoldingId
        }
    }
}
