/*
 * Declares the backend endpoints for Retrofit, every one a POST whose reply arrives as a Deferred
 * wrapping the Retrofit Response, so callers await it and get status and body together. Arguments
 * travel as query parameters, path segments or an Authorization header. Kotlin default arguments
 * fill most of them and are evaluated on each call, so the header reflects the stored login and
 * device_name reads ANDROID_ID at that moment. The authHeader function at the end builds that
 * header.
 */
package com.melvetro.main.network

import android.provider.Settings.Secure
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.app
import com.melvetro.main.models.Article
import com.melvetro.main.models.BasicUserInfoResponse
import com.melvetro.main.models.LoginResponse
import com.melvetro.main.models.Paragraphs
import com.melvetro.main.models.PodcastEpisode
import com.melvetro.main.models.PreferencesResponse
import com.melvetro.main.models.podcasts.PodcastResult
import kotlinx.coroutines.Deferred
import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface NetworkApi {
    /**
     * email and password travel as query parameters in the URL; device_name defaults to the
     * ANDROID_ID read through the app's content resolver.
     */
    @POST("sanctum/token")
    fun postLogin(
        @Query("email") username: String = "",
        @Query("password") password: String = "",
        @Query("device_name") platform: String = Secure.getString(
            app.contentResolver,
            Secure.ANDROID_ID
        )
    ): Deferred<Response<LoginResponse>>

    @POST("checkAuth")
    fun getCheckAuth(
        @Header("Authorization") authHeader: String = authHeader()
    ): Deferred<Response<String>>

    /**
     * encoded = true makes Retrofit insert device_name into the query without URL-encoding it.
     */
    @POST("refresh/token")
    fun reauthenticateUser(
        @Header("Authorization") authHeader: String = authHeader(),
        @Query(
            value = "device_name",
            encoded = true
        ) device_name: String = Secure.getString(app.contentResolver, Secure.ANDROID_ID)
    ): Deferred<Response<LoginResponse>>

    @POST("forgotPassword")
    fun passwordReset(@Query("email") email: String = ""): Deferred<Response<String>>

    @POST("front-page-list")
    fun getFrontPageList(): Deferred<Response<List<Article>>>

    @POST("add-device-token/android")
    fun addDeviceToken(@Query("token") token: String = ""): Deferred<Response<String>>

    /**
     * device_type is also inserted unencoded and defaults to "android".
     */
    @POST("track/install")
    fun appOpen(
        @Query(value = "device_type", encoded = true) device_type: String = "android"
    ): Deferred<Response<String>>

    /**
     * The article id becomes a path segment, e.g. id 42 posts to favorites/add/42.
     */
    @POST("favorites/add/{article_id}")
    fun addFavorite(
        @Path("article_id") article_id: String,
        @Header("Authorization") auth_header: String = authHeader() ?: ""
    ): Deferred<Response<String>>

    @POST("favorites/remove/{article_id}")
    fun removeFavorite(
        @Path("article_id") article_id: String,
        @Header("Authorization") auth_header: String = authHeader() ?: ""
    ): Deferred<Response<String>>

    @POST("favorites")
    fun getFavorites(
        @Header("Authorization") auth_header: String = authHeader()
    ): Deferred<Response<List<Article>>>

    @POST("user/getNewNotificationCount")
    fun getNewNotificationCount(
        @Header("Authorization") authHeader: String = authHeader()
    ): Deferred<Response<String>>

    @POST("getBasicUserInformation")
    fun getMyInfo(
        @Header("Authorization") authHeader: String = authHeader()
    ): Deferred<Response<BasicUserInfoResponse>>

    @POST("updatePassword")
    fun updatePassword(
        @Query("password") password: String,
        @Query("password_confirmation") password_confirmation: String,
        @Header("Authorization") authHeader: String = authHeader()
    ): Deferred<Response<String>>

    @POST("getPushNotificationPrefs")
    fun getNotificationPrefs(
        @Header("Authorization") authHeader: String = authHeader()
    ): Deferred<Response<PreferencesResponse>>

    /**
     * Both values are path strings, so for key k and enabled true the path ends in k/true.
     */
    @POST("updatePushNotificationPref/{key}/{enabled}")
    fun updateNotificationPref(
        @Path("key") key: String,
        @Path("enabled") enabled: String,
        @Header("Authorization") authHeader: String = authHeader()
    ): Deferred<Response<PreferencesResponse>>

    /**
     * Retrofit URL-encodes the term as a path segment; searchArticles("tax", 20, 20) posts to
     * search/tax/20/20, the second page of 20.
     */
    @POST("search/{searchTerm}/{skip}/{take}")
    fun searchArticles(
        @Path("searchTerm") searchTerm: String,
        @Path("skip") skip: Int = 0,
        @Path("take") take: Int = 20
    ): Deferred<Response<List<Article>>>

    @POST("articleView/{article_id}/android")
    fun articleViewed(@Path("article_id") article_id: Int): Deferred<Response<String>>

    @POST("browse/{category_slug}/{skip}/{take}")
    fun browseCategory(
        @Path("category_slug") category_slug: String,
        @Path("skip") skip: Int = 0,
        @Path("take") take: Int = 20
    ): Deferred<Response<List<Article>>>

    @POST("privacy")
    fun privacy(): Deferred<Response<Paragraphs>>

    @POST("terms")
    fun termsOfUse(): Deferred<Response<Paragraphs>>

    /**
     * The name is overloaded: this version takes no arguments and lists episodes, while the one
     * below takes a slug and returns a PodcastResult.
     */
    @POST("podcasts")
    fun getPodcasts(): Deferred<Response<List<PodcastEpisode>>>

    @POST("getPodcastEpisodes/{slug}")
    fun getPodcasts(
        @Path("slug") slug: String,
        @Header("Authorization") authHeader: String = authHeader()
    ): Deferred<Response<PodcastResult>>

    /**
     * id is sent as text in the path, and isAndroid is sent as a query parameter that defaults to
     * true.
     */
    @POST("storePodcastPlay/{slug}/{id}")
    fun storePodcastPlay(
        @Path("slug") slug: String,
        @Path("id") id: String,
        @Query("isAndroid") isAndroid: Boolean = true,
        @Header("Authorization") authHeader: String = authHeader()
    ): Deferred<Response<String>>

    @POST("podcastPlay/{podcast_id}/android")
    fun podcastPlayed(
        @Path("podcast_id") podcast_id: String
    ): Deferred<Response<String>>
}

/**
 * Reads AppPreferences.login on every call; with no login the template prints the null token,
 * giving "Bearer null".
 */
fun authHeader(): String = "Bearer ${AppPreferences.login?.token}"
