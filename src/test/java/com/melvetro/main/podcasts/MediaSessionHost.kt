/*
 * Robolectric shadows that let a MediaController reach a MediaSession inside one test process.
 * HostMediaSession records each session once it has a callback and keeps, per session token, the
 * last metadata and queue it was given, pushing metadata to matching controllers at once.
 * HostMediaController registers itself when built, takes metadata already set and reads the queue
 * from the kept map. HostTransportControls finds the session for its controller's token and calls
 * that session's callback binder by reflection. The shared lists and maps live in
 * HostMediaSession's companion and are cleared by its resetter between tests.
 */
package com.melvetro.main.podcasts

import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.os.Bundle
import android.os.Handler
import android.os.Process
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.annotation.Resetter
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaController
import org.robolectric.shadows.ShadowMediaSession
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList

/*
 * Stand-in for Android's media session service (system_server), which Robolectric leaves out: on a
 * device it relays a controller's transport commands to the session's callback binder, and the
 * session's metadata and queue to its controllers. Playback state already travels in-process
 * (androidx's own session binder), so it is left alone. Commands the app never sends are not
 * relayed. Used with
 * @Config(shadows = [HostMediaSession::class, HostMediaController::class, HostTransportControls::class]).
 */

@Implements(MediaSession::class)
class HostMediaSession : ShadowMediaSession() {
    /**
     * The MediaSession this shadow wraps, injected by Robolectric.
     */
    @RealObject private lateinit var session: MediaSession

    /** A session takes commands once it has a callback. */
    @Implementation
    protected fun setCallback(callback: MediaSession.Callback?, handler: Handler?) {
        // The @Direct reflector runs the real MediaSession method instead of this shadow again, so
        // the framework's own state is still set.
        reflector(SessionReflector::class.java, session).setCallback(callback, handler)
        // Only sessions with a callback join the list, since deliver needs their callback binder;
        // the membership check keeps a repeated setCallback from adding a duplicate.
        if (session !in sessions) sessions += session
    }

    @Implementation
    protected fun setMetadata(metadata: MediaMetadata?) {
        reflector(SessionReflector::class.java, session).setMetadata(metadata)
        // Kept per token so a controller built later still gets this metadata in its constructor.
        lastMetadata[session.sessionToken] = metadata
        // Controllers that already exist get the metadata and an onMetadataChanged callback right
        // away.
        controllers.filter { it.sessionToken == session.sessionToken }.forEach {
            Shadow.extract<ShadowMediaController>(it).apply { setMetadata(metadata); executeOnMetadataChanged(metadata) }
        }
    }

    @Implementation
    protected fun setQueue(queue: List<MediaSession.QueueItem>?) {
        reflector(SessionReflector::class.java, session).setQueue(queue)
        // The queue is not pushed; controllers read it on demand through
        // HostMediaController.getQueue.
        lastQueue[session.sessionToken] = queue
    }

    @ForType(MediaSession::class)
    private interface SessionReflector {
        @Direct fun setMetadata(metadata: MediaMetadata?)
        @Direct fun setQueue(queue: List<MediaSession.QueueItem>?)
        @Direct fun setCallback(callback: MediaSession.Callback?, handler: Handler?)
    }

    companion object {
        /**
         * Copy-on-write lists and synchronized maps, so iterating or reading while another thread
         * adds an entry does not fail.
         */
        val sessions = CopyOnWriteArrayList<MediaSession>()
        val controllers = CopyOnWriteArrayList<MediaController>()
        val lastMetadata: MutableMap<MediaSession.Token, MediaMetadata?> = Collections.synchronizedMap(mutableMapOf())
        val lastQueue: MutableMap<MediaSession.Token, List<MediaSession.QueueItem>?> = Collections.synchronizedMap(mutableMapOf())

        @Resetter @JvmStatic fun resetHost() {
            ShadowMediaSession.reset()
            sessions.clear()
            controllers.clear()
            lastMetadata.clear()
            lastQueue.clear()
        }
    }
}

@Implements(MediaController::class)
class HostMediaController : ShadowMediaController() {
    @RealObject private lateinit var controller: MediaController

    /**
     * Registers after the superclass constructor has run, and applies metadata the session already
     * set without a change callback, as nothing can be listening yet.
     */
    override fun __constructor__(context: Context?, token: MediaSession.Token?) {
        super.__constructor__(context, token)
        HostMediaSession.controllers += controller
        HostMediaSession.lastMetadata[token]?.let { setMetadata(it) }
    }

    /**
     * Null when the session never set a queue or no session has this token.
     */
    @Implementation
    protected fun getQueue(): List<MediaSession.QueueItem>? = HostMediaSession.lastQueue[controller.sessionToken]
}

@Implements(MediaController.TransportControls::class)
class HostTransportControls {
    @RealObject private lateinit var controls: MediaController.TransportControls

    /** Calls the session's callback binder as the service does: caller's package, pid and uid first. */
    private fun deliver(method: String, vararg args: Pair<Class<*>, Any?>) {
        // TransportControls is an inner class of MediaController, and its synthetic this$0 field
        // holds the owning controller.
        val controller = controls.javaClass.getDeclaredField("this$0").apply { isAccessible = true }.get(controls) as MediaController
        // The most recently registered session with the controller's token; with none, the command
        // is dropped without error.
        val session = HostMediaSession.sessions.lastOrNull { it.sessionToken == controller.sessionToken } ?: return
        // mCbStub is a private field of MediaSession holding its callback binder object, read here
        // by reflection.
        val stub = MediaSession::class.java.getDeclaredField("mCbStub").apply { isAccessible = true }.get(session)
        // Parameter types for getMethod are built as the caller's package, pid and uid first, then
        // the command's own: for seekTo that is String, int, int, long, where Int::class.java and
        // Long::class.java are the primitive types.
        val types = listOf<Class<*>>(String::class.java, Int::class.java, Int::class.java) + args.map { it.first }
        stub.javaClass.getMethod(method, *types.toTypedArray())
            .invoke(stub, controller.packageName, Process.myPid(), Process.myUid(), *args.map { it.second }.toTypedArray())
    }

    /**
     * Arguments travel as type and value pairs so the binder method is found by its exact
     * parameter types.
     */
    @Implementation protected fun prepareFromMediaId(mediaId: String?, extras: Bundle?) =
        deliver("onPrepareFromMediaId", String::class.java to mediaId, Bundle::class.java to extras)
    @Implementation protected fun play() = deliver("onPlay")
    @Implementation protected fun playFromMediaId(mediaId: String?, extras: Bundle?) =
        deliver("onPlayFromMediaId", String::class.java to mediaId, Bundle::class.java to extras)
    @Implementation protected fun pause() = deliver("onPause")
    @Implementation protected fun stop() = deliver("onStop")
    @Implementation protected fun seekTo(pos: Long) = deliver("onSeekTo", Long::class.java to pos)
    @Implementation protected fun skipToNext() = deliver("onNext")
    @Implementation protected fun skipToPrevious() = deliver("onPrevious")
}
