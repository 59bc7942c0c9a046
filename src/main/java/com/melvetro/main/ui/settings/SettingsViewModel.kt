/*
 * Keeps notification preferences as an AppResult in notifPrefsObj; both the fetch and each update
 * post the repository's response there, so observers follow one stream.
 */
package com.melvetro.main.ui.settings

import androidx.lifecycle.MutableLiveData
import com.melvetro.main.core.AppNotifications
import com.melvetro.main.core.base.BaseViewModel
import com.melvetro.main.models.PreferencesResponse
import com.melvetro.main.network.ApiRepository
import com.melvetro.main.network.AppResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingsViewModel : BaseViewModel() {
    val notifPrefsObj = MutableLiveData<AppResult<PreferencesResponse>>()

    fun getPrefsFromNetwork() {
        // Runs on Dispatchers.IO, so the result is posted rather than set.
        scope.launch(Dispatchers.IO) {
            notifPrefsObj.postValue(ApiRepository.getNotificationPrefs())
        }
    }

    /**
     * Runs in the caller's coroutine context; postValue accepts any thread.
     */
    suspend fun updateNotificationPref(type: AppNotifications, enabled: Boolean) =
        notifPrefsObj.postValue(ApiRepository.updateNotificationPref(type, enabled))

}
