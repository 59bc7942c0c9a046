/*
 * Plays podcast episodes in a dialog through a shared media session. When the podcast data
 * arrives, its episodes go to the playback service, and a background loop keeps asking the session
 * to prepare the chosen episode until it leaves STATE_NONE; then the title, description and
 * artwork are shown. The buttons and the seekbar send transport-control commands. Observers on
 * view-model flows and on the session's playback state keep the seekbar, duration, play icon and
 * skip buttons current. All observers are bound to a custom lifecycle that starts when the dialog
 * is shown and is destroyed on dismiss or view teardown.
 */
package com.melvetro.main.ui.home

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.asLiveData
import com.melvetro.main.R
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.base.fragments.argumentsElseCreate
import com.melvetro.main.core.ktx.putItem
import com.melvetro.main.core.ktx.toUri
import com.melvetro.main.core.observeOnceSuccess
import com.melvetro.main.core.secToMilli
import com.melvetro.main.core.showButtonColors
import com.melvetro.main.core.ioThread
import com.melvetro.main.core.uiThread
import com.melvetro.main.core.timestampToMSS
import com.melvetro.main.databinding.FragmentPodcastListenBinding
import com.melvetro.main.media.MediaSessionConnection
import com.melvetro.main.media.NOTHING_PLAYING
import com.melvetro.main.media.extensions.from
import com.melvetro.main.media.serviceInstance
import com.melvetro.main.models.PodcastEpisode
import com.melvetro.main.models.PodcastIds
import com.melvetro.main.ui.dialog.Dialogs
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import kotlinx.coroutines.delay

class ListenPodcastFragment : DialogFragment() {

    /**
     * True while the user drags the seekbar, so the position observer stops moving the thumb under
     * the finger.
     */
    var isSeeking = false
    /**
     * Set in onCreateDialog before config runs, so the podcast observer can write the title
     * through it.
     */
    var binding: FragmentPodcastListenBinding? = null

    /**
     * Read from the arguments on every access under the PodcastIds canonical class name, and null
     * when absent.
     */
    val podcastIds get() = argumentsElseCreate().getParcelable<PodcastIds>(PodcastIds::class.java.canonicalName)

    val viewModel: ListenPodcastViewModel by lazy {
        ViewModelProviders.of(this)
            .get(ListenPodcastViewModel::class.java)
    }


