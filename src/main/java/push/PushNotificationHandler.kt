/*
 * handle returns at once and does its work on a pool thread. It downloads the JSON, parses it,
 * looks up the type and builds that type's extra data. A notification is posted only when all
 * three type checks pass, and the send time is recorded afterwards. Any failure along the way,
 * network or parse, is logged and the push is dropped.
 */
package push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.session.AsyncExecutors
import app.session.Logger
import com.google.gson.Gson
import com.selrivio.threemenmorris.R
import com.selrivio.threemenmorris.model.FirebasePushNotification
import com.selrivio.threemenmorris.model.FirebasePushNotificationType
import compat.ContextInstaller
import net.ConnectivityHelper
import java.net.URL

/**
 * Takes the pushes the game-services SDK hands to the app: url is the address of the push's JSON
 * (a FirebasePushNotification). Its FirebasePushNotificationType decides whether the push is still
 * valid for this user and which screen it opens.
 */
object PushNotificationHandler {

    private const val CHANNEL_ID = "game_push"

    fun handle(url: String?, messageId: String?) {
        // A null or empty address is dropped before any thread is used.
        if (url.isNullOrEmpty()) return
        AsyncExecutors.threadPool.execute {
            try {
                val push = Gson().fromJson(URL(url).readText(), FirebasePushNotification::class.java)
                // An unknown type ends the task without posting anything.
                val type = FirebasePushNotificationType.valueOf(push.type) ?: return@execute
                val data = type.buildExtraData(push.extra)
                if (data != null && type.isValidationDataAvailable(data) && type.isValidNotification(data)) {
                    // The type id is used both as the PendingIntent request code and as the
                    // notification id under the message-id tag. A later push with the same type
                    // and message id therefore replaces the earlier notification, and
                    // FLAG_UPDATE_CURRENT refreshes the intent's extras.
                    post(ContextInstaller.context, messageId, type, push, type.intent(data).getPendingIntent(
                        type.id, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    ))
                    // The time is saved even when post returns early for lack of permission.
                    type.saveLastNotificationTime()
                }
            } catch (e: Exception) {
                Logger.logException(PushNotificationHandler::class.java.simpleName, e)
            }
        }
    }

    private fun post(context: Context, tag: String?, type: FirebasePushNotificationType, push: FirebasePushNotification, intent: PendingIntent?) {
        if (!ConnectivityHelper.hasNotificationPermission()) return
        // Channels exist from Android 8 on. Creating a channel that already exists changes
        // nothing, so it is done on every post without a first-time check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.app_icon)
            .setContentTitle(push.title)
            .setContentText(push.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(push.summary))
            .setContentIntent(intent)
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(tag, type.id, notification)
    }
}
