// Stand-in for the Pusher Channels service (the websocket that com.pusher:pusher-java-client connects
// to), which can't be had here. It speaks the part of the protocol the app's client uses: the app key
// in the path is checked, each connection gets a socket id (pusher:connection_established), a
// subscription to a private channel needs the auth the backend signs for that socket and channel
// (else pusher:error), pusher:ping is answered with pusher:pong, and publish() sends an event to the
// channel's subscribers as the Pusher HTTP API would.
package com.melvetro.stubs

import com.squareup.moshi.Moshi
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class StubPusher(port: Int, private val appKey: String, private val sign: (String) -> String) :
    WebSocketServer(InetSocketAddress("127.0.0.1", port)) {
    private class Client(val socketId: String) {
        val channels: MutableSet<String> = ConcurrentHashMap.newKeySet()
    }

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val started = CountDownLatch(1)
    @Volatile private var listening = false

    init {
        isReuseAddr = true
    }

    /** Starts listening; false when the port could not be bound. */
    fun startListening(): Boolean {
        start()
        started.await(10, TimeUnit.SECONDS)
        return listening
    }

    /** Whether a connection is subscribed to [channel] now. */
    fun isSubscribed(channel: String) = connections.any { channel in it.client()?.channels.orEmpty() }

    /** Sends [event] with [dataJson] to every connection subscribed to [channel]; returns how many got it. */
    fun publish(channel: String, event: String, dataJson: String): Int =
        connections.filter { channel in it.client()?.channels.orEmpty() }
            .onEach { send(it, mapOf("event" to event, "channel" to channel, "data" to dataJson)) }.size

    override fun onStart() {
        listening = true
        started.countDown()
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        val key = handshake.resourceDescriptor.substringAfter("/app/").substringBefore('?')
        if (key != appKey) {
            send(conn, mapOf("event" to "pusher:error", "data" to mapOf("code" to 4001, "message" to "App key $key not in this cluster.")))
            conn.close(4001, "App key not in this cluster")
            return
        }
        val socketId = "${Random.nextInt(1, Int.MAX_VALUE)}.${Random.nextInt(1, Int.MAX_VALUE)}"
        conn.setAttachment(Client(socketId))
        send(conn, mapOf("event" to "pusher:connection_established",
            "data" to json.toJson(mapOf("socket_id" to socketId, "activity_timeout" to 120))))
    }

    override fun onMessage(conn: WebSocket, message: String) {
        val client = conn.client() ?: return
        @Suppress("UNCHECKED_CAST")
        val msg = json.fromJson(message) as Map<String, Any?>
        // pusher:unsubscribe is ignored here, unlike Pusher, which drops the subscription, so
        // isSubscribed stays true after it.
        when (msg["event"]) {
            "pusher:ping" -> send(conn, mapOf("event" to "pusher:pong", "data" to "{}"))
            "pusher:subscribe" -> {
                @Suppress("UNCHECKED_CAST")
                val data = (msg["data"] as? String)?.let { json.fromJson(it) } as? Map<String, Any?> ?: msg["data"] as Map<String, Any?>
                val channel = data["channel"] as String
                // Only private- channels are checked, so presence- channels, which Pusher also
                // makes sign, subscribe here without auth.
                if (channel.startsWith("private-") && data["auth"] != "$appKey:${sign("${client.socketId}:$channel")}") {
                    send(conn, mapOf("event" to "pusher:error", "data" to mapOf("code" to null,
                        "message" to "Invalid signature: Expected HMAC SHA256 hex digest of ${client.socketId}:$channel")))
                    return
                }
                client.channels.add(channel)
                send(conn, mapOf("event" to "pusher_internal:subscription_succeeded", "channel" to channel, "data" to "{}"))
            }
        }
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) = Unit

    override fun onError(conn: WebSocket?, ex: Exception) {
        // Without a connection the error is the server's own (e.g. the port is taken): it has stopped.
        if (conn == null) started.countDown()
    }

    private fun WebSocket.client(): Client? = getAttachment<Client>()

    private fun send(conn: WebSocket, message: Map<String, Any?>) = conn.send(json.toJson(message))
}
