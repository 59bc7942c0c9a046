/*
 * Turns each incoming push data message into a breaking-news notification, and silently drops any
 * message whose title, body, url or image field is missing.
 */
package com.melvetro.main.services.notifications

import android.util.Log

import com.google.firebase.messaging.RemoteMessage
import com.pusher.pushnotifications.fcm.MessagingService

class MyMessagingService : MessagingService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.i("NotificationsService", "Got a remote message that I'm processing on my own \uD83C\uDF89")

        // Each ?: return leaves onMessageReceived before the helper runs, so a blank title or url,
        // or any absent key, shows nothing. A blank body or image value is still passed on.
        NotificationHelper.createDataNotification(
            NotificationChannelItem.BREAKING_NEWS,
            this@MyMessagingService,
            remoteMessage.data["title"]?.takeUnless { it.isBlank() } ?: return,
            remoteMessage.data["body"] ?: return,
            remoteMessage.data["url"]?.takeUnless { it.isBlank() } ?: return,
            remoteMessage.data["displayImageUrl"] ?: return,
        )
    }
}
