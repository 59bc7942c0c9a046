/*
 * Hosts the main screen, where bottom navigation items built from AppFlavor.fragmentHolders switch
 * a ViewPager of pre-built fragments, and a mini-player bar mirrors the media session. URLs from
 * DeeplinkReference, a "url" extra or a VIEW intent are read on every resume and new intent, sent
 * to their tab and its fragment, then cleared from the intent. Back presses and tab reselection
 * first unwind the current fragment, then MyPager's tab history. Long-pressing an image in a
 * WebView offers a DownloadManager download, and its completion receiver is tracked until it fires
 * or the activity is destroyed.
 */
package com.melvetro.main.ui.main

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.PersistableBundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.MediaMetadataCompat.METADATA_KEY_MEDIA_ID
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.ContextMenu
import android.view.GestureDetector
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.core.view.GestureDetectorCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.transition.Slide
import androidx.viewpager.widget.ViewPager

import com.melvetro.main.R
import com.melvetro.main.app_specific.AppFlavor
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.app
import com.melvetro.main.core.base.BaseViewModelActivity
import com.melvetro.main.core.base.fragments.BaseWebViewFragment
import com.melvetro.main.core.safeParseUri
import com.melvetro.main.core.thread
import com.melvetro.main.core.timestampToMSS
import com.melvetro.main.databinding.ActivityMainBinding
import com.melvetro.main.databinding.CustomBadgeLayoutBinding
import com.melvetro.main.media.MediaSessionConnection
import com.melvetro.main.media.serviceInstance
import com.melvetro.main.models.PodcastIds
import com.melvetro.main.network.ApiRepository
import com.melvetro.main.services.AppPermissions
import com.melvetro.main.services.PermissionManager
import com.melvetro.main.ui.dialog.Dialogs
import com.melvetro.main.ui.home.ListenPodcastFragment
import com.melvetro.main.ui.launch.DeeplinkReference
import com.melvetro.main.ui.launch.LaunchActivity
import com.melvetro.main.utils.urls.UrlPath
import com.melvetro.main.utils.urls.navigate
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.messaging.RemoteMessage
import com.pusher.pushnotifications.PushNotificationReceivedListener
import com.pusher.pushnotifications.PushNotifications

