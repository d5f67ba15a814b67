/*
 * Push notification payload that carries only a cut-off time, as a Long.
 */
package com.selrivio.threemenmorris.model

data class ChaseBackPushNotificationData(val cutOffTime: Long) : PushNotificationData
