/*
 * Text for the dialog shown before asking again for a permission.
 */
package com.melvetro.main.services

data class PermissionRationale(
    val title: String = "Permission Needed",
    val message: String
)
