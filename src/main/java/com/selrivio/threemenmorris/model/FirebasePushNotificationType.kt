/*
 * Models the push notification kinds the app handles, each constant parsing its JSON payload,
 * checking it, deciding whether to show it and building the task stack that opens the dashboard.
 * Callers are expected to call buildExtraData first, then isValidationDataAvailable, and only when
 * that passes isValidNotification and intent, since those two cast the payload without checking.
 * The companion maps each numeric id to its constant. saveLastNotificationTime and
 * lastNotificationTime share one preferences key per type, built from its description.
 */
package com.selrivio.threemenmorris.model

import android.content.Intent
import androidx.core.app.TaskStackBuilder
import app.session.DateUtils
import app.prefs.PreferencesStore
import app.session.GameDataStore
import app.session.Logger
import com.selrivio.threemenmorris.SelriVioApplication
import com.selrivio.threemenmorris.view.activities.DashboardActivity
import com.google.gson.Gson

enum class FirebasePushNotificationType(val id: Int, val description: String) {

    CHASE_BACK(1, "CB") {
        override fun buildExtraData(data: String?): PushNotificationData? {
            var extraData: PushNotificationData? = null
            // Null or empty payloads skip parsing, and parse failures are logged, so the caller
            // gets null in both cases.
            if (!data.isNullOrEmpty()) {
                try {
                    extraData =
                        Gson().fromJson(data, ChaseBackPushNotificationData::class.java)
                } catch (e: Exception) {
                    Logger.logException(FirebasePushNotification::class.java.simpleName, e)
                }
            }
            return extraData
        }

        override fun isValidationDataAvailable(data: PushNotificationData?): Boolean {
            // This is the guard for isValidNotification: it requires the chase-back payload class
            // and a non-zero cut-off, so the later cast cannot fail.
            return (data != null
                    && data is ChaseBackPushNotificationData
                    && data.cutOffTime != 0L)
        }

        override fun isValidNotification(extras: PushNotificationData): Boolean {
            // Example: with cutOffTime 86400 seconds the limit is the start of today minus
            // 86,400,000 ms, so a user last seen yesterday afternoon is not notified, while one
            // last seen two days ago, or never (0), is.
            val lastPlayDate = GameDataStore.getLastPlayDate(
                SelriVioApplication.instance
            )
            val chaseBackPushNotificationData: ChaseBackPushNotificationData =
                extras as ChaseBackPushNotificationData
            // Valid when the user never played or has not played within the cut-off period (in seconds)
            return (lastPlayDate == 0L || lastPlayDate < DateUtils.startOfTodayMillis()
                    - (chaseBackPushNotificationData.cutOffTime * 1000))
        }

        override fun intent(extras: PushNotificationData): TaskStackBuilder {
            val stackBuilder: TaskStackBuilder =
                TaskStackBuilder.create(SelriVioApplication.instance)
            val intent = Intent(
                SelriVioApplication.instance,
                DashboardActivity::class.java
            )
            // NEW_TASK is needed because the activity is started from the application context, not
            // an activity. CLEAR_TOP drops any activities above an existing dashboard.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // The dashboard receives the numeric id, which valueOf(Int) turns back into the
            // constant.
            intent.putExtra("notification_id", id)
            stackBuilder.addNextIntent(intent)
            return stackBuilder
        }
    };

    abstract fun isValidNotification(extras: PushNotificationData): Boolean
    abstract fun isValidationDataAvailable(data: PushNotificationData?): Boolean
    abstract fun intent(extras: PushNotificationData): TaskStackBuilder
    abstract fun buildExtraData(data: String?): PushNotificationData?

    companion object {
        // Filled once when the companion loads. A duplicate id would keep only the later constant.
        private val types = HashMap<Int, FirebasePushNotificationType>()

        init {
            for (item in values()) {
                types[item.id] = item
            }
        }

        // Returns null for any id no constant uses.
        fun valueOf(type: Int): FirebasePushNotificationType? {
            return types[type]
        }
    }

    /**
     * Stores the start of today rather than the current instant, so stamps compare by day. Example
     * key for CHASE_BACK: "last_notification_time_CB".
     */
    fun saveLastNotificationTime() {
        PreferencesStore.putLong(
            SelriVioApplication.instance,
            "last_notification_time_" + this.description,
            DateUtils.startOfTodayMillis()
        )
    }

    /**
     * Reads the stamp written by saveLastNotificationTime under the same per-type key.
     */
    fun lastNotificationTime(): Long {
        return PreferencesStore.getLong(
            SelriVioApplication.instance,
            "last_notification_time_" + this.description
        )
    }
}
