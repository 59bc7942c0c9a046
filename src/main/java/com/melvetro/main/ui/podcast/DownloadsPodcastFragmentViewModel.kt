/*
 * An empty view model for the downloads screen; all its behaviour comes from BaseViewModel.
 */
package com.melvetro.main.ui.podcast

import com.melvetro.main.core.base.BaseViewModel

class DownloadsPodcastFragmentViewModel : BaseViewModel()
