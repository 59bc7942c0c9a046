/*
 * Empty view model that supplies the type AcceptTermsFragment's base class requires.
 */
package com.melvetro.main.ui.account

import com.melvetro.main.core.base.BaseViewModel

class AcceptTermsViewModel : BaseViewModel()
