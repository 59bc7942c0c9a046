/*
 * Shows the episodes of one podcast series as a list. The series ids are stored in the fragment
 * arguments, and onViewCreated reads them back. It then observes the view model's result and asks
 * the view model to fetch the series by its parent slug. A success replaces the list's adapter
 * with the episodes, and an error shows a short toast.
 */
package com.melvetro.main.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.melvetro.main.core.base.fragments.BaseFragmentBinding
import com.melvetro.main.core.base.fragments.argumentsElseCreate
import com.melvetro.main.core.ktx.putItem
import com.melvetro.main.databinding.FragmentPodcastListBinding
import com.melvetro.main.models.PodcastIds
import com.melvetro.main.network.AppResult

class PodcastListFragment : BaseFragmentBinding<PodcastListFragmentViewModel, FragmentPodcastListBinding>(PodcastListFragmentViewModel::class.java) {

    companion object {
        /**
         * Puts the ids into the arguments bundle, and the podcastIds getter reads them back from
         * there.
         */
        fun newInstance(podcastIds: PodcastIds): PodcastListFragment {
            val fragment = PodcastListFragment()
            fragment.argumentsElseCreate().putItem(podcastIds)
            return fragment
        }
    }

    override fun getBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentPodcastListBinding {
        return FragmentPodcastListBinding.inflate(inflater)
    }

    val podcastIds: PodcastIds?
        get() = argumentsElseCreate().getParcelable(PodcastIds::class.java.canonicalName)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without ids nothing is set up: there is no back handler, no observer and no fetch.
        val podcastIds = podcastIds ?: return

        binding?.apply {
            back.back.setOnClickListener {
                activity?.onBackPressed()
            }
            viewModel.podcast.observeNotNull { data ->
                data ?: return@observeNotNull
                if (data is AppResult.Success) {
                    val podcasts = data.data.episodes
                    // Each success builds a new layout manager and adapter, so whatever list was
                    // shown before is replaced.
                    recyclerview.layoutManager = LinearLayoutManager(context)
                    recyclerview.adapter = PodcastAdapter.create (podcasts) {
                        activity
                    }
                }
                // An error leaves the list as it is and says so.
                if (data is AppResult.Error) {
                    Toast.makeText(context, "Error getting Podcasts", Toast.LENGTH_SHORT).show()
                }
            }
            // Starts the request once per view creation, and the result arrives through the
            // observer above.
            viewModel.fetchPodcasts(podcastIds.parentSlug)
        }
    }
}
