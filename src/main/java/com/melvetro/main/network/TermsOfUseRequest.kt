/*
 * Calls the API's argument-free termsOfUse and awaits its result.
 */
package com.melvetro.main.network

class TermsOfUseRequest {
    suspend fun invoke() = NetworkRepo.networkApi.termsOfUse().await()
}
