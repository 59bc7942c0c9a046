/*
 * Awaits the API's reauthenticateUser call, which takes no arguments, and returns its result.
 */
package com.melvetro.main.network

class ReauthenticateUserRequest {
    suspend fun invoke() = NetworkRepo.networkApi.reauthenticateUser().await()
}
