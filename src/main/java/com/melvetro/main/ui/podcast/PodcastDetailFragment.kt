/*
 * Shows one podcast episode's title and description, both rendered from HTML, with a close button
 * that pops the back stack. The episode travels as a Parcelable in the arguments bundle under
 * PODCAST_ITEM, so instances are built with newInstance.
 */
package com.melvetro.main.ui.podcast

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.text.HtmlCompat

import com.melvetro.main.core.base.fragments.BaseFragmentBinding
import com.melvetro.main.databinding.FragmentPodcastDetailBinding
import com.melvetro.main.models.PodcastEpisode

class PodcastDetailFragment :
    BaseFragmentBinding<PodcastDetailFragmentViewModel, FragmentPodcastDetailBinding>(
        PodcastDetailFragmentViewModel::class.java
    ) {

    companion object {
        /**
         * Puts the episode in arguments, which the fragment manager restores when the fragment is
         * recreated.
         */
        fun newInstance(podcast: PodcastEpisode) =
            PodcastDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(PODCAST_ITEM, podcast)
                }
            }
    }


    override fun getBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): FragmentPodcastDetailBinding = FragmentPodcastDetailBinding.inflate(inflater)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            // If the arguments or the episode are missing, the text views are left untouched. A
            // null title or description passes null to setText, which shows empty text.
            val podcast: PodcastEpisode? = it.getParcelable(PODCAST_ITEM)
            podcast?.let {
                binding?.title?.setText(
                    it.title?.let { html -> HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY) }
                )
                binding?.description?.setText(
                    it.description?.let { html -> HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY) }
                )
            }
        }


        binding?.close?.setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }

    }
}
