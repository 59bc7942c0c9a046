package com.melvetro.main.network

object ApiRepository {

    /**
     * Suspends until the call completes and returns the raw Response, so callers must check the
     * status themselves.
     */
    suspend fun updatePassword(password: String, password_confirmation: String) =
        NetworkRepo.networkApi.updatePassword(password, password_confirmation).await()
}
