// Stand-in for the app's backend (the REST API of network/NetworkApi.kt under /api/, the Pusher
// auth endpoints, and the audio and image files the app fetches), which can't be had here; the
// Pusher websocket (StubPusher) listens on the next port, as the app's setting expects. It
// answers from stubs/server/backend-data.json and from what the app sends: logins are checked
// against the users' passwords, tokens are issued per login and must belong to the caller, and
// preference, favourite and password changes are stored and read back.
package com.melvetro.stubs

import com.melvetro.main.utils.urls.UrlPath
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class StubBackend(dataFile: File = File("stubs/server/backend-data.json")) {
    class Request(val method: String, val path: String, val query: Map<String, String>, val authorization: String?, val body: String)
    private class Reply(val status: Int, val body: ByteArray, val type: String)

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    @Suppress("UNCHECKED_CAST")
    private val data = json.fromJson(dataFile.readText()) as Map<String, Any?>
    private val users = list(data["users"]).map { it.toMutableMap() }
    private val articles = list(data["articles"])
    private val podcasts = list(data["podcasts"])
    private val tokens = Collections.synchronizedMap(mutableMapOf<String, Int>())
    private val expiredTokens = Collections.synchronizedSet(mutableSetOf<String>())
    private val favorites = mutableMapOf<Int, MutableSet<Int>>()
    private var server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** Every request the app made, in order. */
    val requests: MutableList<Request> = Collections.synchronizedList(mutableListOf())
    val deviceTokens = mutableListOf<String>()
    /** Paths whose requests get their connection closed with no answer, as when the network drops. */
    val unreachable: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())
    /** Episodes whose audio file answers 503 for now. */
    val unavailableAudio: MutableSet<Int> = Collections.synchronizedSet(mutableSetOf())
    val pusherAppKey = map(data["pusher"])["app_key"] as String
    val pusherSecret = map(data["pusher"])["app_secret"] as String
    val origin: String get() = "http://127.0.0.1:${server.address.port}"
    val apiBaseUrl: String get() = "$origin/api/"
    /** The Pusher Channels websocket, on the backend's port + 1. */
    lateinit var pusher: StubPusher

    fun start(): StubBackend = apply {
        // Another port pair when the next port is taken.
        while (!StubPusher(server.address.port + 1, pusherAppKey, ::pusherSignature).also { pusher = it }.startListening()) {
            server.stop(0)
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        }
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun stop() {
        server.stop(0)
        pusher.stop()
    }

    /** A token as a login of [userId] would get it. */
    fun issueToken(userId: Int): String = "tok-${UUID.randomUUID()}".also { tokens[it] = userId }

    /** [token] is refused (401) from now on, but may still be traded once at refresh/token. */
    fun expireToken(token: String) = expiredTokens.add(token)

    /** [token] is refused everywhere, refresh/token included. */
    fun revokeToken(token: String) = tokens.remove(token)

    fun user(id: Int): Map<String, Any?> = users.first { int(it["id"]) == id }

    fun setUnread(userId: Int, count: Int) = synchronized(users) { users.first { int(it["id"]) == userId }["unread"] = count }

    private fun handle(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            decode(it.substringBefore('=')) to decode(it.substringAfter('=', ""))
        }
        val body = exchange.requestBody.readBytes().decodeToString()
        val form = body.split('&').filter { '=' in it }.associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=')) }
        val request = Request(exchange.requestMethod, exchange.requestURI.path, query + form,
            exchange.requestHeaders.getFirst("Authorization"), body)
        requests.add(request)
        if (request.path in unreachable) return
        val reply = try {
            route(request)
        } catch (e: Exception) {
            text(500, e.toString())
        }
        exchange.responseHeaders.add("Content-Type", reply.type)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.write(reply.body)
    }

    private fun route(request: Request): Reply {
        val parts = request.path.trim('/').split('/')
        if (parts.first() == "audio") return audio(parts.last().substringBefore('.').toInt())
        if (parts.first() == "img") return Reply(200, placeholderPng, "image/png")
        if (parts.first() != "api") return text(404, "Not found")
        val p = parts.drop(1)
        val q = request.query
        val token = request.authorization?.removePrefix("Bearer ")
        val userId = token?.takeIf { it !in expiredTokens }?.let { tokens[it] }
        fun authed(block: (Map<String, Any?>) -> Reply): Reply =
            if (userId == null) text(401, "Unauthenticated.") else block(user(userId))
        return when (p.first()) {
            "sanctum" -> login(q["email"].orEmpty(), q["password"].orEmpty())
            "checkAuth" -> authed { text(200, "ok") }
            // A known token, even an expired one, is traded once for a new one.
            "refresh" -> token?.let { tokens.remove(it) }?.let { ok(loginResponse(user(it))) } ?: text(401, "Unauthenticated.")
            "forgotPassword" -> if (users.any { it["email"] == q["email"] }) text(200, "We have e-mailed your password reset link.")
                else text(422, "We can't find a user with that e-mail address.")
            "front-page-list" -> ok(articles.map(::article))
            "add-device-token" -> text(200, "ok").also { deviceTokens.add(q["token"].orEmpty()) }
            "track" -> text(200, "ok")
            "favorites" -> authed { user ->
                val ids = synchronized(favorites) { favorites.getOrPut(int(user["id"])) { mutableSetOf() } }
                when (p.getOrNull(1)) {
                    "add" -> text(200, "ok").also { ids.add(p[2].toInt()) }
                    "remove" -> text(200, "ok").also { ids.remove(p[2].toInt()) }
                    else -> ok(articles.filter { int(it["id"]) in ids }.map(::article))
                }
            }
            "user" -> authed { user -> text(200, int(user["unread"]).toString()) }
            "getBasicUserInformation" -> authed { user ->
                ok(mapOf("success" to true, "body" to mapOf("displayName" to user["display_name"], "handle" to user["username"],
                    "avatarImage" to "$origin/img/${user["username"]}.png", "isAdmin" to user["is_admin"])))
            }
            "updatePassword" -> authed { user ->
                val password = q["password"].orEmpty()
                when {
                    password.length < 8 -> text(422, "The password must be at least 8 characters.")
                    password != q["password_confirmation"] -> text(422, "The password confirmation does not match.")
                    else -> text(200, "Password updated.").also { synchronized(users) { users.first { it["id"] == user["id"] }["password"] = password } }
                }
            }
            "getPushNotificationPrefs" -> authed { user -> ok(prefs(user)) }
            "updatePushNotificationPref" -> authed { user ->
                val prefs = map(user["prefs"]).toMutableMap()
                if (p[1] !in prefs) return@authed text(422, "Unknown preference ${p[1]}")
                prefs[p[1]] = when (p[2]) {
                    "enable" -> true
                    "disable" -> false
                    else -> return@authed text(422, "Unknown setting ${p[2]}")
                }
                synchronized(users) { users.first { it["id"] == user["id"] }["prefs"] = prefs }
                ok(prefs(user(int(user["id"]))))
            }
            "search" -> ok(page(articles.filter { (it["title"] as String).contains(decode(p[1]), ignoreCase = true) }, p))
            "browse" -> ok(page(articles.filter { it["category"] == p[1] }, p))
            "articleView" -> if (articles.any { int(it["id"]) == p[1].toInt() }) text(200, "ok") else text(404, "No such article")
            "privacy", "terms" -> ok(mapOf("paragraphs" to data[p.first()]))
            "podcasts" -> ok(podcasts.flatMap { series -> list(series["episodes"]).map { episode(series, it) + ("parentSlug" to series["slug"]) } })
            "getPodcastEpisodes" -> ok(mapOf("data" to podcasts.filter { it["slug"] == p[1] }.map { series ->
                series.filterKeys { it != "episodes" } + ("episodes" to list(series["episodes"]).map { episode(series, it) })
            }))
            "storePodcastPlay" -> authed { text(200, "ok") }
            "podcastPlay" -> text(200, "ok")
            "pusher" -> authed { user ->
                if (q["user_id"]?.substringBefore('-') != int(user["id"]).toString()) text(403, "Wrong user")
                else ok(mapOf("token" to "beams-${UUID.randomUUID()}"))
            }
            "broadcasting" -> authed { user ->
                val channel = q["channel_name"].orEmpty()
                if (!channel.startsWith("private-") || channel.substringAfterLast('.') != int(user["id"]).toString()) {
                    text(403, "Forbidden")
                } else {
                    ok(mapOf("auth" to "$pusherAppKey:${pusherSignature("${q["socket_id"]}:$channel")}"))
                }
            }
            else -> text(404, "Not found")
        }
    }

    /** HMAC-SHA256 of [value] with the app secret, hex encoded, as Pusher signs channel auths. */
    fun pusherSignature(value: String): String = Mac.getInstance("HmacSHA256").run {
        init(SecretKeySpec(pusherSecret.toByteArray(), "HmacSHA256"))
        doFinal(value.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    private fun login(email: String, password: String): Reply {
        val user = users.firstOrNull { it["email"] == email && it["password"] == password }
            ?: return ok(mapOf("success" to false, "message" to "These credentials do not match our records.", "body" to null))
        return ok(loginResponse(user))
    }

    private fun loginResponse(user: Map<String, Any?>) = mapOf("success" to true, "message" to null, "body" to mapOf(
        "expires_at" to System.currentTimeMillis() / 1000 + 24 * 3600, "id" to int(user["id"]), "token" to issueToken(int(user["id"])),
        "avatar_link" to "$origin/img/${user["username"]}.png", "display_name" to user["display_name"], "email" to user["email"],
        "profile_link" to "https://${UrlPath.HOST}/user/${int(user["id"])}", "username" to user["username"]))

    private fun prefs(user: Map<String, Any?>) = mapOf("prefs" to user["prefs"], "message" to "Preferences loaded.")

    private fun article(a: Map<String, Any?>) = mapOf("id" to int(a["id"]), "image_id" to a["image_id"], "is_featured_article" to a["featured"],
        "is_latest_article" to a["latest"], "is_opinion_article" to a["opinion"], "is_trending_article" to a["trending"],
        "is_premium" to int(a["premium"]), "path" to "/news/${a["slug"]}", "published_ago" to a["published_ago"], "slug" to a["slug"],
        "title" to a["title"], "commentCount" to int(a["comments"]))

    private fun episode(series: Map<String, Any?>, e: Map<String, Any?>) = mapOf("id" to int(e["id"]), "audio_url" to "$origin/audio/${int(e["id"])}.mp3",
        "watch_path" to "/podcasts/${series["slug"]}/${int(e["id"])}", "title" to e["title"], "description" to e["description"],
        "duration" to e["duration"], "published_on" to e["published_on"], "is_private" to int(e["is_private"]), "has_video" to int(e["has_video"]))

    private fun page(items: List<Map<String, Any?>>, p: List<String>) =
        items.drop(p.getOrNull(2)?.toInt() ?: 0).take(p.getOrNull(3)?.toInt() ?: 20).map(::article)

    /** Generated audio bytes: silent 32 kbit/s mono MP3 frames (MPEG-1 layer III, 144 bytes = 36 ms each) to the episode's size. */
    private fun audio(id: Int): Reply {
        val episode = podcasts.flatMap { list(it["episodes"]) }.firstOrNull { int(it["id"]) == id } ?: return text(404, "No such episode")
        if (id in unavailableAudio) return text(503, "Service Unavailable")
        val size = int(episode["audio_bytes"])
        val header = byteArrayOf(0xFF.toByte(), 0xFB.toByte(), 0x18, 0xC0.toByte())
        return Reply(200, ByteArray(size) { i -> header.getOrElse(i % 144) { 0 } }, "audio/mpeg")
    }

    private fun ok(value: Any?) = Reply(200, json.toJson(value).toByteArray(), "application/json")
    private fun text(status: Int, value: String) = Reply(status, value.toByteArray(), "text/plain")

    private companion object {
        @Suppress("UNCHECKED_CAST")
        fun list(value: Any?) = (value as? List<Map<String, Any?>>).orEmpty()
        @Suppress("UNCHECKED_CAST")
        fun map(value: Any?) = value as Map<String, Any?>
        fun int(value: Any?) = (value as Number).toInt()
        fun decode(value: String): String = URLDecoder.decode(value, "UTF-8")

        /** A 1x1 grey PNG. */
        val placeholderPng: ByteArray = java.io.ByteArrayOutputStream().also {
            val image = java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_RGB)
            image.setRGB(0, 0, 0x888888)
            javax.imageio.ImageIO.write(image, "png", it)
        }.toByteArray()
    }
}
