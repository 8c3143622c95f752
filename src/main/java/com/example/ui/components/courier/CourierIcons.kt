package com.example.ui.components.courier

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Help
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.automirrored.filled.Message
import androidx.compose.material.icons.filled.BatteryAlert
import androidx.compose.material.icons.filled.Bolt
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Route
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Icons of the Courier UI kit. [chevron] points to the end in left-to-right layouts only; callers
 * flip it with mirrorInRtl().
 */
object CourierIcons {
    val battery: ImageVector get() = Icons.Filled.BatteryAlert
    val building: ImageVector get() = Icons.Filled.Business
    val car: ImageVector get() = Icons.Filled.DirectionsCar
    val check: ImageVector get() = Icons.Filled.Check
    val chevron: ImageVector get() = Icons.Filled.ChevronRight
    val clock: ImageVector get() = Icons.Filled.Schedule
    val close: ImageVector get() = Icons.Filled.Close
    val gift: ImageVector get() = Icons.Filled.CardGiftcard
    val globe: ImageVector get() = Icons.Filled.Language
    val help: ImageVector get() = Icons.AutoMirrored.Filled.Help
    val list: ImageVector get() = Icons.AutoMirrored.Filled.List
    val message: ImageVector get() = Icons.AutoMirrored.Filled.Message
    val phone: ImageVector get() = Icons.Filled.Phone
    val pin: ImageVector get() = Icons.Filled.Place
    val route: ImageVector get() = Icons.Filled.Route
    val shield: ImageVector get() = Icons.Filled.Shield
    val store: ImageVector get() = Icons.Filled.Storefront
    val trophy: ImageVector get() = Icons.Filled.EmojiEvents
    val user: ImageVector get() = Icons.Filled.Person
    val zap: ImageVector get() = Icons.Filled.Bolt
}
