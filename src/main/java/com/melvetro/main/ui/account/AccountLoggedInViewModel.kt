/*
 * Adds no state or behavior beyond BaseViewModel; it only fills the account fragment's type
 * parameter.
 */
package com.melvetro.main.ui.account

import com.melvetro.main.core.base.BaseViewModel

class AccountLoggedInViewModel : BaseViewModel()
