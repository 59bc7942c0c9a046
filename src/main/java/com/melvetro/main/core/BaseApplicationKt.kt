/*
 * Holds process-wide singletons: the Application reference set in BaseApplication.onCreate, a
 * coroutine scope on the Default dispatcher, and a lazily built Moshi with date and login-response
 * adapters. It also has null-tolerant JSON helpers that use that Moshi.
 */
@file:JvmName("BaseApplicationKt")

package com.melvetro.main.core

import com.melvetro.main.models.LoginResponse
import com.melvetro.main.models.LoginResponseJsonAdapter
import com.melvetro.main.network.DateAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import java.util.Date
import kotlin.coroutines.CoroutineContext

lateinit var app: BaseApplication
    internal set

/**
 * A plain Job, so an uncaught failure in any child cancels it and every other coroutine in
 * globalScope.
 */
private val parentJob: CompletableJob = Job()

private fun getCoroutineContext(): CoroutineContext = parentJob + Dispatchers.Default

val globalScope = CoroutineScope(getCoroutineContext())

val moshi: Moshi by lazy {
    val innerMoshi = Moshi.Builder()
        .build()
    Moshi.Builder()
        .add(Date::class.java, DateAdapter())
        .add(
            LoginResponse::class.java, LoginResponseJsonAdapter(
                innerMoshi
            )
        )
        .build()
}

/**
 * Returns null for null input or for any exception while parsing. Conversion goes through moshi's
 * adapter for T.
 */
inline fun <reified T : Any> JsonAdapter<T>.safeObject(value: String?): T? {
    if (value == null) return null
    return try {
        moshi.adapter(T::class.java).fromJson(value)
    } catch (e: Exception) {
        null
    }
}

inline fun <reified T : Any> JsonAdapter<T>.safeJson(value: T?): String? {
    if (value == null) return null
    return try {
        moshi.adapter(T::class.java).toJson(value)
    } catch (e: Exception) {
        null
    }
}
