// Stand-in for Pusher Beams (com.pusher:push-notifications-android), which can't run here: only the
// members this app calls. It keeps the device's interests and the bound user id in memory, reports
// interest changes to the listener, and fetches the user's Beams token through the TokenProvider.
package com.pusher.pushnotifications

import android.app.Activity
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.pusher.pushnotifications.auth.TokenProvider
import kotlin.concurrent.thread

interface SubscriptionsChangedListener {
    fun onSubscriptionsChanged(interests: Set<String>)
}

interface PushNotificationReceivedListener {
    fun onMessageReceived(remoteMessage: RemoteMessage)
}

interface BeamsCallback<V, E> {
    fun onSuccess(vararg values: V?)
    fun onFailure(error: E)
}

class PusherCallbackError(val message: String, val cause: Throwable? = null)

class PusherAlreadyRegisteredAnotherUserIdException(message: String) : RuntimeException(message)

object PushNotifications {
    private val interests = linkedSetOf<String>()
    private var instanceId: String? = null
    private var userId: String? = null
    private var interestsListener: SubscriptionsChangedListener? = null
    private var visibleActivityListener: Pair<Activity, PushNotificationReceivedListener>? = null

    fun start(context: Context, instanceId: String) {
        // The context is ignored and only the id is kept, whereas the Beams SDK's start also
        // registers the device with FCM and the Beams service.
        this.instanceId = instanceId
    }

    fun getDeviceInterests(): Set<String> = synchronized(interests) { interests.toSet() }

    fun addDeviceInterest(interest: String) = changeInterests { interests.add(interest) }

    fun removeDeviceInterest(interest: String) = changeInterests { interests.remove(interest) }

    fun setOnDeviceInterestsChangedListener(listener: SubscriptionsChangedListener) {
        interestsListener = listener
    }

    /** Binds this device to [userId]; a device bound to another user must be cleared first. */
    fun setUserId(userId: String, tokenProvider: TokenProvider, callback: BeamsCallback<Void, PusherCallbackError>) {
        checkNotNull(instanceId) { "PushNotifications.start must be called before setUserId" }
        val current = this.userId
        if (current != null && current != userId) {
            throw PusherAlreadyRegisteredAnotherUserIdException("This device is already registered to $current")
        }
        thread(name = "beams-set-user-id") {
            try {
                tokenProvider.fetchToken(userId)
                this.userId = userId
                callback.onSuccess()
            } catch (e: Exception) {
                callback.onFailure(PusherCallbackError("Could not fetch the Beams token for $userId: ${e.message}", e))
            }
        }
    }

    fun clearAllState() {
        userId = null
        changeInterests { interests.clear(); true }
    }

    fun setOnMessageReceivedListenerForVisibleActivity(activity: Activity, listener: PushNotificationReceivedListener) {
        // The pair is stored here but never called, whereas the Beams SDK passes messages that
        // arrive while that activity is visible to this listener.
        visibleActivityListener = activity to listener
    }

    private fun changeInterests(change: () -> Boolean) {
        val changed = synchronized(interests) { change() }
        if (changed) interestsListener?.onSubscriptionsChanged(getDeviceInterests())
    }
}
