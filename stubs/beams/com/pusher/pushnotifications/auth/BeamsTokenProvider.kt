// Stand-in for Pusher Beams' auth package (com.pusher:push-notifications-android), which can't run
// here: the token provider asks the app's own auth endpoint for a Beams token, as the SDK does.
package com.pusher.pushnotifications.auth

import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

data class AuthData(val headers: Map<String, String>, val queryParams: Map<String, String>)

interface AuthDataGetter {
    fun getAuthData(): AuthData
}

interface TokenProvider {
    fun fetchToken(userId: String): String
}

/** GETs [authUrl] with the user id and the getter's headers and query; the answer is {"token": "..."}. */
class BeamsTokenProvider(private val authUrl: String, private val authDataGetter: AuthDataGetter) : TokenProvider {
    override fun fetchToken(userId: String): String {
        val authData = authDataGetter.getAuthData()
        val query = (authData.queryParams + ("user_id" to userId)).entries.joinToString("&") {
            "${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}"
        }
        val connection = URL(authUrl + (if ('?' in authUrl) "&" else "?") + query).openConnection() as HttpURLConnection
        try {
            authData.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IllegalStateException("Beams auth refused: HTTP ${connection.responseCode}")
            }
            return JSONObject(connection.inputStream.bufferedReader().readText()).getString("token")
        } finally {
            connection.disconnect()
        }
    }
}
