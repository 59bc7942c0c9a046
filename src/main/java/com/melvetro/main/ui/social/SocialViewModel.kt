/*
 * Adds nothing to BaseViewModel; it is the view model type SocialFragment uses.
 */
package com.melvetro.main.ui.social

import com.melvetro.main.core.base.BaseViewModel

class SocialViewModel : BaseViewModel() {
}
