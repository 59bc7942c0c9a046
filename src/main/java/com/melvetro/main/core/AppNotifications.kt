/*
 * Lists the notification types a user can toggle, each a boolean preference with a storage key and
 * a display title, on by default. updatePrefs copies the five matching flags from a server
 * PreferencesSuccess into these stored preferences.
 */
package com.melvetro.main.core

import com.melvetro.main.models.PreferencesSuccess

enum class AppNotifications(
    override val key: String,
    override val title: String,
    override val defValue: Boolean = true
) : PreferenceKeyBoolean {
    REPLIES("reply", "Replies"),
    COMMENTS_ON_POSTS("comment", "Comments on Headlines"),
    MENTIONS("mention", "Mentions"),
    FRIEND_REQUESTS("friend", "Friend Requests"),
    NEW_FOLLOWS("follow", "New Follows");

    companion object {
        fun updatePrefs(preferencesSuccess: PreferencesSuccess) {
            REPLIES.set(preferencesSuccess.reply)
            COMMENTS_ON_POSTS.set(preferencesSuccess.comment)
            MENTIONS.set(preferencesSuccess.mention)
            FRIEND_REQUESTS.set(preferencesSuccess.friend)
            NEW_FOLLOWS.set(preferencesSuccess.follow)
        }
    }
}
