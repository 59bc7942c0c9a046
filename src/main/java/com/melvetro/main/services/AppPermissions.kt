/*
 * Enumerates runtime permissions, pairing each manifest permission with optional rationale text
 * and a maximum SDK level.
 */
package com.melvetro.main.services

import android.Manifest
import android.os.Build

enum class AppPermissions(
	val manifestPermission: String,
	val permissionRationale: PermissionRationale?,
	val maxSDK: Int
) {
	WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE, null, Build.VERSION_CODES.P),
	CAMERA(Manifest.permission.CAMERA, PermissionRationale(message = "We need access to your camera in order to take a picture."), -1)
}
