/*
 * Text size choices with a title and numeric sizes. ordered sorts by order, so it lists MEDIUM
 * (0), LARGE (1), then SMALL (2).
 */
package com.melvetro.main.core

enum class AppTextSize(
    val title: String,
    val size: Int,
    val order: Int,
    val fontSize: Int
) {
    SMALL("Small", 75, 2, 15),
    MEDIUM("Default", 100, 0, 19),
    LARGE("Large", 125, 1, 24);

    companion object {
        val ordered =
            values().sortedBy { it.order }
    }
}
