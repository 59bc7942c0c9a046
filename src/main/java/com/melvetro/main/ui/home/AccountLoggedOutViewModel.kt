/*
 * Adds no members to BaseViewModel and is the view model type for AccountLoggedOutFragment.
 */
package com.melvetro.main.ui.home

import com.melvetro.main.core.base.BaseViewModel

class AccountLoggedOutViewModel : BaseViewModel()