    companion object {
        /**
         * Shared by all instances: set in show and when the dialog appears, cleared on dismiss and
         * in onDestroyView.
         */
        private var isShowing = false

        @JvmStatic
        private fun newInstance(podcastIds: PodcastIds): ListenPodcastFragment {
            return ListenPodcastFragment().also { it.argumentsElseCreate().putItem(podcastIds) }
        }

        fun show(
            podcastIds: PodcastIds,
            fragmentManager: FragmentManager,
            tag: String?
        ) {
            // A second call before dismissal is ignored. The flag is set before show, so quick
            // repeated calls open only one dialog.
            if (isShowing) return
            isShowing = true
            newInstance(podcastIds).show(fragmentManager, tag)
        }

        /**
         * Reports true at once when no media id is current (null or blank) or when the current id
         * equals this episode's cachePath(); otherwise it asks the user first.
         */
        fun checkIfPlaying(
            context: Context,
            podcast: PodcastEpisode,
            callback: (response: Boolean) -> Unit
        ) {

            val mediaId =
                MediaSessionConnection.nowPlaying.value.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)

            if (mediaId.isNullOrBlank() || mediaId == podcast.cachePath()) {
                callback.invoke(true)
                return
            }
            // Either button also dismisses the dialog, so without this flag choosing Yes would
            // also report false.
            var playConfirmed = false
            AlertDialog.Builder(context)
                .setTitle("Podcast Playing")
                .setMessage("Another podcast is already playing.  Would you like to play this podcast instead?")
                .setPositiveButton("Yes") { _, _ ->


                    playConfirmed = true
                    // Wait until the current playback has fully stopped before reporting back
                    val liveData = MediaSessionConnection.playbackState.asLiveData()
                    // Uses observeForever because no lifecycle owner is available here. The
                    // observer ignores null states, reports true on the first STATE_NONE and then
                    // removes itself. It is registered before stop() so that transition is not
                    // missed.
                    liveData.observeForever(object : Observer<PlaybackStateCompat?> {
                        override fun onChanged(state: PlaybackStateCompat?) {
                            if (state == null) return
                            if (state.state == PlaybackStateCompat.STATE_NONE) {
                                callback(true)
                                liveData.removeObserver(this)
                            }

                        }
                    })

                    MediaSessionConnection.transportControls.stop()


                } // Yes
                .setNegativeButton("No") { _, _ -> } // No
                .setOnDismissListener {
                    if (!playConfirmed)
                        callback.invoke(false)
                }
                .showButtonColors()

        }
    }


    /**
     * Jump step for the back and forward buttons: 30 seconds.
     */
    private val JUMP_TIME_MILLI = 30000L

    /**
     * Recomputes the skip buttons' icons and enabled state from the session's advertised actions
     * and the current position.
     */
    fun handleSkips(binding: FragmentPodcastListenBinding) {
        val state = MediaSessionConnection.playbackState.value
        val seekBarPosition = viewModel.mediaPosition.value

        // Previous is allowed only when the session advertises it and either the current index
        // (null counts as 0) is above 0 or playback is at least 1000 ms in. For example, index 0
        // at 500 ms disables it, while index 0 at 1500 ms enables it.
        val hasPrev =
            if (state.actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L) viewModel.getCurrentIndex() ?: 0 > 0 || seekBarPosition >= 1000L else false

        binding.skipNext.setImageResource(
            if (state.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L) R.drawable.ic_skip_next_black_24dp
            else R.drawable.ic_skip_next_grey_24dp
        )

        binding.skipPrev.setImageResource(
            if (hasPrev) R.drawable.ic_skip_previous_black_24dp
            else R.drawable.ic_skip_previous_grey_24dp
        )

        binding.skipPrev.isEnabled = hasPrev

        binding.skipNext.isEnabled =
            state.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L

    }

    /**
     * Alias so the transport-control calls below read through one name.
     */
    private val mediaSessionConnection get() = MediaSessionConnection

    /**
     * The layout is inflated inside the generic dialog builder, and config runs there. At that
     * point the custom lifecycle is only CREATED, so observers are registered but receive nothing
     * until the dialog is shown.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val ctx = context!!
        val dialog = Dialogs.createGenericDialog(ctx) {
            FragmentPodcastListenBinding.inflate(LayoutInflater.from(ctx))
                .also {
                    binding = it
                    config(it)
                }
        }
        dialog.setOnShowListener {
            isShowing = true
            customLifecycleOwner.startListening()

        }
        // Dismissing sends ON_DESTROY, which also ends the preparation loop in config.
        dialog.setOnDismissListener {
            isShowing = false
            customLifecycleOwner.stopListening()
        }
        return dialog
    }

    /**
     * Covers teardown paths where the dismiss listener does not run.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        isShowing = false
        customLifecycleOwner.stopListening()
    }

    fun config(binding: FragmentPodcastListenBinding) {


        binding.audioToolbar.setOnClickListener { dismiss() }

        // Without ids in the arguments, only the toolbar dismissal is wired.
        val podcastSlugs = podcastIds ?: return
        val parentSlug = podcastSlugs.parentSlug

        viewModel.getPodcasts(parentSlug)
        this.binding?.buttons?.isEnabled = false

        // Private episodes are withheld from the service unless the user is logged in.
        viewModel.podcastLiveData.observeOnceSuccess(viewLifecycleOwner) { podcast ->
            serviceInstance?.loadMediaSource(
                podcast.episodes.filter { !(!AppPreferences.isLoggedIn && it.isPrivate) }
            )
            // Prefers the unique id derived from the media the session is already playing, and
            // falls back to the requested episode. If no episode matches, the title is not set and
            // nothing is prepared.
            val currentItem =
                currentMediaItem?.let { PodcastIds.fromUniqueId(it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) }?.uniqueId
                    ?: podcastSlugs.uniqueId
            val currentPodcast = podcast.episodes.firstOrNull {
                it.id == (currentItem)
            } ?: return@observeOnceSuccess
            this@ListenPodcastFragment.binding?.podcastTitle?.text = currentPodcast.title

            // Runs off the main thread, so the 20 ms delays do not block the UI.
            ioThread {
                // Keep asking the session to prepare the episode until it leaves STATE_NONE
                var state =
                    mediaSessionConnection.playbackState.value
                // Polls every 20 ms, repeating prepareFromMediaId until the session leaves
                // STATE_NONE. If the session never prepares the episode, this loop ends when the
                // dialog goes away.
                while (state.state == PlaybackStateCompat.STATE_NONE &&
                    customLifecycleOwner.lifecycle.currentState != Lifecycle.State.DESTROYED) {

                    mediaSessionConnection.transportControls.prepareFromMediaId(
                        currentPodcast.cachePath(),
                        null
                    )
                    delay(20)
                    state =
                        mediaSessionConnection.playbackState.value
                }
                // Builds metadata from the chosen episode plus the full list and shows it,
                // whatever state the loop ended in.
                uiThread {

                    val addablePodcast = MediaMetadataCompat.Builder().from(currentPodcast, podcast.episodes).build()
                    podcastUI(binding, addablePodcast)
                }
            }

        }


        // Registers the position, duration and play-icon observers.
        mediaMonitor(binding)

        // Refreshes the header each time the now-playing metadata changes. Null metadata is
        // skipped.
        viewModel.nowPlaying.asLiveData().observe(viewLifecycleOwner) {
            val metaData = it?.mediaMetadataCompat ?: return@observe


            podcastUI(binding, metaData)

        }





        binding.currentSpotSeekbar.text = timestampToMSS(0)

        // If the view model has now-playing metadata, its id goes to playMediaId. Otherwise the
        // requested episode is played, or the first episode if that id is not found. An empty list
        // does nothing.
        binding.play.setOnClickListener {

            val podcastMetadata = viewModel.nowPlaying.value

            if (podcastMetadata != null) {
                mediaSessionConnection.playMediaId(podcastMetadata.id)
            } else {

                val episodes = viewModel.getEpisodes().ifEmpty{null} ?: return@setOnClickListener
                val podcastToPlay =
                    episodes.firstOrNull { it.id == podcastSlugs.uniqueId } ?: episodes.firstOrNull()
                ?: return@setOnClickListener
                mediaSessionConnection.playMedia(podcastToPlay)
            }


        }




        // Seekbar progress is in whole seconds and is converted to milliseconds. For example, 20 s
        // gives 20000 − 30000 = −10000, which is clamped to 0.
        binding.backJump.setOnClickListener {
            val oldLocation = binding.seekbar.progress.secToMilli()
            var newLocation = oldLocation - JUMP_TIME_MILLI
            if (newLocation < 0)
                newLocation = 0L

            mediaSessionConnection.transportControls.seekTo(newLocation)
        }

        // Clamped to the seekbar maximum. For example, with max 600 s and progress 590 s, 620000
        // ms becomes 600000 ms.
        binding.forwardJump.setOnClickListener {
            val oldLocation = binding.seekbar.progress.secToMilli()
            var newLocation = oldLocation + JUMP_TIME_MILLI
            if (newLocation > binding.seekbar.max.secToMilli())
                newLocation = binding.seekbar.max.secToMilli()

            mediaSessionConnection.transportControls.seekTo(newLocation)
        }

        binding.skipNext.setOnClickListener {
            mediaSessionConnection.transportControls.skipToNext()

        }
        binding.skipPrev.setOnClickListener { mediaSessionConnection.transportControls.skipToPrevious() }

        // For example, 1.5 sits at index 2 and advances to 2f. 2f sits at index 3, and 4 exceeds
        // lastIndex, so it wraps to 1f.
        val speeds = listOf<Float>(1f, 1.25f, 1.5f, 2f)

        binding.speed.text = "${serviceInstance?.playbackSpeed ?: 1.0f}x"

        // Cycle through the playback speeds, wrapping back to the first one
        binding.speed.setOnClickListener {


            // A speed not in the list gives −1, which the increment turns into index 0, so the
            // next speed is 1f.
            var speedIndex = speeds.indexOf(serviceInstance?.playbackSpeed ?: 1.0f)


            ++speedIndex
            if (speedIndex > speeds.lastIndex) {
                speedIndex = 0
            }

            serviceInstance?.playbackSpeed = speeds[speedIndex]
            binding.speed.text = "${speeds[speedIndex]}x"

        }

        // Each playback-state change can change the advertised skip actions, so the skip buttons
        // are recomputed.
        mediaSessionConnection.playbackState.asLiveData().observe(viewLifecycleOwner) {

            handleSkips(binding)

        }

        // The time label follows the drag, but a seek is sent only on release, from the last
        // reported progress in seconds.
        binding.seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            var progress = 0
            override fun onProgressChanged(
                seekBar: SeekBar,
                progressValue: Int,
                fromUser: Boolean
            ) {
                progress = progressValue
                binding.currentSpotSeekbar.text = timestampToMSS(progress.secToMilli())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                isSeeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                isSeeking = false
                mediaSessionConnection.transportControls.seekTo(progress.secToMilli())

            }

        })


    }

    /**
     * Returns early when detached, since Glide needs a live context.
     */
    fun podcastUI(binding: FragmentPodcastListenBinding, metaData: MediaMetadataCompat) {
        if (context == null) return
        binding.podcastTitle.text =
            metaData.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)
        binding.podcastTitle.isSelected = true

        binding.podcastSubtitle.text =
            metaData.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION)


        // Loads the icon URI into the image view with 16-pixel rounded corners.
        Glide.with(binding.imageView3)
            .load(metaData.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI).toUri())
            .apply(RequestOptions.bitmapTransform(RoundedCorners(16)))
            .into(binding.imageView3)
    }

    /**
     * Metadata of the view model's now-playing item, or null when nothing is reported.
     */
    val currentMediaItem: MediaMetadataCompat?
        get() = viewModel.nowPlaying.value?.mediaMetadataCompat

    fun mediaMonitor(binding: FragmentPodcastListenBinding) {
        if (context == null) return

        // The timeline flow is optional. Each non-null emission reloads the duration from the
        // player.
        viewModel.timeline?.asLiveData()?.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            checkTimeline(binding)
        }

        // The button group is enabled only while nothing is playing: metadata null or equal to
        // NOTHING_PLAYING.
        viewModel.nowPlaying.asLiveData().observe(viewLifecycleOwner) { meta ->

            binding.buttons.isEnabled = meta == null || meta.mediaMetadataCompat == NOTHING_PLAYING

            if(currentMediaItem == meta?.mediaMetadataCompat) return@observe
            checkTimeline(binding)

        }

        viewModel.mediaButtonRes.asLiveData().observe(viewLifecycleOwner) { res ->
            binding.play.setImageResource(res)
        }

        // Positions arrive in milliseconds, and the seekbar works in whole seconds. For example,
        // 95400 ms puts the thumb at 95.
        viewModel.mediaPosition.asLiveData().observe(viewLifecycleOwner) { it ->
            if (!isSeeking) {
                binding.currentSpotSeekbar.text = timestampToMSS(it)
                binding.seekbar.progress = (it / 1000L).toInt()
                handleSkips(binding)

            }
        }

    }


    /**
     * Reads the duration straight from the service's player and sets the seekbar maximum in whole
     * seconds. Without a service or player, the labels stay unchanged.
     */
    private fun checkTimeline(binding: FragmentPodcastListenBinding) {
        val duration = serviceInstance?.exoPlayer?.duration

        if (duration != null) {
            binding.durationSeekbar.text = timestampToMSS(duration)
            binding.seekbar.max = (duration / 1000L).toInt()
        }
    }

    /**
     * Every observer that uses viewLifecycleOwner here follows the dialog's show and dismiss. This
     * also lets config register observers in onCreateDialog.
     */
    override fun getViewLifecycleOwner(): LifecycleOwner {
        return customLifecycleOwner
    }

    /**
     * Created with the fragment, so it already exists when onCreateDialog runs.
     */
    private val customLifecycleOwner = CustomLifecycleOwner()


    // Lifecycle that is started while the dialog is shown and destroyed once it goes away
    private class CustomLifecycleOwner : LifecycleOwner {

        private val mLifecycleRegistry = LifecycleRegistry(this)

        // Starts CREATED so observers can be added before the dialog shows without being delivered
        // values.
        init {
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        }

        // ON_DESTROY makes LiveData drop every observer bound to this owner.
        fun stopListening() {
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        }

        // Moves the lifecycle to STARTED, which activates the observers and delivers their latest
        // values.
        fun startListening() {
            mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        }

        override fun getLifecycle(): Lifecycle {
            return mLifecycleRegistry
        }
    }


}
