/*
 * Declares a view-model that adds nothing to BaseViewModel.
 */
package com.melvetro.main.core.base.fragments

import com.melvetro.main.core.base.BaseViewModel

class EmptyViewModel : BaseViewModel()
