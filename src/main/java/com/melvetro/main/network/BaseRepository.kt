/*
 * Turns Retrofit calls made by subclass repositories into AppResult values, adding an in-memory
 * cache keyed by string, a LiveData call state per name, a local database fallback and one token
 * refresh with retry. safeDbResult and safeApiResult both go through safeApiResultBase, which runs
 * on the IO dispatcher under one mutex, so calls on one repository instance run one at a time,
 * network wait included. Inside that lock it checks the logout flag, then the cache, then makes
 * the call, and passes success to successResult and state changes to updateCallState. Once a
 * failed re-authentication sets loggingOut, nothing in this class clears it, and every later call
 * returns an error without touching the network.
 */
package com.melvetro.main.network

import com.melvetro.main.core.AppPreferences
import com.melvetro.main.core.livedata.NonNullMutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.IOException

abstract class BaseRepository {
    /**
     * Holds converted response bodies by cacheId; a stored null never counts as a hit, because the
     * lookup below tests for non-null.
     */
    private val cached: HashMap<String, Any?> = hashMapOf()
    private val mutex = Mutex()
    /**
     * Written by updateCallState and read by getApiCallState, both under synchronized on this map,
     * since callers outside the mutex read it.
     */
    private val apiCallStates =
        mutableMapOf<String, NonNullMutableLiveData<ApiCallState>>()
    private var loggingOut = false

    suspend fun <R, T> safeDbResult(
        db: suspend () -> T? = { null },
        call: suspend () -> Response<R>,
        errorMessage: String = "Error",
        cacheId: String? = null,
        forceRefresh: Boolean = false,
        apiCallStateName: String? = cacheId,
        dbFirst: Boolean = false,
        convert: (R) -> T = { it as T }
    ): AppResult<T> {

        // With dbFirst, a non-null database value returns at once and no network call is made; a
        // null makes db run again after a failed call.
        if (dbFirst) safeDbResultReturnDB(db)?.let { return it }

        val apiResult = safeApiResultBase(
            call,
            errorMessage,
            cacheId,
            forceRefresh,
            apiCallStateName,
            convert = convert
        )
        // A result whose resultElseNull is not null is returned as is; otherwise the database is
        // tried, and the API error is kept only when that also gives null.
        if (apiResult.resultElseNull != null) return apiResult

        return safeDbResultReturnDB(db) ?: apiResult
    }

    private suspend fun <T> safeDbResultReturnDB(db: suspend () -> T?): AppResult.Success<T>? {
        val dbVal = db()
        if (dbVal != null) return AppResult.Success(dbVal)
        return null
    }

    suspend fun <T> safeApiResult(
        call: suspend () -> Response<T>,
        errorMessage: String = "Error",
        cacheId: String? = null,
        forceRefreshCache: Boolean = false,
        apiCallStateName: String? = cacheId,
        updateCache: UpdateCache? = null,
    ): AppResult<T> {
        return safeApiResultBase(
            call,
            errorMessage,
            cacheId,
            forceRefreshCache,
            apiCallStateName,
            updateCache
        )
    }

