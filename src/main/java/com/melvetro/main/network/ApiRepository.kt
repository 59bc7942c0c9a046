/*
 * Wraps each backend call in an AppResult and, after a success, copies parts of the reply into
 * app-wide state. Each suspend method builds a request, mostly through request classes or helper
 * functions, and hands it to safeApiResult. Podcasts instead go through safeDbResult, which also
 * takes a local load and a conversion. The method then reacts to the outcome: login replies update
 * AppPreferences, notification prefs feed AppNotifications, and podcast series are saved on the IO
 * dispatcher. The string constants serve as cacheId values, and the three favorite calls share the
 * FAVORITES key.
 */
package com.melvetro.main.network

import android.util.Log
import com.melvetro.main.core.AppNotifications
import com.melvetro.main.core.AppPreferences
import com.melvetro.main.models.Article
import com.melvetro.main.models.BasicUserInfoResponse
import com.melvetro.main.models.LoginResponse
import com.melvetro.main.models.Paragraphs
import com.melvetro.main.models.PreferencesResponse
import com.melvetro.main.models.podcasts.PodcastSeries
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ApiRepository : BaseRepository(){


    /**
     * These are keys passed as cacheId; PODCASTS is only a prefix, joined to a slug in
     * getPodcastBySlug.
     */
    const val SEARCH = "SEARCH"
    const val PODCASTS = "PODCASTS"
    const val FAVORITES = "FAVORITES"
    const val FRONT_PAGE_LIST = "FRONT_PAGE_LIST"
    const val BROWSE = "BROWSE"


    suspend fun getFrontPageList(): AppResult<List<Article>> {
        return safeApiResult(
            call = { frontPageListRequest()},
            cacheId = FRONT_PAGE_LIST
        )
    }

    /**
     * skip and take default to 0 and 20, and every term and every page share the one SEARCH
     * cacheId.
     */
    suspend fun searchArticles(searchTerm: String, skip: Int = 0, take: Int = 20): AppResult<List<Article>> {
        return safeApiResult(
            call = { SearchArticlesRequest(searchTerm,skip,take).invoke()},
            cacheId = SEARCH
        )
    }

    suspend fun getPodcastBySlug(slug: String, refresh: Boolean = false): AppResult<PodcastSeries> {

        // Gives one key per series, e.g. slug "weekly" yields "PODCASTS_weekly"; refresh is passed
        // through as forceRefresh.
        val dbKey = PODCASTS+"_"+slug
        val result = safeDbResult(
            call = { podcastBySlugFetch(slug)},
            db = {podcastBySlugLoad(slug)},
            cacheId = dbKey,
            forceRefresh = refresh,
            convert = {podcastSeriesFromResult(it)}

        )

        if (result is AppResult.Success){
            val data = result.data
            // The save runs on Dispatchers.IO and completes before the result is returned; an
            // Error result saves nothing and is returned the same way.
            withContext(Dispatchers.IO) {
                SavePodcastDetailsBlock(data).invoke()
            }
        }

        return result
    }


    suspend fun storePodcastListen(slug: String, id: Int): AppResult<String> {
        // Default error message can be set up according to the endpoint
        val result = safeApiResult(
            call = { StorePodcastListenRequest(slug,id).invoke()}
        )

        // A success logs the server's reply text and a failure logs the exception message, both
        // under the POD tag; the result itself is returned unchanged.
        if(result is AppResult.Success) Log.i("POD",result.data)
        if(result is AppResult.Error) Log.i("POD",result.exception.localizedMessage)

        return result
    }


    suspend fun privacy(): AppResult<Paragraphs> {
        // Default error message can be set up according to the endpoint
        return safeApiResult(
            call = { PrivacyRequest().invoke()}
        )
    }

    suspend fun termsOfUse(): AppResult<Paragraphs> {
        // Default error message can be set up according to the endpoint
        return safeApiResult(
            call = { TermsOfUseRequest().invoke()}
        )
    }

    suspend fun passwordReset(email: String): AppResult<String> {
        return safeApiResult(
            call = { PasswordResetRequest(email).invoke()},
            errorMessage = "Error logging in"
        )
    }

    suspend fun addDeviceToken(token: String): AppResult<String> {

        Log.d("deviceToken", "Adding the device token")

        // This calls the interface directly instead of a request class: await suspends until the
        // Deferred completes, and the token is sent as the token query parameter.
        return safeApiResult(
            call = { NetworkRepo.networkApi.addDeviceToken(token).await() }
        )
    }

    suspend fun postLogin(username: String, password: String): AppResult<LoginResponse> {
        val result = safeApiResult(
            call = { PostLoginRequest(username,password).invoke()},
            errorMessage = "Error logging in"
        )

        if(result is AppResult.Success){
            // A granted login ends guest mode before the login event, so the terms and the session
            // check apply to it.
            if (result.data.loginSuccess != null) AppPreferences.isGuest = false
            // login is overwritten even when loginSuccess is null, while the expiry date is
            // replaced only when the reply carries expiresAt.
            AppPreferences.login = result.data.loginSuccess
            result.data.loginSuccess?.expiresAt?.let { AppPreferences.sessionExpirationDate = it }
        }

        return result

    }

    suspend fun reauthenticateUser(): AppResult<LoginResponse>{

        val result = safeApiResult(
            call = { ReauthenticateUserRequest().invoke()}
        )

        if(result is AppResult.Success){
            val serverResult = result.data

            val currentTime = System.currentTimeMillis() / 1000; // Convert to seconds

            // A missing loginSuccess or expiresAt counts as 0, so that case always logs out.
            // Otherwise, now 1000 against expiresAt 900 logs out, while expiresAt 1000 or later
            // keeps the session and stores the new token. An Error result changes nothing.
            if (currentTime > (serverResult.loginSuccess?.expiresAt ?: 0)) {
                // Logout the user
                AppPreferences.logOut();
            } else {
                // Reauthenticate with the new token.
                AppPreferences.login = result.data.loginSuccess
                result.data.loginSuccess?.expiresAt?.let { AppPreferences.sessionExpirationDate = it }
            }

        }
        return  result
    }

    suspend fun getNotificationPrefs(): AppResult<PreferencesResponse>{
        val result = safeApiResult(
            call = { getNotificationPrefsRequest()}
        )

        if(result is AppResult.Success){
            // Only a successful reply updates AppNotifications; an error is logged and returned
            // without touching the stored prefs.
            AppNotifications.updatePrefs(result.data.prefs)
        }

        if(result is AppResult.Error){
            Log.e("ApiRepository", "NotificationPrefs network call failed with error: " + result.exception.localizedMessage);
        }

        return result
    }

    suspend fun updateNotificationPref(item: AppNotifications, enabled: Boolean): AppResult<PreferencesResponse>{
        val result = safeApiResult(
            call = { UpdateNotificationPrefRequest(item,enabled).invoke()}
        )

        if(result is AppResult.Success){
            // The prefs list the server sends back after the change is applied, not the requested
            // enabled value.
            AppNotifications.updatePrefs(result.data.prefs)


        }
        if(result is AppResult.Error){
            Log.e("ApiRepository", "UpdateNotificationPrefs network call failed with error: " + result.exception.localizedMessage);
        }

        return result

    }

    suspend fun updatePassword(password: String, password_confirmation: String): AppResult<String>{
        return safeApiResult(
            call = { updatePasswordRequest(password,password_confirmation)}
        )

    }

    suspend fun getNewNotificationCount(): AppResult<String> {
        return safeApiResult(
            call = { getNewNotificationCountRequest()}
        )

    }

    suspend fun addFavorite(article: Article): AppResult<String> {

        // The FAVORITES update gets the cached value cast to List<Article>, or null if it is not
        // one, and applies the function returned by prependArticle(article).
        val addFavUpdateCache = UpdateCache(FAVORITES) { prependArticle(article)(it as? List<Article>) }

        return safeApiResult(
            call = { addFavoriteRequest(article) },
            errorMessage = "Error Adding Favorite",
            updateCache = addFavUpdateCache
        )
    }

    suspend fun removeFavorite(article_id: String): AppResult<String> {

        // This uses the same key as addFavorite, with RemoveFavoriteFilter built for this id
        // supplying the update function.
        val removeFavCacheUpdate = UpdateCache(FAVORITES,RemoveFavoriteFilter(article_id)::invoke)

        return safeApiResult(
            call = { RemoveFavoriteRequest(article_id).invoke() },
            errorMessage = "Error Adding Favorite",
            updateCache = removeFavCacheUpdate
        )
    }

    /**
     * FAVORITES serves as the cache key, and forceUpdate is passed through to the base call.
     */
    suspend fun getFavorites(forceUpdate: Boolean = false): AppResult<List<Article>> {
        return safeApiResult(
            call = { getFavoritesRequest() },
            errorMessage = "Error Adding Favorite",
            forceRefreshCache = forceUpdate,
            cacheId = FAVORITES
        )
    }

    suspend fun appOpen(): AppResult<String> {
        return safeApiResult(
            call = { appOpenRequest() }
        )
    }

    suspend fun podcastPlayed(podcastId: String): AppResult<String> {
        return safeApiResult(
            call = { PodcastPlayedRequest(podcastId).invoke() }
        )
    }

    suspend fun articleViewed(articleId: Int): AppResult<String> {
        return safeApiResult(
            call = { articleViewedRequest(articleId) }
        )
    }
    
    suspend fun getMyInfo(): AppResult<BasicUserInfoResponse> {
        // Default error message can be set up according to the endpoint
        val result = safeApiResult(
            call = { getMyInfoRequest()}
        )
        if (result is AppResult.Success){
            // Only the body of the reply is stored; an Error leaves AppPreferences.userInfo as it
            // was.
            AppPreferences.userInfo = result.data.body;
        }
        if (result is AppResult.Error){
            result.exception;
        }
        return result;
    }

}

/**
 * This top-level helper serves updatePassword; the Authorization header comes from the interface
 * default, so it reflects the login stored at call time.
 */
suspend fun updatePasswordRequest(password: String, password_confirmation: String) =
    NetworkRepo.networkApi.updatePassword(password, password_confirmation).await()
