/*
 * Lists downloaded podcast episodes in a RecyclerView and keeps the list in step with the download
 * set. Each signal from AppPreferences.downloadedPodcastsUpdated starts a reload on the IO
 * dispatcher. It then switches to Main to fill the adapter and show either the list or the
 * empty-state view.
 */
package com.melvetro.main.ui.podcast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.base.fragments.BaseFragmentBinding
import com.melvetro.main.databinding.FragmentPodcastDownloadsBinding
import com.melvetro.main.ui.home.PodcastAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadsPodcastFragment :
    BaseFragmentBinding<DownloadsPodcastFragmentViewModel, FragmentPodcastDownloadsBinding>(DownloadsPodcastFragmentViewModel::class.java) {

    override fun getBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentPodcastDownloadsBinding {
        return FragmentPodcastDownloadsBinding.inflate(inflater, container, false).apply {
            back.back.setOnClickListener { activity?.onBackPressed() }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.recyclerview?.apply {
            // If the fragment has no context, onViewCreated returns here and the observer below is
            // never registered.
            layoutManager = LinearLayoutManager(this@DownloadsPodcastFragment.context ?: return)
        }
        // Reload the downloaded episodes off the main thread whenever the download set changes
        AppPreferences.downloadedPodcastsUpdated.observe(viewLifecycleOwner) {
            this.lifecycleScope.launch(Dispatchers.IO) {
                // Looks up the episodes for the downloaded ids and keeps only the map values, so
                // the list order follows the map's iteration order.
                val list = AppPreferences.podcastEpisodes.getPodcasts(AppPreferences.downloadedPodcasts().toList()).values
                withContext(Dispatchers.Main) {
                    binding?.let {
                        val adapter = it.recyclerview.adapter
                        // The adapter is created on the first load and updated in place on later
                        // loads, so the RecyclerView keeps the same adapter.
                        if (adapter is PodcastAdapter) {
                            adapter.updateAll(list.toList())
                        } else {
                            it.recyclerview.adapter =
                                PodcastAdapter.create(list.toList()) {
                                    activity
                                }
                        }

                        // Exactly one of recyclerview and none is visible: with zero episodes the
                        // list is hidden and none is shown.
                        it.recyclerview.visibility =
                            if (list.isNotEmpty()) View.VISIBLE else View.GONE
                        it.none.visibility = if (list.isNotEmpty()) View.GONE else View.VISIBLE
                    }
                }
            }
        }
    }
}
