/*
 * Reads app settings from Firebase Remote Config and falls back to the values in
 * RemoteConfigDefaults. It also starts the fetch that refreshes those settings. fetchRemoteConfig
 * applies the fetch interval, registers the defaults, then calls fetchAndActivate. On success,
 * onFetchComplete preloads the promo game images on the thread pool and asks the SDK to reschedule
 * alarms. The numeric getters treat any remote value of zero or less as absent, and the JSON
 * getters log any failure and return null on empty input or error.
 */
package com.selrivio.threemenmorris.common.remoteconfig

import ads.consent.AdNetwork
import ads.AdType
import app.session.AsyncExecutors
import app.session.ImageCache
import app.session.Logger
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper
import com.selrivio.threemenmorris.model.MoreGameHolder
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object RemoteConfigHelper {

    /**
     * Created lazily by getRemoteConfig, then reused by every reader; it is never reset.
     */
    private var remoteConfig: FirebaseRemoteConfig? = null

    private fun getRemoteConfig(): FirebaseRemoteConfig? {
        if (remoteConfig == null) {
            remoteConfig = FirebaseRemoteConfig.getInstance()
        }

        return remoteConfig
    }

    fun getBoolean(key: String): Boolean {
        return getRemoteConfig()?.getValue(key)?.asBoolean()
            ?: RemoteConfigDefaults.getBoolean(key)
    }

    @JvmStatic
    fun getInt(key: String): Int {
        // asLong reads the active value. toInt keeps only the low 32 bits, so a value past the Int
        // range can come out negative.
        val readInt = getRemoteConfig()?.getValue(key)?.asLong()?.toInt() ?: 0

        // Only a positive remote value wins. For example, a remote 0 for
        // medium_monetization_show_session_count yields the default 1. If the key is not in
        // RemoteConfigDefaults and the remote value is not positive, this line throws.
        return if (readInt > 0)
            readInt
        else RemoteConfigDefaults.getInt(key)
    }

    fun getLong(key: String): Long {
        val readLong = getRemoteConfig()?.getValue(key)?.asLong()

        // Follows the same positive-only rule as getInt. For example, a remote 0 for
        // ad_consent_conf_cutoff_time falls back to 3600000 ms from the defaults.
        return if (readLong == null || readLong <= 0)
            RemoteConfigDefaults.getLong(key)
        else readLong
    }

    fun getMoreGamesMap(): Map<Int, MoreGameHolder>? {
        var moreGames: Map<Int, MoreGameHolder>? = null
        try {
            // The !! and any Gson parse error both throw into the catch below, so callers just see
            // null.
            val json = getRemoteConfig()!!.getValue("more_games").asString()
            if (json.isNotEmpty()) {
                // The anonymous TypeToken subclass keeps the generic type at runtime. That lets
                // Gson convert the JSON object keys to Int and the values to MoreGameHolder.
                val typeResource = object : TypeToken<Map<Int, MoreGameHolder>>() {}.type
                moreGames = Gson().fromJson(json, typeResource)
            }
        } catch (e: Exception) {
            Logger.logException(this::class.java.simpleName, e)
        }
        return moreGames
    }

    fun getMoreGamesOrder(): List<Int>? {
        var orders: List<Int>? = null
        try {
            val json = getRemoteConfig()!!.getValue("more_games_order").asString()
            if (json.isNotEmpty()) {
                val typeResource = object : TypeToken<List<Int>>() {}.type
                orders = Gson().fromJson(json, typeResource)
            }
        } catch (e: Exception) {
            Logger.logException(this::class.java.simpleName, e)
        }
        return orders
    }

    /**
     * More Game Images Cache
     */
    private fun cacheMoreGameUrls() {
        try {
            // An exception on any image stops the loop, which leaves the remaining images for the
            // next run.
            val moreGamesMap = getMoreGamesMap()
            if (moreGamesMap != null && moreGamesMap.isNotEmpty()) {
                val moreGames = moreGamesMap.values
                for (moreGame in moreGames) {
                    if (!ImageCache.isBitmapCached(moreGame.url))
                        ImageCache.downloadBitmap(moreGame.url)
                }
            }
        } catch (e: Exception) {
            Logger.logException(this::class.java.simpleName, e)
        }
    }

    private fun refreshConfig() {
        RemoteConfigDefaults.emptyList()
        getRemoteConfig()
    }

    private fun onFetchComplete(task: Task<Boolean>) {
        // A failed fetch does nothing, so the previously active values and cached images stay in
        // place.
        if (task.isSuccessful) {
            refreshConfig()
            runMoreGamesCacheTask()
            SelriVioSDK.getInstance().rescheduleAlarms()
        }
    }

    fun runMoreGamesCacheTask() {
        // Runs off the calling thread because cacheMoreGameUrls may download images.
        AsyncExecutors.threadPool.execute {
            cacheMoreGameUrls()
        }
    }

    fun fetchRemoteConfig() {
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setMinimumFetchIntervalInSeconds(3600)
            .build()
        val remoteConfig = getRemoteConfig()
        if (remoteConfig != null) {
            remoteConfig.setConfigSettingsAsync(configSettings)
            // The app defaults pass through the SDK helper before registration. The registered
            // values are what getValue returns when nothing remote is active.
            remoteConfig.setDefaultsAsync(
                SDKRemoteConfigHelper.appendRemoteConfigValues(
                    RemoteConfigDefaults.getDefaults()
                )
            )
            refreshConfig()
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener {
                    onFetchComplete(it)
                }
        }
    }

    fun isAdmobConsentGatheringEnabled() =
        getBoolean("is_admob_consent_gathering_enabled")

    fun isAdmobResetConsentIfDisabled() =
        getBoolean("is_admob_reset_consent_if_disabled")

    fun isCheckAdmobCanRequestFlag() =
        getBoolean("check_admob_can_request_flag")

    fun getAdConsentConfCutoffTime() =
        getLong("ad_consent_conf_cutoff_time")

    fun getStartGameAdCutoffCount() =
        getInt("start_game_ad_cutoff_count")

    /**
     * Chooses the retry-limit key from the ad format and the network. Banner and app-open use
     * their AdMob keys whatever the network, and any other AdType returns 0 without reading
     * config. Each value comes from getInt, so a non-positive remote limit falls back to the
     * default, for example 3 for an AdMob interstitial.
     */
    fun getAdRetryMaxCount(
        adType: AdType,
        adSource: AdNetwork
    ) =
        when (adType) {
            AdType.INTERSTITIAL -> {
                when (adSource) {
                    AdNetwork.ADMOB ->
                        getInt("am_interstitial_ad_retry_max_count")
                    AdNetwork.IRON_SOURCE ->
                        getInt("is_interstitial_ad_retry_max_count")
                }
            }
            AdType.REWARD -> {
                when (adSource) {
                    AdNetwork.ADMOB -> getInt("am_reward_ad_retry_max_count")
                    AdNetwork.IRON_SOURCE -> getInt("is_reward_ad_retry_max_count")
                }
            }
            AdType.BANNER -> getInt("am_banner_ad_retry_max_count")
            AdType.APP_OPEN -> getInt("am_app_open_ad_retry_max_count")
            else -> 0
        }

    fun isAdmobAppOpenAdWaitForLoad() =
        getBoolean("am_app_open_ad_wait_for_load")

    fun isAdConsentOfferRemoveAds() =
        getBoolean("ad_consent_offer_remove_ads")

    fun isAdConsentOfferRevokeConsent() =
        getBoolean("ad_consent_offer_revoke_consent")

    fun canShowAdOnStartGame() =
        getBoolean("can_show_ad_on_start_game")

    fun canShowAdaptiveBannerAd() =
        getBoolean("can_show_adaptive_banner_ad")

    fun canShowAppOpenAd() =
        getBoolean("can_show_app_open_ad")

    fun getLowMonetizationShowSessionCount() =
        getInt("low_monetization_show_session_count")

    fun getMediumMonetizationShowSessionCount() =
        getInt("medium_monetization_show_session_count")

    fun getHighMonetizationShowSessionCount() =
        getInt("high_monetization_show_session_count")

    fun getInitialMonetizationScore() =
        getInt("initial_monetization_score")

    fun getLowMonetizationScore() =
        getInt("low_monetization_score")

    fun getMediumMonetizationScore() =
        getInt("medium_monetization_score")

    fun getMonetizationScoreDecreaseFactor() =
        getInt("monetization_score_decrease_factor")

    fun getMonetizationScoreIncreaseFactor() =
        getInt("monetization_score_increase_factor")

    fun getMinSupportedAppVersionMap(): Map<Int, Int>? {
        var versionMap: Map<Int, Int>? = null
        try {
            // As with the other JSON getters, a parse failure or a missing instance is logged and
            // returns null. Both keys and values are parsed into Int.
            val json = getRemoteConfig()!!.getValue("min_supported_app_version_map").asString()
            if (json.isNotEmpty()) {
                val typeResource = object : TypeToken<Map<Int, Int>>() {}.type
                versionMap = Gson().fromJson(json, typeResource)
            }
        } catch (e: Exception) {
            Logger.logException(this::class.java.simpleName, e)
        }
        return versionMap
    }
}
