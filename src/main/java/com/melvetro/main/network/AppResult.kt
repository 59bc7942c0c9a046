package com.melvetro.main.network

/**
 * Outcome of a repository call: either the data or the exception that stopped it.
 */
sealed class AppResult<out T> {
    data class Success<out T>(val data: T) : AppResult<T>()
    /**
     * Error carries Nothing, so it fits any AppResult<T> through covariance.
     */
    data class Error(val exception: Exception) : AppResult<Nothing>()

    /**
     * The data of a Success; null for an Error.
     */
    val resultElseNull: T?
        get() = when (this) {
            is Success -> data
            is Error -> null
        }
}
