package com.melvetro.main.network

/**
 * Defines a sealed class, which indicates the state of an API call.
 */
sealed class ApiCallState {
  object None: ApiCallState()

  object InProgress: ApiCallState()

  /**
   * The exception is not kept as a property, so callers cannot read it back.
   */
  class Failed(e: Exception): ApiCallState()

  object Success: ApiCallState()
}
