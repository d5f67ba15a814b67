/*
 * Holds the in-app default value for each remote config key in one map, which is built once at
 * object init. The map is exposed whole so it can be registered with the remote config service.
 * Typed getters read single keys and serve as fallbacks when a remote value is absent.
 */
package com.selrivio.threemenmorris.common.remoteconfig

@Suppress("UNCHECKED_CAST")
object RemoteConfigDefaults {

    /**
     * Keyed by config name, the values are Boolean, Int or String. Every number is stored as an
     * Int, including millisecond durations such as 60 * 60 * 1000 = 3600000.
     */
    private val defaults: HashMap<String, Any>

    /**
     * Returns the same map instance that the getters read, only typed as read-only.
     */
    fun getDefaults(): Map<String, Any> {
        return defaults
    }

    /**
     * A missing key or a value that is not a Boolean makes the cast throw; nothing is returned as
     * a fallback.
     */
    fun getBoolean(key: String): Boolean {
        return defaults[key] as Boolean
    }

    fun getLong(key: String): Long {
        // Long-valued keys are stored as Int, so the value is cast to Int first and then widened.
        // A key that holds a String or Boolean throws here.
        return (defaults[key] as Int).toLong()
    }

    fun getInt(key: String): Int {
        return defaults[key] as Int
    }

    /**
     * Builds a new, empty list on each call; the list is not backed by the defaults map.
     */
    fun emptyList(): List<Any> {
        return ArrayList()
    }

    init {
        defaults = hashMapOf(
            "more_games" to "",
            "more_games_order" to "",
            "rate_popup_online_points" to 3000,
            "rate_popup_levels" to 4,
            "online_mode_min_points" to 1000,
            "online_mode_percentage_opponent" to 0,
            "online_mode_max_points" to 5000,
            "online_mode_blocking_points" to 500,
            "online_mode_margin_points" to 50,
            "refresh_user_purchase_cutoff_days" to 2,
            "user_purchase_upsync_time" to 60 * 60 * 1000,
            "rate_popup_single_player_wins" to 3,
            "min_supported_app_version_map" to "",
            "low_balance_gems_count" to 4,
            "can_show_adaptive_banner_ad" to true,
            "is_admob_consent_gathering_enabled" to false,
            "is_admob_reset_consent_if_disabled" to false,
            "check_admob_can_request_flag" to false,
            "ad_consent_conf_cutoff_time" to 60 * 60 * 1000,
            "ad_consent_offer_remove_ads" to false,
            "ad_consent_offer_revoke_consent" to true,
            "can_show_ad_on_start_game" to true,
            "start_game_ad_cutoff_count" to 1,
            "am_interstitial_ad_retry_max_count" to 3,
            "is_interstitial_ad_retry_max_count" to 2,
            "am_reward_ad_retry_max_count" to 2,
            "is_reward_ad_retry_max_count" to 2,
            "am_banner_ad_retry_max_count" to 3,
            "am_app_open_ad_retry_max_count" to 2,
            "am_app_open_ad_wait_for_load" to false,
            "low_monetization_score" to 2,
            "medium_monetization_score" to 5,
            "initial_monetization_score" to 2,
            "monetization_score_decrease_factor" to 1,
            "monetization_score_increase_factor" to 1,
            "low_monetization_show_session_count" to 0,
            "medium_monetization_show_session_count" to 1,
            "high_monetization_show_session_count" to 2,
            "can_show_app_open_ad" to true,
        )
    }
}
