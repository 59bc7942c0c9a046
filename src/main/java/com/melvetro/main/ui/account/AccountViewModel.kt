/*
 * Adds no state or behavior beyond BaseViewModel.
 */
package com.melvetro.main.ui.account

import com.melvetro.main.core.base.BaseViewModel

class AccountViewModel : BaseViewModel()
