/*
 * Builds and posts one data notification per call. On a background thread it picks a large icon,
 * downloading it from displayImageUrl unless that is "default". It then builds an auto-cancelling,
 * high-priority notification on the given channel and attaches a tap action that opens
 * MainActivity with the url. A time-based id from createID serves as both the notification id and
 * the intent action, which keeps each tap intent distinct. On API 26+ the channel must already be
 * registered by NotificationChannelItem for the notification to appear.
 */
package com.melvetro.main.services.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.melvetro.main.R
import com.melvetro.main.core.ioThread
import com.melvetro.main.ui.main.MainActivity

import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object NotificationHelper {

    /**
     * Formats day of month, hour, minute and second as digits. For example, the 31st at 23:59:59
     * gives 31235959, which fits in an Int, and the 5th at 09:30:00 gives "05093000", which
     * becomes 5093000. Two calls in the same second return the same id.
     */
    fun createID(): Int {
        val now = Date()
        val fmt = SimpleDateFormat("ddHHmmss", Locale.US)
        return fmt.format(now)!!.toInt()
    }

    private const val ADMINISTER_REQUEST_CODE = 2019

    @JvmStatic
    fun createDataNotification(
        notificationChannel: NotificationChannelItem,
        context: Context,
        title: String,
        message: String,
        url: String,
        displayImageUrl: String
    ) {
        // Everything below, including the blocking image download, is handed to ioThread.
        ioThread {

            val id = createID()

            // The bundled logo is the fallback. It stays when the url is the literal "default" or
            // the download throws an IOException.
            var largeIcon = BitmapFactory.decodeResource(
                context.resources,
                R.drawable.small_logo
            )
            if (displayImageUrl != "default") {
                try {
                    (URL(displayImageUrl).content as InputStream).use { `in` ->
                        largeIcon = BitmapFactory.decodeStream(`in`)
                    }

                } catch (e: IOException) {
                    // The exception is only printed, and the logo already in largeIcon is used.
                    e.printStackTrace()
                }
            }
            val notification: NotificationCompat.Builder =
                NotificationCompat.Builder(context, notificationChannel.channelName)
                    .setSmallIcon(R.drawable.small_logo)
                    .setLargeIcon(largeIcon)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(message)
                    )
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
            val intent = Intent(context, MainActivity::class.java)
            // Tapping starts MainActivity in a fresh task, clearing any existing one, with the url
            // passed as an extra.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            intent.putExtra("url", url)
            // The request code is always 0, so this unique action is what makes each PendingIntent
            // distinct. Without it, a later notification would get back the earlier intent, along
            // with its old url extra.
            intent.action = id.toString()
            val pending = PendingIntent.getActivity(
                context,
                0,
                intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
            )
            notification.setContentIntent(pending)
            val notificationManager = NotificationManagerCompat.from(context)
            // Each post uses the id from the moment it was built, so a notification from a later
            // second is added alongside this one rather than replacing it.
            notificationManager.notify(id, notification.build())

        }
    }
}