import kotlin.reflect.full.createInstance

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : BaseViewModelActivity<MainActivityViewModel>(MainActivityViewModel::class.java) {
    /**
     * Set in onCreate and read by loadUrl, the navigation listener, the badge getter and MyPager;
     * it stays null on the instance that is sent to LaunchActivity.
     */
    var binding : ActivityMainBinding? = null
    /**
     * Holds the WebView that last opened a context menu, so a later menu whose view is not a
     * WebView reuses it for the hit test.
     */
    var webView: WebView? = null
    /**
     * Guard for addFragment: while true, further calls are dropped until the running slide
     * transition has had time to finish.
     */
    var isAddingFragment = false
    /**
     * Created in onCreate and also set as the ViewPager adapter; loadUrl returns early while it is
     * null.
     */
    var myPager: MyPager? = null


    override fun onSaveInstanceState(
        outState: Bundle,
        outPersistentState: PersistableBundle
    ) {
        // The superclass gets a new empty Bundle and PersistableBundle, so whatever it writes does
        // not reach outState or outPersistentState.
        super.onSaveInstanceState(bundleOf(), PersistableBundle())


    }

    override fun onSaveInstanceState(outState: Bundle) {
        // As above, super writes into a new empty Bundle, so its own state does not end up in
        // outState.
        super.onSaveInstanceState(bundleOf())

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //route to launch activity if the main screen can't be shown yet
        if(!AppPreferences.canShowMainScreen){
            // Carries the action, data and "url" extra over so LaunchActivity receives the same
            // link this activity was opened with.
            var launchActivityIntent = Intent(this, LaunchActivity::class.java).apply{
                action = intent?.action
                data = intent?.data
                putExtra("url", intent?.getStringExtra("url"))
            }

            startActivity(launchActivityIntent)

            // finish() does not return from onCreate, so the return keeps the setup below from
            // running on this finishing instance.
            finish()
            return
        }

        if(AppPreferences.stillValid) {
            //valid, register for pushes
            val login = AppPreferences.login
            if (login != null) {
                // The listener is only set when stillValid is true and a login is stored; it only
                // logs the message.
                PushNotifications.setOnMessageReceivedListenerForVisibleActivity(
                    this,
                    object : PushNotificationReceivedListener {
                        override fun onMessageReceived(remoteMessage: RemoteMessage) {
                            Log.d("Pusher", "do something wonderful 🌈")
                        }
                    })
            }
        }

        // Makes the hardware volume keys control media volume while this activity is in front.
        volumeControlStream = AudioManager.STREAM_MUSIC




        // The also block stores the inflated binding in the property that the other methods read.
        var binding = ActivityMainBinding.inflate(layoutInflater).also{ binding = it }

        setContentView(binding.root)

        // One bottom navigation item per holder, in list order, so a holder's index in
        // fragmentHolders matches its ViewPager page.
        for(holder in AppFlavor.fragmentHolders){
            binding.navView.menu.add(Menu.NONE, holder.navId, Menu.NONE, getString(holder.titleId)).setIcon(holder.imageId)
        }

        // Keeps every page's fragment attached, so switching tabs never destroys a tab's WebView
        // or its navigation state.
        binding.viewpager.offscreenPageLimit = Int.MAX_VALUE

        myPager = MyPager(supportFragmentManager, binding.viewpager)
        binding.viewpager.adapter = myPager

        // A post event switches to the social tab. Setting selectedItemId runs
        // onNavigationItemSelectedListener, which moves the pager.
        Dialogs.postMadeEvent.observe(this){ value ->
            val tab = MainFragmentHolder.SocialFragmentHolder.navId
            if (binding.navView.selectedItemId != tab) {

                binding.navView.selectedItemId = tab
            }

            binding.navView.selectedItemId = tab
        }

        lifecycleScope.launch(Dispatchers.Main) {
            // Fetches the count on the main dispatcher; the badge updates through the prefChanged
            // observer below when the stored count changes.
            AppPreferences.updateNotificationCountFromServer()
        }
        AppPreferences.prefChanged.observe(this){
            if(it == AppPreferences.NEW_NOTIFICATION_COUNT)
                // The notificationsBadge getter inflates the badge on first access, so this also
                // creates it when it is missing.
                notificationsBadge?.updateBadge()
        }
        notificationsBadge?.updateBadge()

        binding.navView.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)

        setBottomSheet(binding)


        // A true value hides the bottom navigation and false shows it again.
        keyboardState.observe(this){ hidden ->
            binding.navView.visibility =
                if(hidden) View.GONE else View.VISIBLE
        }


        // Runs checkIntent on every resume, so a link that arrives while the activity is created
        // or brought back is handled once loadUrl's RESUMED check can pass.
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume(){
                checkIntent(intent)
            }
        })


        // Counts this creation as an app open and may show the review prompt.
        checkForAppReview()

    }

    override fun onResume() {
        super.onResume()
        // Reauthentication runs on the IO dispatcher and only for a logged-in user whose session
        // is no longer valid; guests are skipped.
        if(!AppPreferences.stillValid && !AppPreferences.isGuest) {
            lifecycleScope.launch(Dispatchers.IO) { ApiRepository.reauthenticateUser() }
        }
    }

    /**
     * Takes the first link found in this order: the stored DeeplinkReference.deeplink, then the
     * "url" extra after UrlPath.cleanUrl and safeParseUri, then the intent data, but only for
     * ACTION_VIEW. If all are missing it passes null, which just clears the intent.
     */
    private fun checkIntent(intent : Intent?) {
        intent ?: return
        var uri : Uri? = DeeplinkReference.deeplink
        if(uri == null) {
            uri = intent.getStringExtra("url")
                ?.let { UrlPath.cleanUrl(it) }
                ?.let { it.safeParseUri() }
            if (uri == null) {
                if(intent.action == Intent.ACTION_VIEW){
                    uri = intent.data
                } else {
                    uri = null
                }
            }
        }

        loadUrl(uri)
    }

    fun loadUrl(url: Uri?) {
        // A call before the activity is resumed does nothing, and the link stays in the intent, so
        // the next resume handles it.
        if(!lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
            return
        val binding = binding ?: return
        url ?: run {
            // With no link the intent and stored deeplink are still cleared.
            cleanIntent()
            return
        }

        val myPager: MyPager = myPager ?: return
        // A URL that UrlPath cannot map returns here without clearing, so the same intent is read
        // again on the next resume.
        val path: UrlPath = UrlPath.fromUrlString(url.toString())
            ?: return

        if(binding.navView.selectedItemId != path.preferredParent.navId)
            // Setting the item runs the navigation listener, which sets the pager's current page,
            // so the fragment fetched below belongs to the target tab.
            binding.navView.selectedItemId = path.preferredParent.navId


        val currentFragment = myPager.getCurrentFragment()

        // Lifecycle observers receive the events they missed when they are added, so this fires at
        // once if the fragment is already resumed, or later when the pager resumes it. It removes
        // itself after the first run, so the URL is navigated once.
        currentFragment.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume(){
                url.navigate(myPager.getCurrentFragment())
                currentFragment.lifecycle.removeObserver(this)
            }
        })

        // Clearing now keeps the next resume's checkIntent from routing the same link again.
        cleanIntent()
    }

    private fun cleanIntent() {
        /*
         * Once the received data is consumed, there is no need to handle it again,
         * so lets remove it.
         */
        intent.removeExtra("url")
        intent.action = null
        intent.data = null
        DeeplinkReference.deeplink = null
    }

    override fun onCreateContextMenu(
        menu: ContextMenu,
        v: View?,
        menuInfo: ContextMenu.ContextMenuInfo?
    ) {
        super.onCreateContextMenu(menu, v, menuInfo)
        // Returns when the view's context is not this activity, for example a view created with a
        // wrapped context.
        val activity = v?.getContext() as? MainActivity ?: return
        webView = v as? WebView ?: webView
        val result = webView?.getHitTestResult()
        val types = listOf(WebView.HitTestResult.IMAGE_TYPE, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)
        // Only plain images and images inside links get the download item; other long presses keep
        // the default menu.
        if(result == null || !types.contains(result.type))
            return

        menu.setHeaderTitle("Download Image From Below")

        val downloadImage = menu.add(
            Menu.NONE, 1, Menu.NONE, "Save - Download Image"
        )

        downloadImage
            .setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                override fun onMenuItemClick(menuItem: MenuItem): Boolean {

                    // For the two image hit types, extra holds the image's URL; without it the
                    // click falls through unhandled.
                    val url: String = result.extra ?: return false


                    if (URLUtil.isValidUrl(url)) {
                        activity.lifecycleScope.launch(Dispatchers.Main) {
                            // Suspends until the permission result is known, so the download is
                            // only queued after the user has answered.
                            val granted = PermissionManager.requestPermissionIfNeeded(activity, AppPermissions.WRITE_EXTERNAL_STORAGE)

                            if(!granted){
                                Toast.makeText(app, "Sorry, but you cannot download images at this time. Please enable storage settings so we can save this image.", Toast.LENGTH_LONG).show()
                                return@launch
                            }

                            val uri = Uri.parse(url)
                            val file = uri.lastPathSegment
                            val request = DownloadManager.Request(uri)

                            request.setNotificationVisibility(
                                DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                            )
                            val downloadManager =
                                app.getSystemService(DOWNLOAD_SERVICE) as DownloadManager

                            // The saved file name is the flavor's short name, an underscore and
                            // the last path segment of the URL, for example a name "app" and
                            // ".../cat.jpg" give "app_cat.jpg" in DCIM.
                            val destination = AppFlavor.fileShortName + "_" + file

                            request.setDestinationInExternalPublicDir(
                                Environment.DIRECTORY_DCIM,
                                destination
                            )
                            // The returned id is what the receiver below compares against each
                            // completion broadcast.
                            val downloadId = downloadManager.enqueue(request)

                            // The receiver ignores completion broadcasts for other downloads and
                            // unregisters itself when this download completes; if it has not
                            // completed by then, onDestroy unregisters it.
                            val receiver = object : BroadcastReceiver() {
                                override fun onReceive(context: Context?, intent: Intent?) {
                                    if (intent != null) {
                                        val completedId =
                                            intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                                        if (downloadId != completedId) return
                                        // The broadcast also ends a failed download, which its
                                        // status tells apart.
                                        val status = downloadManager.query(DownloadManager.Query().setFilterById(downloadId))?.use {
                                            if (it.moveToFirst()) it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) else null
                                        }
                                        Toast.makeText(
                                                app,
                                                if (status == DownloadManager.STATUS_SUCCESSFUL) "Image Downloaded Successfully."
                                                else "Sorry, but the image could not be downloaded.",
                                                Toast.LENGTH_LONG
                                            )
                                            .show()
                                        // After one matching broadcast the receiver unregisters
                                        // itself and leaves downloadReceivers, so onDestroy does
                                        // not unregister it a second time.
                                        activity.unregisterReceiver(this)
                                        activity.downloadReceivers.remove(this)
                                    }
                                }
                            }
                            val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                            // Android 14 requires an export flag; the broadcast comes from the
                            // download manager, another app, so the receiver is exported.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                                activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
                            else activity.registerReceiver(receiver, filter)
                            // Tracked so onDestroy can unregister it if the download has not
                            // completed before the activity goes away.
                            activity.downloadReceivers.add(receiver)
                        }
                    }
                    // Returning false lets the usual menu item handling continue; the download
                    // runs in the launched coroutine either way.
                    return false
                }
            })


    }


    /** The image downloads' receivers that are still registered. */
    private val downloadReceivers = mutableSetOf<BroadcastReceiver>()

    override fun onDestroy() {
        // Unregisters every receiver whose download has not yet completed, so none outlive the
        // activity.
        downloadReceivers.forEach { unregisterReceiver(it) }
        downloadReceivers.clear()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the intent lets checkIntent, loadUrl and cleanIntent read and clear the new
        // link, not the one the activity was created with.
        setIntent(intent)

        checkIntent(intent)
    }


    /**
     * Reselecting the current tab pops the tab's fragment stack with consumeBackPressedImmediate
     * until it returns false. If nothing was popped, a web view fragment is refreshed instead.
     * Choosing another tab moves the pager to that holder's index; true lets the bar show the item
     * as selected.
     */
    val onNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
            binding?.viewpager?.apply{
                var currentHolder = AppFlavor.fragmentHolders[currentItem]

                if(item.itemId == currentHolder.navId) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        var backCount = 0
                        // Each true result is one popped level, so backCount tells whether the tab
                        // was already at its root.
                        while(binding?.viewpager?.getMyPager()?.getCurrentFragment()?.consumeBackPressedImmediate() == true)
                            backCount++

                        if(backCount == 0)
                            (binding?.viewpager?.getMyPager()?.getCurrentFragment() as? BaseWebViewFragment<*, *>)?.refresh()
                    }

                    return@OnNavigationItemSelectedListener true
                }

                binding?.viewpager?.run {
                    // The index in fragmentHolders is also the page index, since the menu and
                    // MyPager are both built in that order.
                    val itemIndex = AppFlavor.fragmentHolders.indexOfFirst{ it.navId ==  item.itemId }
                    currentItem = itemIndex
                    return@OnNavigationItemSelectedListener true
                }
            }
            true


    }



    private fun checkForAppReview(){
        // The count is stored before the check. The prompt fires when the new count is 20, 50 or a
        // multiple of 100, for example 19 stored gives 20 and a prompt, while 120 gives none.
        val appOpenCount = AppPreferences.appOpenCount

        Log.i(
            "APPREVIEW",
            "OpenCount = ${appOpenCount}" )
        AppPreferences.appOpenCount = appOpenCount + 1

        val check = (appOpenCount + 1)
        val newTime = check % 100 == 0

        if(check == 20 || check == 50 || newTime) {
            Log.i(
                "APPREVIEW",
                "Review triggered, count: $check"
            )
            val manager = ReviewManagerFactory.create(applicationContext)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { request ->
                if (request.isSuccessful) {
                    // We got the ReviewInfo object
                    val reviewInfo = request.result
                    val flow = manager.launchReviewFlow(this, reviewInfo)
                    flow.addOnCompleteListener { _ ->
                        // The flow has finished. The API does not indicate whether the user
                        // reviewed or not, or even whether the review dialog was shown. Thus, no
                        // matter the result, we continue our app flow.
                        Log.i(
                            "APPREVIEW",
                            "Review flow completed"
                        )
                    }
                } else {
                    Log.i(
                        "APPREVIEW",
                        "Review Failed: ${request.exception?.localizedMessage}"
                    )
                    // A failed request rolls the count back, so the next open reaches the same
                    // count and asks again; for example 20 goes back to 19.
                    AppPreferences.appOpenCount =
                        AppPreferences.appOpenCount - 1
                }

            }
        } else {
            Log.i(
                "APPREVIEW",
                "App Count incremented but not time to request review: $check"
            )
        }
    }

    override fun onBackPressed() {
        // goBack suspends, so it runs in a main-dispatcher coroutine. The activity's default back
        // handling is never called, so back never finishes the activity from here.
        lifecycleScope.launch (Dispatchers.Main) {
            val viewPager = binding?.viewpager ?: return@launch
            val myPager = viewPager.getMyPager()

            myPager?.goBack()
        }

    }

    /**
     * Adds the fragment over fragHolder with a back stack entry named after its class by default.
     * With a slide, further calls are ignored for slideLength milliseconds, for example 300 ms, so
     * repeated taps cannot stack the same screen during the animation.
     */
    fun addFragment(fragment: Fragment, fragHolder : Int = R.id.fragment_holder, slideLength: Long = 0, backstackName: String? = fragment::class.java.canonicalName){
        if(isAddingFragment)
            return

        isAddingFragment = true

        val fragmentToAdd =
            if (slideLength > 0)
             slideTransition(fragment, slideLength)
            else fragment

        supportFragmentManager.beginTransaction()
            .add(fragHolder, fragmentToAdd)
            .addToBackStack(backstackName)
            .commit()


        // Without a slide there is no animation to wait for, so the guard is released at once.
        if(slideLength <= 0)
            isAddingFragment = false
        else thread {
                delay(slideLength)
                isAddingFragment = false
            }
    }

    private fun slideTransition(
        fragment: Fragment,
        slideLength: Long
    ): Fragment {
        val slide = Slide()
        slide.startDelay = 0
        slide.duration = slideLength
        // Only the enter transition is set, so the fragment slides in over slideLength ms and
        // leaves with no slide; the same instance is returned.
        fragment.enterTransition = slide
        return fragment
    }


    /**
     * Read at click time, so the player bar opens whatever the media session is playing then.
     */
    val nowPlaying: MediaMetadataCompat? get() = MediaSessionConnection.nowPlaying.value

    /**
     * On first access this inflates the badge layout into the fourth bottom navigation item and
     * caches the binding. It returns null without caching while the navigation bar or that item is
     * missing, so later accesses try again.
     */
    var notificationsBadge: CustomBadgeLayoutBinding? = null
        get() {
            field?.also { return it }
            val navView = binding?.navView ?: return null
            val navMenuView = if (navView.getChildAt(0) is BottomNavigationMenuView) {
                (navView.getChildAt(0) as BottomNavigationMenuView)
            } else return null
            val badgeContainerLayout = if (navMenuView.getChildAt(3) is BottomNavigationItemView) (navMenuView.getChildAt(3) as BottomNavigationItemView)
            else return null
            val menuItemLayoutBinding = CustomBadgeLayoutBinding.inflate(
                LayoutInflater.from(this),
                badgeContainerLayout,
                true
            )
            field = menuItemLayoutBinding

            return field
        }

    /**
     * The badge is shown only for a count above zero. It vibrates when the count is higher than
     * the number the badge currently shows and the app is in the foreground, then writes the new
     * count.
     */
    fun CustomBadgeLayoutBinding.updateBadge(){
        var visible : Boolean = AppPreferences.newNotificationCount > 0

        if (visible) {
            if (notificationsBadge.text.toString().toInt() < AppPreferences.newNotificationCount && this@MainActivity.isAppForegrounded) {
                window.decorView.rootView.performHapticFeedback(
                    HapticFeedbackConstants.LONG_PRESS
                )
            }
            notificationsBadge.visibility = View.VISIBLE
        } else {
            notificationsBadge.visibility = View.GONE
        }
        notificationsBadge.text = AppPreferences.newNotificationCount.toString()
    }


    private fun setBottomSheet(binding: ActivityMainBinding) {

        val customGestureDetector = object : GestureDetector.OnGestureListener {


            // Pixel and pixel-per-second limits: a vertical move over 120 px, at over 200 px/s,
            // with less than 250 px of sideways drift counts as a swipe.
            private val SWIPE_MIN_DISTANCE = 120
            private val SWIPE_MAX_OFF_PATH = 250
            private val SWIPE_THRESHOLD_VELOCITY = 200

            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // Since API 33 the first event may be null (its down event was not seen).
                e1 ?: return false
                try {
                    if (Math.abs(e1.x - e2.x) > SWIPE_MAX_OFF_PATH)
                        return false
                    // upward swipe
                    if (e1.y - e2.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                        // An upward swipe on the player bar acts as a tap, which opens the podcast
                        // screen through the click listener set below.
                        binding.topBarBottomSheet.performClick()

                    } else if (e2.y - e1.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {


                    }
                } catch (e: Exception) {
                }

                // Returning false leaves the touch unconsumed, so the bar still receives taps.
                return false
            }



            override fun onDown(e: MotionEvent?): Boolean {
                return false            }

            override fun onShowPress(e: MotionEvent?) {
            }

            override fun onSingleTapUp(e: MotionEvent?): Boolean {
                return false
            }

            override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
                return false            }

            override fun onLongPress(e: MotionEvent?) {
            }
        }

        val customGestureDetectorCompat = GestureDetectorCompat(this, customGestureDetector)


        // The detector only watches the touches; returning false keeps the normal click handling
        // on the bar.
        binding.topBarBottomSheet.setOnTouchListener { view, motionEvent ->
           customGestureDetectorCompat.onTouchEvent(motionEvent)
            false
        }

        fun checkTimeline(binding: ActivityMainBinding) {
            // Nothing is shown while the service or its player is missing; the duration is
            // formatted by timestampToMSS.
            val timelineDuration = serviceInstance?.exoPlayer?.duration ?: return
            val durationString = timestampToMSS(timelineDuration)

            binding.topBarDuration.text = durationString
        }

        // refresh the duration whenever the timeline changes
        serviceInstance?.timeline?.asLiveData()?.observeNotNull {
            checkTimeline(binding)
        }

        // observe changes to the nowPlaying metadata state
        viewModel.nowPlaying.asLiveData().observe(this) { metadata ->
            metadata ?: return@observe
            checkTimeline(binding)
            binding.topBarTitle.text = metadata.title
            binding.topBarSubtitle.text = metadata.subtitle
        }

        // observe the play button icon resource and set the image
        viewModel.mediaButtonRes.asLiveData().observe(this) { res ->
            binding.topBarMediaButton.setImageResource(res)
        }

        // observe the progress bar position
        viewModel.mediaPosition.asLiveData().observe(this) { pos ->
            binding.topBarPosition.text = timestampToMSS(pos)
        }

        binding.topBarMediaButton.setOnClickListener{
            // Plays the media id of the current item, and does nothing when nothing is playing.
            MediaSessionConnection.playMediaId(viewModel.nowPlaying.value?.id ?: return@setOnClickListener)
        }

        binding.topBarPosition.text = timestampToMSS(0)



        binding.topBarBottomSheet.setOnClickListener{
            // Opens the podcast screen only when the playing item has a media id that PodcastIds
            // can map; otherwise the tap does nothing.
            val podcastData = PodcastIds.fromUniqueId(nowPlaying?.getString(METADATA_KEY_MEDIA_ID) ?: return@setOnClickListener)?:return@setOnClickListener
            ListenPodcastFragment.show(
                podcastData,
                supportFragmentManager,
                ListenPodcastFragment::class.java.canonicalName!!
            )
        }
        binding.topBarClose.setOnClickListener{
            MediaSessionConnection.transportControls.stop()
        }

        // The bar is visible only while buffering, playing or paused; stopping from topBarClose
        // hides it.
        MediaSessionConnection.playbackState.asLiveData().observe(this){ playbackState ->

            binding.topBarBottomSheet.isVisible =
                playbackState != null && (playbackState?.state == PlaybackStateCompat.STATE_BUFFERING
                        || playbackState?.state == PlaybackStateCompat.STATE_PLAYING
                        || playbackState?.state == PlaybackStateCompat.STATE_PAUSED)
        }
    }


    /**
     * Null when the ViewPager's adapter is not a MyPager, which callers treat as nothing to do.
     */
    fun ViewPager.getMyPager(): MyPager? {
        return this.adapter as? MyPager
    }

    /**
     * Only the current page's fragment is resumed, which is what loadUrl's resume observer waits
     * for.
     */
    inner class MyPager(val fragmentManager: FragmentManager, val viewPager: ViewPager): FragmentPagerAdapter(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){
        /**
         * One instance per holder, built once by reflection in holder order, so position and
         * holder index always match and getItem hands out these same instances.
         */
        val fragments = AppFlavor.fragmentHolders.map{ it.fragment.createInstance() }
        var pagerHistory = mutableListOf<Int>()

        init {
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // Moves the selected page to the end of the history without duplicates, for
                // example [0, 1, 2] with page 1 selected becomes [0, 2, 1].
                override fun onPageSelected(position: Int) {
                    val fragment = fragments?.get(position) ?: return

                    pagerHistory = pagerHistory.filter{ it != position }.toMutableList()
                    pagerHistory.add(position)
                }
            })
        }

        fun getCurrentFragment() = fragments[viewPager.currentItem]

        /**
         * The current fragment first gets to handle back. Otherwise the tab from goBackGetLast is
         * selected, and the navigation listener then moves the pager. Returns whether the tab
         * changed.
         */
        suspend fun goBack(): Boolean{
            if(getCurrentFragment().consumeBackPressed())
                return true

            val last = goBackGetLast()


            var notOnCurrent = binding?.navView?.selectedItemId != AppFlavor.fragmentHolders[last]!!.navId
            if(notOnCurrent) {
                binding?.navView?.selectedItemId = AppFlavor.fragmentHolders[last]!!.navId
            }

            return notOnCurrent
        }

        /**
         * Pops history entries until one differs from the selected tab, for example [0, 2, 1] with
         * tab 1 selected pops 1 and returns 2. An empty history returns 0, the first tab.
         */
        private fun goBackGetLast(): Int{
            val last =  pagerHistory.removeLastOrNull() ?: return 0

            val currentIdIsSame = binding?.navView?.selectedItemId == AppFlavor.fragmentHolders[last]!!.navId

            if(currentIdIsSame){
                return goBackGetLast()
            }


            return last
        }

        /**
         * The page count is fixed at the number of holders.
         */
        override fun getCount() =  fragments.size
        override fun getItem(position: Int): Fragment =  fragments[position]
    }
}
