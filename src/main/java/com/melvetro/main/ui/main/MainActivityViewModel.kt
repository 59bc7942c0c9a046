/*
 * The main activity's view model adds nothing to its parent, so all its behaviour comes from
 * NowPlayingFragmentViewModel.
 */
package com.melvetro.main.ui.main

import com.melvetro.main.media.NowPlayingFragmentViewModel

class MainActivityViewModel : NowPlayingFragmentViewModel(){}
