/*
 * Calls postLogin with the username and password, awaiting and returning its result.
 */
package com.melvetro.main.network

class PostLoginRequest(private val username: String, private val password: String) {
    suspend fun invoke() = NetworkRepo.networkApi.postLogin(username, password).await()
}
