/*
 * Connects the logged-in user to Pusher and Beams. It keeps an authenticated realtime connection
 * on a per-user private channel, whose events update the stored new-notification count. It also
 * starts Beams push notifications with a breaking-news device interest and, when logged in, a
 * Beams user id. config() is the entry point. Assigning the pusher property disconnects the old
 * client, subscribes channels and connects. unsubscribe() clears Beams state and drops the
 * connection.
 */
package com.melvetro.main.network

import android.util.Log
import com.melvetro.main.BuildConfig
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.BREAKING_NEWS_NOTIFICATION
import com.melvetro.main.core.app
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.PrivateChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.util.HttpAuthorizer
import com.pusher.client.util.UrlEncodedConnectionFactory
import com.pusher.pushnotifications.BeamsCallback
import com.pusher.pushnotifications.PushNotifications
import com.pusher.pushnotifications.PusherAlreadyRegisteredAnotherUserIdException
import com.pusher.pushnotifications.PusherCallbackError
import com.pusher.pushnotifications.SubscriptionsChangedListener
import com.pusher.pushnotifications.auth.AuthData
import com.pusher.pushnotifications.auth.AuthDataGetter
import com.pusher.pushnotifications.auth.BeamsTokenProvider
import org.json.JSONObject

object PusherManager {
	/**
	 * The setter keeps at most one client: it disconnects the previous one first, and it
	 * subscribes channels before connecting. Assigning null only disconnects.
	 */
	private var pusher: Pusher? = null
		set(value) {
			pusher?.disconnect()
			field = value
			if (value != null) {
				addPusherChannels()
				pusher?.connect()
			}
		}

	fun config() {
		configPusher()
		pushNotificationsStart();
	}

	private fun configPusher() {
		val options = PusherOptions()
		// Without a login token no authorizer can sign private-channel requests, so the connection
		// is dropped.
		val token = AppPreferences.login?.token
		if (token != null) {
			val connectionFactory = UrlEncodedConnectionFactory()
			val authorizer = HttpAuthorizer(BuildConfig.PUSHER_AUTH_URL, connectionFactory)
			authorizer.setHeaders(mutableMapOf("Authorization" to "Bearer ${token}"))
			options.authorizer = authorizer
			options.setCluster("us2")
			// A configured host overrides the cluster host, using PUSHER_PORT with TLS off.
			BuildConfig.PUSHER_HOST?.let { options.setHost(it).setWsPort(BuildConfig.PUSHER_PORT).setUseTLS(false) }
			pusher = Pusher("YOUR_PUSHER_APP_KEY", options)
		} else {
			pusher = null
		}
	}

	private fun pushNotificationsStart() {
		PushNotifications.start(app, "YOUR_BEAMS_INSTANCE_ID")

		// The interest is set before the login check, so logged-out devices still get it if the
		// preference allows.
		subscribeToBreakingNewsNotifications(true)

		PushNotifications.setOnDeviceInterestsChangedListener(object : SubscriptionsChangedListener {
			override fun onSubscriptionsChanged(interests: Set<String>) {
				Log.d("PusherManager", "Notifications changed. Now subscribed to: $interests")
			}
		})

		// Anonymous users stop here, with device interests but no Beams user id.
		if (AppPreferences.login == null) return

		val tokenProvider = BeamsTokenProvider(
			BuildConfig.BEAMS_AUTH_URL,
			object : AuthDataGetter {
				override fun getAuthData(): AuthData {
					// The token is read on each call, so a refreshed login token is sent.
					val tokenParams = hashMapOf("Authorization" to "Bearer ${AppPreferences.login?.token}")
					return AuthData(
							headers = tokenParams,
							queryParams = hashMapOf()
						)
				}
			}
		)

		try {
			// The Beams user id is the login id plus "-bee", so id 42 registers as "42-bee".
			PushNotifications.setUserId("${AppPreferences.login?.id}-bee", tokenProvider, object : BeamsCallback<Void, PusherCallbackError> {
				override fun onFailure(error: PusherCallbackError) {
					Log.e("PusherManager", "Could not login to Beams: ${error.message}")
				}

				override fun onSuccess(vararg values: Void?) {
					Log.i("PusherManager", "Beams login success")
				}
			})
		} catch (e: PusherAlreadyRegisteredAnotherUserIdException) {
			// Ensure that our local records of who the logged-in user is, match what the Beams state believes
			PushNotifications.clearAllState()

			// Initialise the SDK again, and reregister for all the interests
			this.config()
		}
	}

	private fun addOrRemoveDeviceInterest(interest: String, subscribe: Boolean) {
		if (subscribe) {
			// A null interest set counts as empty, so the interest is added.
			val registeredInterests = PushNotifications.getDeviceInterests()
			if (registeredInterests == null || !registeredInterests.contains(interest)) {
				PushNotifications.addDeviceInterest(interest);
			}
		} else {
			PushNotifications.removeDeviceInterest(interest);
		}
	}

	fun subscribeToBreakingNewsNotifications(subscribe: Boolean) {
		// Passing true with the preference off removes the interest rather than leaving it.
		addOrRemoveDeviceInterest("bee-breaking-news", (subscribe && BREAKING_NEWS_NOTIFICATION.get()));
	}

	fun unsubscribe() {
		Log.e("PusherManager", "unsubscribe id == ${AppPreferences.login?.id}")
		PushNotifications.clearAllState()
		pusher = null
	}

	/**
	 * The returned handler reads the integer key countId from the event JSON. For example,
	 * {"count":3} with "count" stores 3. Null data, bad JSON or a missing key throws, which is
	 * recorded to Crashlytics and leaves the count unchanged.
	 */
	private fun updateNotificationCount(countId: String): (PusherEvent?) -> Unit {
		return {
			try {
				val count = JSONObject(it?.data!!).getInt(countId)
				AppPreferences.newNotificationCount = count
			} catch (e: Exception) {
				FirebaseCrashlytics.getInstance().recordException(e)
			}
		}
	}

	private fun createPrivateChannelEventListener(onEvent: (PusherEvent?) -> Unit): PrivateChannelEventListener {
		return object : PrivateChannelEventListener {
			override fun onSubscriptionSucceeded(channelName: String?) {
				Log.e("PusherManager", channelName ?: "")
			}

			override fun onAuthenticationFailure(message: String?, e: Exception?) {
				Log.e("PusherManager", message, e)
			}

			override fun onEvent(data: PusherEvent?) {
				onEvent(data)
			}
		}
	}
	
	private fun addPusherChannels() {
		// With no login id, no channel is subscribed. The channel name embeds the id.
		val id = AppPreferences.login?.id ?: return
		val privateChannel = pusher?.subscribePrivate("private-user-notifications-bee.${id}", createPrivateChannelEventListener(updateNotificationCount("count"))) ?: return

		// The two event types carry the count under different keys, "newNotificationCount" and
		// "count".
		privateChannel.bind("App\\Events\\UserNotificationPublished", createPrivateChannelEventListener(updateNotificationCount("newNotificationCount")))
		privateChannel.bind("App\\Events\\AppUserNotificationPublished", createPrivateChannelEventListener(updateNotificationCount("count")))
	}
}
