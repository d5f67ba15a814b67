/*
 * Reads Firebase Remote Config values by key, replacing non-positive numeric values with local
 * defaults from IAMRemoteConfigKeys, and merges that object's values over caller-supplied
 * defaults.
 */
package com.selrivio.inappmarket.service.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object IAMRemoteConfigHelper {

    fun appendRemoteConfigValues(defaultValues: Map<String, Any>): Map<String, Any> {
        // Copying keeps the caller's map unchanged, and putAll lets IAMRemoteConfigKeys entries
        // override caller defaults with the same key.
        val configMap = HashMap(defaultValues)
        configMap.putAll(IAMRemoteConfigKeys.remoteConfigValues)
        return configMap
    }

    // Non-positive remote values fall back to the local default for the key
    private fun getIntValue(key: String): Int {
        val value = FirebaseRemoteConfig.getInstance().getValue(key).asLong().toInt()
        return if (value > 0) value else IAMRemoteConfigKeys.getIntegerDefaultValue(key)
    }

    private fun getLongValue(key: String): Long {
        val value = FirebaseRemoteConfig.getInstance().getValue(key).asLong()
        return if (value > 0) value else IAMRemoteConfigKeys.getLongDefaultValue(key)
    }

    fun getStringValue(key: String): String {
        return FirebaseRemoteConfig.getInstance().getValue(key).asString()
    }

    fun getBooleanValue(key: String): Boolean {
        return FirebaseRemoteConfig.getInstance().getValue(key).asBoolean()
    }

    /**
     * Both limits use the Int path, so a zero or negative remote value yields the key's integer
     * default widened to Long.
     */
    fun maxClaimCountDailyRewards(): Long =
        getIntValue("max_count_daily_reward_claim").toLong()

    fun maxGemsCountDailyRewards(): Long =
        getIntValue("max_gems_count_daily_reward").toLong()

}
