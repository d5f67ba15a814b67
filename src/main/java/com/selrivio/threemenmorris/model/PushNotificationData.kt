package com.selrivio.threemenmorris.model

/** The extra data a push notification type reads from its payload. */
interface PushNotificationData
