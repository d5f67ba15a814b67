package com.selrivio.threemenmorris.model

/**
 * Immutable record of one push notification's display text, version bounds, type, priority and
 * primary action. Only extra may be null.
 */
data class FirebasePushNotification(
    val title: String,
    val body: String,
    val summary: String,
    val minAppVersion: Int,
    val maxAppVersion: Int,
    val type: Int,
    val priority: Int,
    val primaryCTA: String,
    val extra: String?
)
