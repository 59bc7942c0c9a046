/*
 * AppPreferences keeps app state in one private SharedPreferences file. Login and user info are
 * stored as Moshi JSON and cached in memory; the file also holds downloaded podcast ids, podcast
 * series and episodes, playback positions, counters, flags and text size. Setting login saves it,
 * then configures or unsubscribes PusherManager, fetches the user's info in the background when
 * logged in, posts loginEvent and clears CacheUrl. A change listener registered in init forwards
 * every changed key to prefChanged and calls textSizeChanged callbacks when text size changes.
 * Series JSON is stored without its episodes, which live in podcastEpisodes and are joined back on
 * read.
 */
package com.melvetro.main.core

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvetro.main.core.livedata.ActionLiveDataItem
import com.melvetro.main.core.livedata.EventLiveData
import com.melvetro.main.core.livedata.MutableEventLiveData
import com.melvetro.main.core.livedata.postAction
import com.melvetro.main.media.download.DownloadHelper
import com.melvetro.main.models.BasicUserInfo
import com.melvetro.main.models.LoginSuccess
import com.melvetro.main.models.PodcastEpisodeDao
import com.melvetro.main.models.PodcastIds
import com.melvetro.main.models.podcasts.PodcastSeries
import com.melvetro.main.network.ApiRepository
import com.melvetro.main.network.PusherManager
import com.melvetro.main.ui.util.RestartApp
import com.melvetro.main.utils.urls.CacheUrl
import com.pusher.client.channel.PusherEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AppPreferences {

    const val prefName = "com.eresourcesfl.babylonbee.prefs"
    /**
     * The preferences file is created on first use.
     */
    val pref: SharedPreferences by lazy { app.getSharedPreferences(prefName, Context.MODE_PRIVATE) }
    /**
     * Each read returns a fresh Editor, so every edit.putX(...).apply() chain commits only its own
     * change.
     */
    val edit: SharedPreferences.Editor
        get() = pref.edit()


    /**
     * Inside ioThread it deletes the download directory and clears every key, then unsubscribes
     * Pusher; only after that does it restart the app with a toast extra inside uiThread. commit
     * rather than apply makes the clear finish before the restart.
     */
    fun logOut(){
        ioThread {
            DownloadHelper.getDownloadDirectory().deleteRecursively()
            edit.clear().commit()
            PusherManager.unsubscribe()
            uiThread {
                RestartApp.restart { it.putExtra("toast", "You have been logged out.") }
            }
        }
    }

    /**
     * Read once when the object initializes; unparsable stored JSON becomes null instead of
     * throwing.
     */
    private var cachedLogin: LoginSuccess? = pref.getString("loginValue", null)?.let {
        try {
            moshi.adapter(LoginSuccess::class.java).fromJson(it)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The stored ids are copied into a new mutable set, so the set returned by getStringSet is
     * never modified.
     */
    private val downloadedPodcastIds =
        mutableSetOf<String>().also { ids -> pref.getStringSet(downloadedBooksString, null)?.let { ids.addAll(it) } }
    /**
     * Holds the id most recently added or removed; postValue allows updates from any thread.
     */
    val downloadedPodcastsUpdated = MutableLiveData<String?>(null)
    val podcastEpisodes : PodcastEpisodeDao by lazy { PodcastEpisodeDao(pref) }

    private const val downloadedBooksString = "downloadedBooks"

    const val NEW_NOTIFICATION_COUNT = "newNotificationCount"

    private val mutableLoginEvent = MutableEventLiveData<ActionLiveDataItem>()
    val loginEvent: EventLiveData<ActionLiveDataItem> = mutableLoginEvent

    /**
     * Guests pass without a login or accepted terms; everyone else needs both.
     */
    val canShowMainScreen
        get() : Boolean {
            if (isGuest) return true
            if (login == null) return false
            if (!termsAccepted) return false
            return true
        }
    val isLoggedIn
        get() = login != null

    /**
     * A missing login counts as not valid.
     */
    val stillValid
        get() = login?.stillValid == true

    private var cachedUserInfo: BasicUserInfo? = null

    var userInfo: BasicUserInfo?
        get() {
            // The cache is reloaded only while it is null, so a missing or unparsable value is
            // re-read on every access.
            if (cachedUserInfo == null) cachedUserInfo = pref.getString("userInfo", null)?.let {
                try {
                    moshi.adapter(BasicUserInfo::class.java).fromJson(it)
                } catch (e: Exception) {
                    null
                }
            }
            return cachedUserInfo
        }
        set(value) {
            cachedUserInfo = value
            val userInfoJson = try {
                value?.let { moshi.adapter(BasicUserInfo::class.java).toJson(it) }
            } catch (e: Exception) {
                null
            }
            // Writing null removes the key.
            edit.putString("userInfo", userInfoJson).apply()
            // The login (JSON and cache) is rewritten with the new avatar, name and handle. When there is no
            // login, null is written, which removes the stored login value.
            if (value != null) {
                val newLogin = login?.copy(
                    avatarLink = value.avatarImage,
                    displayName = value.displayName,
                    username = value.handle
                )
                val newJson = try {
                    newLogin?.let { moshi.adapter(LoginSuccess::class.java).toJson(it) }
                } catch (e: Exception) {
                    null
                }
                edit.putString("loginValue", newJson).apply()
                cachedLogin = newLogin
            }
        }

    var login: LoginSuccess?
        get() {
            // Same lazy reload as userInfo: a null cache triggers another read of the stored JSON.
            if (cachedLogin == null) cachedLogin = pref.getString("loginValue", null)?.let {
                try {
                    moshi.adapter(LoginSuccess::class.java).fromJson(it)
                } catch (e: Exception) {
                    null
                }
            }
            return cachedLogin
        }
        set(value){
            cachedLogin = value
            val loginJson = try {
                value?.let { moshi.adapter(LoginSuccess::class.java).toJson(it) }
            } catch (e: Exception) {
                null
            }
            edit.putString("loginValue", loginJson).apply()
            // isLoggedIn reads login, which now returns the cachedLogin just assigned.
            if (isLoggedIn) {
                Log.i("LoginEvent", "Logged in and subscribing")
                PusherManager.config()
                // Runs in GlobalScope, so the fetch is not tied to any lifecycle and outlives the
                // caller.
                GlobalScope.launch(Dispatchers.IO) {
                    ApiRepository.getMyInfo()
                }
            } else {
                Log.i("LoginEvent", "Logged out and subscribing")
                PusherManager.unsubscribe()
            }
            // Observers hear about both login and logout, but only after the Pusher state has been
            // switched.
            mutableLoginEvent.postAction()
            CacheUrl.clearAll()
        }

    fun isDownloaded(id: String): Boolean = id in downloadedPodcastIds
    /**
     * Returns the backing set itself, so later adds and removes show through to callers.
     */
    fun downloadedPodcasts(): Set<String> = downloadedPodcastIds

    /**
     * The order is: update memory, notify observers, then persist asynchronously. Re-adding an
     * existing id still posts an update.
     */
    fun markAsDownloaded(id: String) {
        downloadedPodcastIds.add(id)
        downloadedPodcastsUpdated.postValue(id)
        pref.edit().putStringSet(downloadedBooksString, downloadedPodcastIds).apply()
    }

    fun removeDownload(id: String) {
        downloadedPodcastIds.remove(id)
        downloadedPodcastsUpdated.postValue(id)
        pref.edit().putStringSet(downloadedBooksString, downloadedPodcastIds).apply()
    }

    fun updateNotificationCount(pusherEvent: PusherEvent) {
        // An event with no data is ignored, and a null parse result leaves the count unchanged.
        moshi.adapter(NotificationCountPusher::class.java).fromJson(pusherEvent.data ?: return)?.let {
            newNotificationCount = it.count
        }
    }

    suspend fun updateNotificationCountFromServer(): Int{
        // A failed request or a non-integer result gives 0; for example, "abc" becomes 0.
        val num = ApiRepository.getNewNotificationCount().resultElseNull?.toIntOrNull() ?: 0
        newNotificationCount = num
        return num
    }

    var newNotificationCount: Int
        get() = pref.getInt(NEW_NOTIFICATION_COUNT,0)
        set(value) { pref.edit().putInt(NEW_NOTIFICATION_COUNT, value).apply() }

    /**
     * The stored series has an empty episode list, which is replaced by the episodes saved for
     * this slug. Any exception gives null.
     */
    suspend fun getPodcastDetails(slug: String) : PodcastSeries? = withContext(Dispatchers.IO) {
        try {
            moshi.adapter(PodcastSeries::class.java)
                .fromJson(pref.getString("PodcastSeries_${slug}", null))
                ?.copy(episodes = podcastEpisodes.getAllFromPodcast(slug).values.toList())
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Finds the episode, then loads its series through parentSlug; it returns null if either is
     * missing or an exception occurs.
     */
    suspend fun getPodcastsById(id: String) : PodcastSeries? = withContext(Dispatchers.IO) {
        try {
            val entity = podcastEpisodes.getPodcast(id) ?: return@withContext null
            val parentSlug = entity.parentSlug ?: return@withContext null
            getPodcastDetails(parentSlug)
        } catch (e: Exception){null}
    }

    /**
     * Episodes go to podcastEpisodes and the series is saved with an empty list, so each episode
     * is stored once. Failures are silently dropped.
     */
    suspend fun savePodcastDetails(podcastSeries: PodcastSeries) {
        try {
            val episodes = podcastSeries.episodes ?: listOf()
            podcastEpisodes.insert(*episodes.toTypedArray())
            val new = podcastSeries.copy(episodes = listOf())
            val json = moshi.adapter(PodcastSeries::class.java).toJson(new) ?: return
            pref.edit().putString("PodcastSeries_${podcastSeries.slug}", json).apply()
        } catch (e: Exception) {
            return
        }
    }

    private var cachedFirebaseToken: String? = null
    var firebaseToken: String?
        get() {
            if (cachedFirebaseToken == null) cachedFirebaseToken = pref.getString("firebaseToken", null)
            return cachedFirebaseToken
        }
        set(value) {
            cachedFirebaseToken = value
            edit.putString("firebaseToken", cachedFirebaseToken).apply()
        }

    /**
     * Returns 0 when no position has been saved.
     */
    fun getStartTimePodcastMillis(podcastIds: PodcastIds): Long = pref.getLong("startTime_${podcastIds.uniqueId}", 0)
    fun setStartTimePodcastMillis(podcastIds: PodcastIds, time: Long, length: Long) {
        // Positions are saved only for episodes at least 120000 ms long, and only when past the
        // first 5000 ms and before the last 60000 ms. For a length of 600000, a time of 545000 is
        // skipped because it is at least 540000, and so is 3000. In both cases the earlier saved
        // value stays.
        if (length < 120000) return
        val timeBuffer = 5000
        val endBuffer = 60000
        if (time < timeBuffer || time >= length - endBuffer) return
        edit.putLong("startTime_${podcastIds.uniqueId}", time).apply()
    }

    var sessionExpirationDate: Long
        get() = pref.getLong("expiryDate", 0)
        set(value) {
            // Compares the value with the current time in seconds: a value later than now stores
            // now, and any other value is stored as given.
            val current = System.currentTimeMillis() / 1000
            if (value > current) edit.putLong("expiryDate", current).apply()
            else edit.putLong("expiryDate", value).apply()
        }
    var isGuest: Boolean
        get() = pref.getBoolean("isGuest", false)
        set(value) {
            edit.putBoolean("isGuest", value).apply()
        }

    val firstOpen: Boolean
        get() = pref.getBoolean("firstOpen", true)

    fun didOpen() {
        edit.putBoolean("firstOpen", false)
            .apply()
    }
    /**
     * Guests always count as having accepted the terms.
     */
    var termsAccepted: Boolean
        get() = if(isGuest) true else pref.getBoolean("termsAccepted", false)
        set(value) {
            edit.putBoolean("termsAccepted", value).apply()
        }
    var appOpenCount: Int
        get() = pref.getInt("appOpenCount", 0)
        set(value) = edit.putInt("appOpenCount", value).apply()

    /**
     * Callers add and remove their own callbacks; globalChanged invokes them with the newly read
     * size.
     */
    val textSizeChanged = mutableSetOf<((AppTextSize) -> Unit)>()
    /**
     * A missing key reads as the first ordered size, and a stored size matching no entry falls
     * back to MEDIUM.
     */
    var textSize: AppTextSize
        get() = pref.getInt(
            "textZoom",
            AppTextSize.ordered.first().size
        ).let { storedSize -> AppTextSize.ordered.firstOrNull { it.size == storedSize } ?: AppTextSize.MEDIUM }
        set(value) {
            edit.putInt("textZoom", value.size).apply()
        }
    fun incrementTextSize(): AppTextSize {
        val currentIndex = AppTextSize.ordered.indexOf(textSize)
        // Moves to the next size and wraps after the last; with three sizes, index 2 goes to 0.
        val nextIndex = (currentIndex + 1).let { if (it < AppTextSize.ordered.size) it else 0 }
        textSize = AppTextSize.ordered[nextIndex]
        return textSize
    }
    
    private val prefChangedMutable = MutableEventLiveData<String>()
    val prefChanged: LiveData<String> = prefChangedMutable

    /**
     * Kept in a property so the listener stays strongly referenced for the object's lifetime. A
     * null key stops it before anything is posted.
     */
    val globalChanged = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "textZoom") textSizeChanged.forEach { it.invoke(textSize) }
        prefChangedMutable.postEvent(key ?: return@OnSharedPreferenceChangeListener)
    }

    /**
     * Runs after the property initializers above, so the listener is registered once per process.
     */
    init {
        pref.registerOnSharedPreferenceChangeListener(globalChanged)
    }


    /**
     * Enables AppPreferences[key] syntax; a missing value yields the key's own defValue.
     */
    operator fun get(preferenceKeyBoolean: PreferenceKeyBoolean): Boolean =
        pref.getBoolean(preferenceKeyBoolean.key, preferenceKeyBoolean.defValue)
    operator fun set(preferenceKeyBoolean: PreferenceKeyBoolean, item: Boolean) =
        pref.edit().putBoolean(preferenceKeyBoolean.key, item).apply()

}
