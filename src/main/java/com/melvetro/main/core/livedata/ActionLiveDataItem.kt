package com.melvetro.main.core.livedata

/**
 * Payload of an event that carries no data: each post is a new item, so observers only learn that
 * the action happened.
 */
class ActionLiveDataItem

/**
 * Safe to call from any thread. It is delivered on the main thread.
 */
fun MutableEventLiveData<ActionLiveDataItem>.postAction() = postEvent(ActionLiveDataItem())
