/*
 * Per-screen fragment settings whose defaults show the toolbar with no image, no items and no
 * login requirement.
 */
package com.melvetro.main.utils.urls

import com.melvetro.main.core.base.fragments.ToolbarItems

data class FragmentInfo(
    val toolbarImage: Int? = null,
    val authRequired: Boolean = false,
    val toolbarItems: Set<ToolbarItems> = setOf(),
    val showToolbar: Boolean = true
)
