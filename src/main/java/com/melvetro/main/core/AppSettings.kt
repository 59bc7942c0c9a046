/*
 * Boolean app settings for haptic feedback and bug reporting, each stored under its key and on by
 * default.
 */
package com.melvetro.main.core

enum class AppSettings(
    override val key: String,
    override val title: String,
    override val defValue: Boolean = true
) : PreferenceKeyBoolean {
    HAPTIC_FEEDBACK("hFeedback", "Haptic Feedback"),
    BUG_REPORTING("bugReporting", "Bug Reporting"),
}
