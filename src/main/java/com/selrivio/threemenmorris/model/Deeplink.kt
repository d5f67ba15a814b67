/*
 * Turns a deeplink name into a TaskStackBuilder that opens DashboardActivity. parseOptions
 * converts a Uri query into a Bundle. parseDeeplink matches a name against each entry's
 * description, and the matching entry builds the stack from those options and a notification id.
 * The entries differ only in the "deeplink" extra and the intent flags they set.
 */
package com.selrivio.threemenmorris.model

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.app.TaskStackBuilder
import com.selrivio.sdk.utils.SDKUiUtils
import com.selrivio.threemenmorris.view.activities.DashboardActivity

enum class Deeplink(private val id: Int, private val description: String) {
    INVITATION_INBOX(0x00000001, "onlineinvite") {

        // context must not be null, or the assertion throws. This entry tags the intent with
        // deeplink 1.
        override fun taskStack(context: Context?, bundle: Bundle, id: Int): TaskStackBuilder {
            val taskstackBuilder = TaskStackBuilder.create(context!!)

            val intent = Intent(context, DashboardActivity::class.java)
            // Query options are copied only when present, so the extras added below are always set
            // even for an empty Bundle.
            if (!bundle.isEmpty) {
                intent.putExtras(bundle)
            }
            intent.putExtra("deeplink", 1)
            intent.putExtra("notification_id", id)
            taskstackBuilder.addNextIntent(intent)
            return taskstackBuilder
        }

    },
    /**
     * Adds no "deeplink" extra. CLEAR_TOP and NEW_TASK make it reuse an existing dashboard instead
     * of stacking a new one on top.
     */
    DASHBOARD(0x00000002, "dashboard") {

        override fun taskStack(context: Context?, bundle: Bundle, id: Int): TaskStackBuilder {
            val taskstackBuilder = TaskStackBuilder.create(context!!)

            val intent = Intent(context, DashboardActivity::class.java)
            if (!bundle.isEmpty) {
                intent.putExtras(bundle)
            }

            intent.putExtra("notification_id", id)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            taskstackBuilder.addNextIntent(intent)
            return taskstackBuilder
        }

    },
    /**
     * Same shape as INVITATION_INBOX, but tags the intent with deeplink 2.
     */
    SHARED_ROOM(0x00000004, "join") {
        override fun taskStack(context: Context?, bundle: Bundle, id: Int): TaskStackBuilder {
            val taskstackBuilder = TaskStackBuilder.create(context!!)
            val intent = Intent(context, DashboardActivity::class.java)
            if (!bundle.isEmpty) {
                intent.putExtras(bundle)
            }
            intent.putExtra("deeplink", 2)
            intent.putExtra("notification_id", id)
            taskstackBuilder.addNextIntent(intent)
            return taskstackBuilder
        }

    };

    fun description(): String {
        return description
    }

    fun id(): Int {
        return id
    }

    /**
     * Each entry overrides this. id is the notification id passed in, not the enum id.
     */
    abstract fun taskStack(context: Context?, bundle: Bundle, id: Int): TaskStackBuilder

    companion object {
        private val deeplinks: MutableMap<Int, Deeplink> = HashMap()

        init {
            for (deeplink in entries) {
                deeplinks[deeplink.id] = deeplink
            }
        }

        fun valueOf(id: Int): Deeplink? {
            return deeplinks[id]
        }

        /**
         * Splits the raw encoded query on & and then =, and decodes each side. The first
         * occurrence of a key wins, and a missing value becomes "". For example, "a=1&a=2&b&x=1=2"
         * gives a=1, b="" and x=1, since parts after a second = are ignored.
         */
        private fun getQueryParameters(data: Uri): Map<String, String> {
            val queryParamsMap: MutableMap<String, String> = HashMap()
            val encodedParams = data.encodedQuery
            if (SDKUiUtils.isEmpty(encodedParams))
                return queryParamsMap

            val pairs: Array<String> =
                encodedParams!!.split("&").toTypedArray()

            if (pairs.isNotEmpty()) {
                for (pair in pairs) {

                    val arr = pair.split("=").toTypedArray()
                    val key: String? = if (arr.isNotEmpty()) Uri.decode(arr[0]) else null
                    val value: String? = if (arr.size >= 2) Uri.decode(arr[1]) else null
                    // Keys that fail SDKUiUtils.isNotEmpty are dropped. The containsKey check
                    // keeps the earlier value when a key repeats.
                    if (SDKUiUtils.isNotEmpty(key) && !queryParamsMap.containsKey(key)) {
                        queryParamsMap[key!!] = value ?: ""
                    }
                }
            }

            return queryParamsMap
        }

        /**
         * The match is exact and case-sensitive against description, so "join" picks SHARED_ROOM
         * while "Join" or an unknown name returns null.
         */
        @JvmStatic
        fun parseDeeplink(
            context: Context?, data: String, options: Bundle,
            id: Int
        ): TaskStackBuilder? {
            for (deeplink in entries) {
                if (data == deeplink.description) {
                    return deeplink.taskStack(context, options, id)
                }
            }
            return null
        }

        /**
         * Parses the query parameters of the given uri into a Bundle.
         * @param uri deeplink uri, may be null.
         * @return Bundle holding the query parameters
         */
        @JvmStatic
        fun parseOptions(uri: Uri?): Bundle {
            // A null uri, or one without query parameters, yields an empty Bundle. Every value is
            // stored as a String.
            val options = Bundle()
            val params = if (uri != null) getQueryParameters(uri) else null
            if (params != null && params.isNotEmpty()) {
                for (key in params.keys) {
                    options.putString(key, params[key])
                }
            }
            return options
        }
    }
}
