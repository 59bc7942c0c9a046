/*
 * Builds the single Retrofit client behind NetworkApi, using OkHttp with 15-second timeouts and no
 * redirect following, so a 3xx reply reaches the caller as is.
 */
package com.melvetro.main.network

import com.melvetro.main.BuildConfig
import com.melvetro.main.core.ToIntConverterFactory
import com.melvetro.main.core.ToStringConverterFactory
import com.melvetro.main.core.moshi
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

object NetworkRepo {

    // Bodies and URLs carry passwords and tokens, so they are only logged in debug builds
    var logging = HttpLoggingInterceptor().setLevel(
        if (BuildConfig.DEBUG) {
            HttpLoggingInterceptor.Level.BODY
        } else {
            HttpLoggingInterceptor.Level.NONE
        }
    )

    /**
     * Lazy, but first read while networkApi initialises. logging must stay declared above
     * networkApi or it would still be null then, and reassigning logging later does not reach the
     * built client.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient()
            .newBuilder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .followSslRedirects(false)
            .followRedirects(false)
            .addInterceptor(logging)
            .build()
    }

    val networkApi: NetworkApi = retrofit().create(NetworkApi::class.java)

    private fun retrofit(): Retrofit {
        // Retrofit consults converter factories in the order added, so both custom ones come
        // before Moshi.
        return Retrofit.Builder()
            .client(okHttpClient)
            .baseUrl(BuildConfig.API_BASE_URL)
            .addConverterFactory(ToStringConverterFactory())
            .addConverterFactory(ToIntConverterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .build()
    }
}
