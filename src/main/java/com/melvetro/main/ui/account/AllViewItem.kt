/*
 * Holds one account menu row: its icon and title resource ids, an action the view holder runs on
 * tap, and an action run against the fragment.
 */
package com.melvetro.main.ui.account

internal class AllViewItem(
    val imageId: Int,
    val titleRes: Int,
    val onClick: AllViewItem.() -> Unit,
    val handleClicked: AccountLoggedInFragment.() -> Unit
)
