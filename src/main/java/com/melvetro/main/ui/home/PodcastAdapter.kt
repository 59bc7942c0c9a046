/*
 * Feeds podcast episodes to a RecyclerView, binding each row through PodcastViewHolder together
 * with the play callback. The adapter keeps its own mutable list, so updateAll replaces the
 * contents and redraws every row. The create factory builds a callback that hands the tapped
 * episode to ListenPodcastFragment.checkIfPlaying, along with a lambda that shows
 * ListenPodcastFragment for that episode's ids.
 */
package com.melvetro.main.ui.home

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.melvetro.main.databinding.ItemPodcastBinding
import com.melvetro.main.models.PodcastEpisode
import com.melvetro.main.ui.main.MainActivity

class PodcastAdapter(podcasts: List<PodcastEpisode>, val play: (PodcastEpisode) -> Unit) : RecyclerView.Adapter<PodcastViewHolder>() {
    /**
     * This is a copy, so later changes to the caller's list do not reach the adapter until
     * updateAll is called.
     */
    private val podcasts = podcasts.toMutableList()

    override fun getItemCount() = podcasts.size

    fun updateAll(items: List<PodcastEpisode>) {
        podcasts.clear()
        podcasts.addAll(items)
        // Every row is rebound because no per-item difference is computed.
        notifyDataSetChanged()
    }

    companion object {
        fun create(list: List<PodcastEpisode>, activity: () -> Activity?) =
            PodcastAdapter(list) { episode ->
                activity()?.let {
                    // A tap does nothing when the activity is gone or is not a MainActivity,
                    // because the fragment manager used below comes from it.
                    val mainActivity = it as? MainActivity ?: return@let

                    ListenPodcastFragment.checkIfPlaying(mainActivity, episode) {
                        ListenPodcastFragment.show(
                            episode.podcastIds(),
                            mainActivity.supportFragmentManager,
                            ListenPodcastFragment::class.java.canonicalName!!
                        )
                    }
                }
            }
    }

    override fun onBindViewHolder(holder: PodcastViewHolder, position: Int) =
        holder.bind(podcasts[position], play)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        PodcastViewHolder(
            ItemPodcastBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    /**
     * Returning the position gives every row its own view type, so a view holder is never reused
     * for a different position.
     */
    override fun getItemViewType(position: Int) = position
}
