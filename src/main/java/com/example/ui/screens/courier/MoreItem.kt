/*
 * Holds the icon, title, optional subtitle, tag, two flags and click action for one item; both
 * flags default to false.
 */
package com.example.ui.screens.courier

import androidx.compose.ui.graphics.vector.ImageVector

class MoreItem(
    val icon: ImageVector,
    val title: String,
    val sub: String?,
    val tag: String,
    val danger: Boolean = false,
    val dot: Boolean = false,
    val onClick: () -> Unit,
)
