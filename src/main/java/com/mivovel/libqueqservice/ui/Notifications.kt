/*
 * Builds and posts Android notifications for the service library. Creating an instance registers a
 * high-importance, silent channel on Android O and later, which both createNotification and
 * createNotificationQueue build on. createNotification only returns an ongoing notification for
 * the caller to post. clear cancels only what was posted under NOTIFICATION_TAG with
 * NOTIFICATION_ID, so it removes that notification only if the caller posted it with the same tag
 * and id. addNotification is separate: it registers its own channel and posts a fixed
 * notification.
 */
package com.mivovel.libqueqservice.ui

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.TaskStackBuilder
import android.content.Context
import android.graphics.Color
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.mivovel.libqueqservice.R
import java.util.Random

class Notifications(
    private val context: Context
) {

    companion object {
        private const val NOTIFICATION_CHANNEL = "process_app_running"
        private const val NOTIFICATION_NAME = "QueQService"
        private const val NOTIFICATION_TAG = "notification_tag"
        const val NOTIFICATION_ID = 100
    }

    private val notificationManager: NotificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel()
        }
    }

    fun clear() {
        notificationManager.cancel(NOTIFICATION_TAG, NOTIFICATION_ID)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {

        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL,
            NOTIFICATION_NAME,
            NotificationManager.IMPORTANCE_HIGH
        )

        channel.enableVibration(true)
        channel.enableLights(true)
        // Silences the channel itself; on O and later the channel's sound, not the builder's,
        // decides what plays.
        channel.setSound(null, null)

        notificationManager.createNotificationChannel(channel)
    }

    fun createNotification(
        title: String,
        message: String
    ): Notification {

        // On O and later the channel's high importance outweighs PRIORITY_LOW, so the priority and
        // null sound here only matter on older versions.
        val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
            .setSmallIcon(R.drawable.ic_notification_cached)
            .setTicker(NOTIFICATION_NAME)
            .setContentTitle(title)
            .setAutoCancel(false)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setSound(null)

        builder.setContentText(message)

        return builder.build().apply {
            // Assigning replaces every flag build() set with just these two, which stop the
            // notification being swiped away or removed by clear-all.
            flags = Notification.FLAG_NO_CLEAR or Notification.FLAG_ONGOING_EVENT
        }

    }

    /**
     * Uses the passed context rather than the constructor's but posts on this class's channel, so
     * it relies on init having registered it.
     */
    fun createNotificationQueue(title: String, message: String, context: Context){
        var notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(message)
            .setVibrate(longArrayOf(100, 100, 100, 100))
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        builder.setContentText(message)
        randomNotification(notificationManager, builder)

    }

    private fun randomNotification(
        manager: NotificationManager,
        mBuilder: NotificationCompat.Builder
    ) {
        // nextInt(1001) yields 0 to 1000 inclusive; a repeated id replaces the notification
        // already shown under it.
        val id = Random().nextInt(1000 + 1)
        manager.notify(id, mBuilder.build())
    }

    /**
     * Registers its own channel with red lights and a vibration pattern, then posts fixed text
     * under id 234, so each call replaces the last; a null manager means nothing is posted.
     */
    fun addNotification(context: Context) {
        val NOTIFICATION_CHANNEL = "my_channel_01"
        val CHANNEL_NAME:CharSequence = "my_channel"

        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                NOTIFICATION_CHANNEL,
                CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH
            )
            notificationChannel.description = "This is my channel"
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED
            notificationChannel.enableVibration(true)
            notificationChannel.vibrationPattern = longArrayOf(
                100, 200, 300, 400, 500,
                400, 300, 200, 400
            )
            notificationChannel.setShowBadge(true)
            manager?.createNotificationChannel(notificationChannel)
        }
        val stackBuilder = TaskStackBuilder.create(context)
        val mBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
            .setContentTitle("TA D005")
            .setContentText("ส่งมาจากแผนกทันตกรรม")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setColor(context.resources.getColor(android.R.color.holo_red_dark))

        manager?.notify(234, mBuilder.build())
    }



}
