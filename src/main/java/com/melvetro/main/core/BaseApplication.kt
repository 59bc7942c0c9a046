/*
 * Application entry point that first stores itself in the global app reference, then sets up
 * time-zone data, notification channels, push, cached URLs and the media session. On the first
 * launch it calls ApiRepository.appOpen and, on API 24 and up, deletes a separately named shared
 * preferences file. It then marks the app as opened so this block runs once. Every launch fetches
 * the user's info on an IO coroutine.
 */
package com.melvetro.main.core

import android.app.Application
import android.os.Build
import com.melvetro.main.media.MediaSessionConnection
import com.melvetro.main.network.ApiRepository
import com.melvetro.main.network.PusherManager
import com.melvetro.main.services.notifications.NotificationChannelItem
import com.melvetro.main.utils.urls.CacheUrl
import com.jakewharton.threetenabp.AndroidThreeTen

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        app = this
        AndroidThreeTen.init(this)
        NotificationChannelItem.createChannels()
        PusherManager.config()
        CacheUrl.fetchDefaults()
        //init media session
        MediaSessionConnection
        if (AppPreferences.firstOpen) {
            ioThread {
                ApiRepository.appOpen()
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                deleteSharedPreferences("com.eresourcesfl.babylonbee.prefs")
            }
            AppPreferences.didOpen()
        }
        ioThread {
            ApiRepository.getMyInfo()
        }
    }
}
