// Stand-in for Pusher Beams' FCM service (com.pusher:push-notifications-android), which can't run
// here: the app's messaging service extends it, and it is the real Firebase messaging service.
package com.pusher.pushnotifications.fcm

import com.google.firebase.messaging.FirebaseMessagingService

/**
 * Empty here; the SDK's version also forwards new FCM tokens to Beams.
 */
abstract class MessagingService : FirebaseMessagingService()
