/*
 * Binds one episode row: its text fields, a watch button that opens the episode's watch link, a
 * row tap that plays the episode and records a listen, a progress bar built from the saved start
 * time, and a download toggle. A private episode stays locked until the user logs in. While it is
 * locked, the download button is hidden and a row tap shows a login dialog instead of playing.
 * Download state flows through a LiveData created on each bind and handed to DownloadHelper. Its
 * observer updates the icon and spinner, and bind seeds it with the stored downloaded flag.
 */
package com.melvetro.main.ui.home

import android.annotation.SuppressLint
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.melvetro.main.R
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.ioThread
import com.melvetro.main.core.mustBeLoggedInDialog
import com.melvetro.main.core.safeParseUri
import com.melvetro.main.databinding.ItemPodcastBinding
import com.melvetro.main.media.download.DownloadHelper
import com.melvetro.main.models.PodcastEpisode
import com.melvetro.main.network.ApiRepository
import com.melvetro.main.network.AppResult
import com.melvetro.main.ui.main.MainActivity
import com.melvetro.main.ui.util.activity
import java.util.concurrent.TimeUnit

class PodcastViewHolder(val binding: ItemPodcastBinding)
    : RecyclerView.ViewHolder(binding.root) {

    private var downloadResult: Pair<MutableLiveData<AppResult<Boolean>>, Observer<AppResult<Boolean>>>? = null

    @SuppressLint("SetTextI18n")
    fun bind(podcast: PodcastEpisode, play: (PodcastEpisode) -> Unit) {
        // An episode counts as private only when it is flagged private and the user is not logged
        // in, so a logged-in user sees every episode as public.
        val isPrivate = podcast.isPrivate && !AppPreferences.isLoggedIn
        val isPublic = !isPrivate

        binding.duration.text = podcast.duration
        binding.date.text = podcast.publishedOnPretty
        binding.title.text = podcast.title
        binding.description.text = podcast.description

        val video = safeParseUri(podcast.watchPath);
        if (!podcast.hasVideo) {
            binding.watch.setImageResource(R.drawable.ic_outline_add_comment_24_black)
        } else {
            binding.watch.setImageResource(R.drawable.ic_play_arrow_black_24dp)
        }
        // Visibility depends only on whether watchPath parses to a URI, and not on the icon chosen
        // above.
        binding.watch.visibility = if (video != null) View.VISIBLE else View.GONE
        binding.watch.setOnClickListener {
            if (video != null) {
                val context = it.activity
                // The link opens only when the view's activity is MainActivity; otherwise the tap
                // does nothing.
                if (context is MainActivity) {
                    context.loadUrl(video)
                }
            }
        }

        binding.root.setOnClickListener {
            if (isPublic) {
                play(podcast)
                // The listen is recorded on the IO thread after play is called, and its result is
                // not read.
                ioThread {
                    ApiRepository.storePodcastListen(podcast.parentSlug, podcast.podcastId)
                }
            }
            else {
                binding.root.context.mustBeLoggedInDialog("listen.")
            }
        }

        val durationMillis = podcast.durationMillis
        var timeMillis = AppPreferences.getStartTimePodcastMillis(podcast.podcastIds())
        val minuteMillis = TimeUnit.MINUTES.toMillis(1)
        // Progress shows only after more than one minute has been played; for example, 30,000 ms
        // saved hides both the bar and the label.
        val showProgress = timeMillis > minuteMillis
        binding.minLeft.visibility = if (showProgress) View.VISIBLE else View.GONE

        // Counts whole minutes left, truncated. A 2,700,000 ms episode with 600,000 ms played
        // gives 2,100,000 / 60,000 = 35 min left.
        var minLeft = ((durationMillis - timeMillis) / minuteMillis).toInt()
        binding.minLeft.text = "$minLeft min left"

        binding.timeProgress.visibility = if (showProgress) View.VISIBLE else View.GONE
        // Gives the percent played, computed in Double. For example, 600,000 / 2,700,000 × 100 =
        // 22.2, which is truncated to 22.
        binding.timeProgress.progress = ((timeMillis / durationMillis.toDouble()) * 100).toInt()

        // Each bind gets its own LiveData so download results update this holder's views; the
        // previous bind's observer is removed, so an earlier episode's download no longer reaches
        // them.
        downloadResult?.let { (live, observer) -> live.removeObserver(observer) }
        val data = MutableLiveData<AppResult<Boolean>>()
        val observer = Observer<AppResult<Boolean>> { result ->
            result ?: return@Observer

            // Any non-null result hides the spinner. On success the icon becomes delete when the
            // episode is downloaded, and on error it falls back to the download icon.
            binding.progress.visibility = View.GONE

            if (result is AppResult.Success) {
                val isDownloaded = result.data
                binding.download.setImageResource(if (isDownloaded) R.drawable.ic_delete_forever_black_24dp
                else R.drawable.ic_cloud_download_black_24dp)
            }

            if (result is AppResult.Error) {
                binding.download.setImageResource(R.drawable.ic_cloud_download_black_24dp)
            }
        }
        // observeForever is not tied to a lifecycle, so the observer stays attached until the next
        // bind removes it.
        data.observeForever(observer)
        downloadResult = data to observer

        binding.download.setOnClickListener {
            // Taps are ignored for locked episodes, and also while a download is in progress,
            // which the visible spinner signals.
            if (isPublic && binding.progress.visibility != View.VISIBLE) {
                when (DownloadHelper.downloadState(podcast)) {
                    DownloadHelper.DownloadState.DOWNLOADED -> {
                        DownloadHelper.removePodcast(podcast)
                        binding.download.setImageResource(R.drawable.ic_cloud_download_black_24dp)
                    }
                    // Starting a download shows the spinner and clears the icon until
                    // DownloadHelper posts a result into data. Any other state ignores the tap.
                    DownloadHelper.DownloadState.NONE -> {
                        binding.progress.visibility = View.VISIBLE
                        binding.download.setImageDrawable(null)
                        DownloadHelper.downloadPodcast(podcast, data)
                    }
                    else -> {}
                }
            }
        }
        binding.download.visibility = if (isPublic) View.VISIBLE else View.GONE
        // Setting value runs the observer at once, so each bind hides the spinner and sets the
        // icon from the stored downloaded flag.
        data.value = AppResult.Success(AppPreferences.isDownloaded(podcast.id))
    }
}
