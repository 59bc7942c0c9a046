package com.melvetro.main.network

/**
 * Suspends until the front page list fetch completes; failures propagate.
 */
suspend fun getFrontPageList() = NetworkRepo.networkApi.getFrontPageList().await()
