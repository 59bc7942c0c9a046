/*
 * Binds one AllViewItem to a row: its title comes from a string resource through the app context,
 * its icon from a drawable id, and a tap calls the item's onClick with the item as receiver.
 */
package com.melvetro.main.ui.account

import androidx.recyclerview.widget.RecyclerView
import com.melvetro.main.core.app
import com.melvetro.main.databinding.ItemAccountRowBinding

internal class AccountLoggedInViewHolder(
    val itemAccountRowBinding: ItemAccountRowBinding
) : RecyclerView.ViewHolder(itemAccountRowBinding.root) {
    fun bind(allViewItem: AllViewItem) {
        itemAccountRowBinding.apply {
            title.text = app.getString(allViewItem.titleRes)
            image.setImageResource(allViewItem.imageId)
            root.setOnClickListener {
                allViewItem.onClick(allViewItem)
            }
        }
    }
}
