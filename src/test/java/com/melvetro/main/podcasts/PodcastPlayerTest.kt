package com.melvetro.main.podcasts

import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.melvetro.main.R
import com.melvetro.main.TestBackend
import com.melvetro.main.app_specific.AppFlavor
import com.melvetro.main.awaitUntil
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.followStartedActivity
import com.melvetro.main.launchApp
import com.melvetro.main.logOutQuietly
import com.melvetro.main.media.MediaSessionConnection
import com.melvetro.main.media.serviceInstance
import com.melvetro.main.media.MusicService
import com.melvetro.main.ui.main.MainActivity
import com.melvetro.main.ui.main.MainFragmentHolder
import com.melvetro.main.utils.urls.UrlPath
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.widget.ImageView
import com.melvetro.main.ui.home.ListenPodcastFragment

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [HostMediaSession::class, HostMediaController::class, HostTransportControls::class])
class PodcastPlayerTest {
    companion object {
        @BeforeClass @JvmStatic fun backend() { TestBackend.server }
    }

    @After fun reset() = logOutQuietly()

    @Test
    fun explore() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        AppPreferences.isGuest = true
        launchApp()
        val main = followStartedActivity() as MainActivity
        main.binding!!.navView.selectedItemId = R.id.nav_podcasts
        shadowOf(Looper.getMainLooper()).idle()
        val tab = main.myPager!!.holders[AppFlavor.fragmentHolders.indexOf(MainFragmentHolder.PodcastFragmentHolder)]
        val web = tab.requireView().findViewById<WebView>(R.id.webview)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://${UrlPath.HOST}/podcasts/the-weekly-show/showEpisodes")
        shadowOf(Looper.getMainLooper()).idle()
        val list = tab.childFragmentManager.fragments.single()
        val rows = list.requireView().findViewById<RecyclerView>(R.id.recyclerview)
        awaitUntil("rows") { rows.adapter?.itemCount == 2 }
        rows.layout(0, 0, 1000, 2000)
        println("SERVICE ${serviceInstance}  state ${MediaSessionConnection.playbackState.value}")
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        println("FRAGS " + main.supportFragmentManager.fragments.map { it.javaClass.simpleName } + " sessions " + HostMediaSession.sessions.map { it.sessionToken.toString() + "/" + it.isActive } + " ctrls " + HostMediaSession.controllers.size)
        Thread.sleep(3000); shadowOf(Looper.getMainLooper()).idle()
        val created = MusicService::class.java.getDeclaredField("musicServiceCreated").apply { isAccessible = true }.get(serviceInstance) as MusicService.MusicServiceCreated
        println("SOURCE state " + created.mediaSource.state + " items " + created.mediaSource.toList().map { it.description.mediaId })
        awaitUntil("prepared", 20000) { MediaSessionConnection.playbackState.value.state != PlaybackStateCompat.STATE_NONE }
        println("STATE ${MediaSessionConnection.playbackState.value} NOW ${MediaSessionConnection.nowPlaying.value.description}")
        val dlg = main.supportFragmentManager.findFragmentByTag(ListenPodcastFragment::class.java.canonicalName) as ListenPodcastFragment
        println("TITLE " + dlg.binding!!.podcastTitle.text + " NOWVM " + dlg.viewModel.nowPlaying.value)
        dlg.binding!!.play.performClick()
        awaitUntil("playing", 20000) { MediaSessionConnection.playbackState.value.state == PlaybackStateCompat.STATE_PLAYING }
        Thread.sleep(1500); shadowOf(Looper.getMainLooper()).idle()
        println("STATE2 ${MediaSessionConnection.playbackState.value} pos ${serviceInstance!!.exoPlayer.currentPosition} dur ${serviceInstance!!.exoPlayer.duration}")
        println("BAR ${main.binding!!.topBarBottomSheet.visibility} ${main.binding!!.topBarTitle.text} ${main.binding!!.topBarPosition.text} ${main.binding!!.topBarDuration.text}")
        println("REQ " + TestBackend.server.requests.map { it.method + " " + it.path })
    }
}
