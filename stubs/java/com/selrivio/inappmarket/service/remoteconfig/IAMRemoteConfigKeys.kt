// Stand-in for the SelriVio in-app market SDK (not served here): its remote-config keys with their defaults.
package com.selrivio.inappmarket.service.remoteconfig

object IAMRemoteConfigKeys {
    val remoteConfigValues: Map<String, Any> = mapOf(
        "max_count_daily_reward_claim" to 1,
        "max_gems_count_daily_reward" to 10
    )

    fun getIntegerDefaultValue(key: String): Int = (remoteConfigValues[key] as? Number)?.toInt() ?: 0

    fun getLongDefaultValue(key: String): Long = (remoteConfigValues[key] as? Number)?.toLong() ?: 0L
}
