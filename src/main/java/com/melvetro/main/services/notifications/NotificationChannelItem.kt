/*
 * Defines the app's notification channels as enum constants and wraps the OS calls around them:
 * registering each channel, checking whether the user has blocked it, and opening the settings
 * screen where it can be turned back on. channelName doubles as the channel id, so
 * NotificationHelper posts to the same string that createNotificationChannel registered. On API
 * 26+ isChannelEnabledOS reads the registered channel, so it expects createChannels to have run
 * first.
 */
package com.melvetro.main.services.notifications

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationManagerCompat

import com.melvetro.main.core.app

enum class NotificationChannelItem(
    val channelName: String,
    val importance: Int,
    val showBadge: Boolean,
    val description: String,
) {
    BREAKING_NEWS("Breaking News", NotificationManager.IMPORTANCE_HIGH, true, "App notification channel.");

    fun openNotificationSettings(activity: Activity) {
        // Links to this app's notification settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26+ the settings page opens directly on this channel, found by channelName
            // because that string is its id.
            Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, app.packageName)
                .putExtra(Settings.EXTRA_CHANNEL_ID, channelName)
                .let(activity::startActivity)
        } else {
            // Older versions have no per-channel settings, so the app's details page opens
            // instead.
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.parse("package:${app.packageName}"))
                .let(activity::startActivity)
        }
    }

    fun isChannelEnabledOS(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // A channel the user has blocked has importance NONE. Any other level counts as
            // enabled.
            nm.getNotificationChannel(channelName).importance != NotificationManager.IMPORTANCE_NONE
        } else {
            // Below API 26 only the app-wide switch exists, so every constant gives the same
            // answer.
            NotificationManagerCompat.from(app).areNotificationsEnabled()
        }
    }

    fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id and the visible name are both channelName.
            val mChannel = NotificationChannel(channelName, channelName, importance).apply {
                description = this@NotificationChannelItem.description
                setShowBadge(showBadge)
            }
            // Registering a channel that already exists only updates its name and description, so
            // repeated calls do not duplicate it.
            app.getSystemService(NotificationManager::class.java)?.createNotificationChannel(mChannel)
        }
    }

    companion object {
        /**
         * Registers one channel per constant. It does nothing below API 26.
         */
        fun createChannels() = values().forEach { it.createNotificationChannel() }
    }
}
