/*
 * Checks single runtime permissions and requests them for a BaseActivity, reporting a Boolean
 * through a callback or a suspending call. The suspending overload wraps the callback overload and
 * resumes with its result. The callback overload answers true at once when the permission is held
 * or not needed on this SDK. Otherwise it may show a rationale dialog first, then asks the system
 * using a fixed request code. A listener registered on the activity re-checks the permission
 * afterwards.
 */
package com.melvetro.main.services

import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.melvetro.main.core.app
import com.melvetro.main.core.base.BaseActivity
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PermissionManager {

    /**
     * Shared by every request made here, so onRequestPermissionsResultConsumed can tell these
     * results apart from others.
     */
    private const val PERMISSION_REQUESTER_CODE = 18123

    fun hasPermission(appPermissions: AppPermissions): Boolean {
        return ContextCompat.checkSelfPermission(
            app,
            appPermissions.manifestPermission
        ) == PackageManager.PERMISSION_GRANTED
    }

    // To use in onRequestPermissionsResult to know if the permissions were caused by this class
    fun onRequestPermissionsResultConsumed(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        // Only the request code is compared.
        return requestCode == PERMISSION_REQUESTER_CODE
    }

    suspend fun requestPermissionIfNeeded(
        activity: BaseActivity,
        appPermissions: AppPermissions,
        permissionRationale: PermissionRationale? = appPermissions.permissionRationale
    ) = withContext(Dispatchers.Main) {
        // Hands the callback overload a resume function, so the coroutine continues with that
        // overload's Boolean, on the main dispatcher because dialogs and permission requests are
        // started here.
        return@withContext suspendCoroutine { cont ->
            requestPermissionIfNeeded(
                activity = activity,
                appPermissions = appPermissions,
                permissionRationale = permissionRationale,
                callback = cont::resume
            )
        }
    }

    fun requestPermissionIfNeeded(
        activity: BaseActivity,
        appPermissions: AppPermissions,
        permissionRationale: PermissionRationale? = appPermissions.permissionRationale,
        callback: (success: Boolean) -> Unit = {}
    ) {
        // Unregisters itself once the permission result arrives, then reports it
        var requestPermissionCallback: (() -> Unit)? = null
        // Declared as null first so the lambda can pass itself to
        // removePermissionsUpdatedCallback.
        requestPermissionCallback = {
            requestPermissionCallback?.let { activity.removePermissionsUpdatedCallback(it) }
            callback(hasPermission(appPermissions))
        }

        when {
            (appPermissions.maxSDK > -1 && Build.VERSION.SDK_INT > appPermissions.maxSDK) || hasPermission(
                appPermissions
            ) -> callback(true)
            // Reached only when the permission is missing and maxSDK (-1 meaning no cap) does not
            // exempt this device; for example, maxSDK 28 on SDK 30 took the first branch.
            permissionRationale != null && (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                activity.shouldShowRequestPermissionRationale(appPermissions.manifestPermission)
            else ActivityCompat.shouldShowRequestPermissionRationale(
                activity,
                appPermissions.manifestPermission
            )) -> {
                // Set by Approve so the dismiss listener, which also fires after Approve, does not
                // report false.
                var attemptRequest = false
                AlertDialog.Builder(activity)
                    .setTitle(permissionRationale.title)
                    .setMessage(permissionRationale.message)
                    .setPositiveButton("Approve") { _, _ ->
                        attemptRequest = true
                        // Registered before the request so the listener is in place when the
                        // result comes back.
                        activity.addPermissionsUpdatedCallback(requestPermissionCallback)
                        ActivityCompat.requestPermissions(
                            activity,
                            arrayOf(appPermissions.manifestPermission),
                            PERMISSION_REQUESTER_CODE
                        )
                    }
                    .setOnDismissListener {
                        // Deny, back or outside taps end here and report false without asking the
                        // system.
                        if (!attemptRequest) {
                            callback(false)
                        }
                    }
                    .setNegativeButton("Deny") { _, _ -> }
                    .show()
            }
            else -> {
                // Registered first for the same reason as in the Approve handler.
                activity.addPermissionsUpdatedCallback(requestPermissionCallback)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    activity.requestPermissions(
                        arrayOf(appPermissions.manifestPermission),
                        PERMISSION_REQUESTER_CODE
                    )
                } else {
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(appPermissions.manifestPermission),
                        PERMISSION_REQUESTER_CODE
                    )
                }
            }
        }
    }
}