    suspend fun <R, T> safeApiResultBase(
        call: suspend () -> Response<R>,
        errorMessage: String = "Error",
        cacheId: String? = null,
        forceRefreshCache: Boolean = false,
        apiCallStateName: String? = cacheId,
        updateCache: UpdateCache? = null,
        convert: (R) -> T = { it as T },
    ): AppResult<T> {
        return withContext(Dispatchers.IO) {
            mutex.withLock {
                // Returning here from inside withLock still releases the mutex, since withLock is
                // inline and unlocks in a finally block.
                if (loggingOut) return@withContext AppResult.Error(Exception("Logging out"))
                try {
                    updateCallState(apiCallStateName, ApiCallState.InProgress, true)
                    val cachedVal = cached[cacheId]
                    // Example: with cacheId "user" already holding a value and forceRefreshCache
                    // false, the call lambda never runs and the state goes straight from
                    // InProgress to Success.
                    if (!forceRefreshCache && cachedVal != null) {
                        updateCallState(apiCallStateName, ApiCallState.Success)
                        return@withContext AppResult.Success(cachedVal as T)
                    } else {
                        val res = call()
                        if (res.isSuccessful) {
                            successResult(convert, cacheId, updateCache, apiCallStateName, res)
                                ?.let { return@withContext it }
                        } else if (res.code() == 401 || res.code() == 302) {
                            // Session expired: refresh the token and retry the call once
                            if (AppPreferences.login != null &&
                                NetworkRepo.networkApi.updateToken()
                            ) {
                                // The retry only happens when updateToken returned true, because
                                // updateToken throws rather than returning false.
                                val res2 = call()
                                if (res2.isSuccessful) {
                                    successResult(
                                        convert,
                                        cacheId,
                                        updateCache,
                                        apiCallStateName,
                                        res2
                                    )?.let { return@withContext it }
                                }
                            }
                        }
                        // The error text always comes from the first response, even after a retry.
                        // A 200 with an empty body also ends here: its errorBody is null, so
                        // errorMessage becomes the text and the state becomes Failed.
                        val errorText = res.errorBody()?.string()
                        val error = Exception(errorText ?: errorMessage)
                        updateCallState(apiCallStateName, ApiCallState.Failed(error))
                        return@withContext AppResult.Error(error)
                    }
                } catch (e: Exception) {
                    // updateToken throws this message whenever no fresh login was stored, so a
                    // re-authentication that fails other than on the network ends the session.
                    if (e.message == "TOKEN_FAILED") {
                        // logout is guarded by loggingOut, so reaching it here after updateToken
                        // already called it changes nothing further.
                        logout()
                    }
                    updateCallState(apiCallStateName, ApiCallState.Failed(e))
                    AppResult.Error(e)
                }
            }
        }
    }

    private fun logout() {
        // Only the first call reaches AppPreferences.logOut; repeated calls return at once.
        if (loggingOut) return
        loggingOut = true
        AppPreferences.logOut()
    }

    private fun updateCallState(
        apiCallStateName: String?,
        state: ApiCallState,
        inProgress: Boolean = false,
    ) {
        apiCallStateName ?: return
        // A live state gets postValue; a name seen for the first time gets a new holder, under the
        // same lock as getApiCallState.
        synchronized(apiCallStates) {
            // A name first seen here gets a holder that starts at the given state, not at None.
            apiCallStates[apiCallStateName]?.postValue(state)
                ?: apiCallStates.put(apiCallStateName, NonNullMutableLiveData(state))
        }
    }

    /**
     * This returns true or throws; it never returns false. A missing login or missing loginSuccess
     * also ends in TOKEN_FAILED; a network error is thrown as it is.
     */
    private suspend fun NetworkApi.updateToken(): Boolean {
        try {
            AppPreferences.login?.let {
                val res = reauthenticateUser().await()
                if (res.isSuccessful) {
                    res.body()?.loginSuccess?.let {
                        AppPreferences.login = it
                        return true
                    }
                } else {
                    // After logout the let block ends and control falls through to the
                    // TOKEN_FAILED throw.
                    logout()
                }
            }
        } catch (e: IOException) {
            // A network error is reported as it is, and the session is kept
            throw e
        } catch (e: Exception) {
            // Any other failure while re-authenticating is reported as TOKEN_FAILED below
        }
        throw Exception("TOKEN_FAILED")
    }

    private fun <T, R> successResult(
        convert: (R) -> T,
        cacheId: String?,
        updateCache: UpdateCache?,
        apiCallStateName: String?,
        res: Response<R>
    ): AppResult.Success<T>? {
        // A null body returns null, and the caller treats that as a failure.
        res.body()?.let {
            val bodyConv = convert(it)
            cacheId?.let { cached[it] = bodyConv }
            if (updateCache != null) {
                // The updater gets the current value at another cache key, which may be null. A
                // non-null result replaces that value, and a null result leaves it unchanged.
                updateCache.updater(cached[updateCache.cacheId])?.let { newVal ->
                    cached[updateCache.cacheId] = newVal
                }
            }
            updateCallState(apiCallStateName, ApiCallState.Success)
            return AppResult.Success(bodyConv)
        }
        return null
    }

    fun getApiCallState(callStateName: String): NonNullMutableLiveData<ApiCallState> {
        return synchronized(apiCallStates) {
            // Creating a None holder on first lookup lets observers subscribe before any call
            // runs; later updates post to this same holder.
            apiCallStates[callStateName]
                ?: NonNullMutableLiveData<ApiCallState>(ApiCallState.None).also {
                    apiCallStates[callStateName] = it
                }
        }
    }

    /**
     * Passed to safeApiResult so that a successful response can also rewrite a related cache
     * entry.
     */
    class UpdateCache(val cacheId: String, val updater: (Any?) -> Any?)
}
