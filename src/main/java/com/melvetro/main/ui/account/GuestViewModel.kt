/*
 * Adds nothing to BaseViewModel; it only fills GuestFragment's type parameter.
 */
package com.melvetro.main.ui.account

import com.melvetro.main.core.base.BaseViewModel

class GuestViewModel : BaseViewModel()
