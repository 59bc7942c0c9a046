/*
 * Calls the API's passwordReset with the email and awaits its result.
 */
package com.melvetro.main.network

class PasswordResetRequest(private val email: String) {
    suspend fun invoke() = NetworkRepo.networkApi.passwordReset(email).await()
}
