/*
 * Gives each view model a coroutine scope that runs on Dispatchers.Default under one parent Job.
 * cancelAllRequests cancels that Job, which stops every coroutine in scope, and coroutines
 * launched there afterwards start already cancelled.
 */
package com.melvetro.main.core.base

import androidx.lifecycle.ViewModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

abstract class BaseViewModel: ViewModel() {

    private val parentJob = Job()
    private val coroutineContext: CoroutineContext
        get() = parentJob + Dispatchers.Default

    val scope = CoroutineScope(coroutineContext)

    fun cancelAllRequests() = coroutineContext.cancel()
}
