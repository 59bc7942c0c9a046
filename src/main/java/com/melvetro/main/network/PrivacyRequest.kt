/*
 * Calls the API's argument-free privacy endpoint and returns its awaited result.
 */
package com.melvetro.main.network

class PrivacyRequest {
    suspend fun invoke() = NetworkRepo.networkApi.privacy().await()
}
