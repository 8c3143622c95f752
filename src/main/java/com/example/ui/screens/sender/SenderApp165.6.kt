package com.example.ui.screens.sender

import android.content.Context
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

private enum class Tab { Home, Send, Activity, Me }

/**
 * Stored values are kept under this file name and these key names. Renaming any of them makes
 * earlier saved settings unreachable.
 */
private val Context.dataStore by preferencesDataStore(name = "ts4_prefs")
internal val KEY_ONBOARDED = booleanPreferencesKey("onboarded")
internal val KEY_DARK = booleanPreferencesKey("dark_mode")
internal val KEY_BIO = booleanPreferencesKey("biometric")
private val AVATAR_URI = stringPreferencesKey("avatar_uri")

private val AppShape = RoundedCornerShape(16.dp)

/* ============================== POP (SPRING) ============================== */

private fun Modifier.pop(target: Float, spring: Float = Spring.StiffnessMediumLow): Modifier = composed {
    // composed gives each element its own animation state. Scale springs toward target with a
    // bouncy overshoot. For example, target 1.2f briefly passes 1.2 before settling.
    val s by animateFloatAsState(target, spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = spring), label = "pop")
    graphicsLayer { scaleX = s; scaleY = s }
}

/* ============================== TAB BAR ============================== */

@Composable
private fun TabBar(active: Tab, resultsCount: Int, onSelect: (Tab) -> Unit) {
    Surface(tonalElevation = 0.dp, shadowElevation = 8.dp, color = MaterialTheme.colorScheme.surface) {
        // Navigation-bar padding keeps the tabs above the system gesture or button area.
        Row(Modifier.fillMaxWidth().navigationBarsPadding().padding(horizontal = 4.dp, vertical = 6.dp)) {
            // Only the Activity tab gets a badge count. The other tabs pass 0, so they never show
            // one. The lambda ignores the id that BarItem passes back and maps straight to the
            // Tab.
            BarItem("home", "Home", active == Tab.Home, 0, Modifier.weight(1f), { onSelect(Tab.Home) }) { tint ->
                Icon(Icons.Filled.Home, null, tint = tint, modifier = Modifier.size(22.dp))
            }
            BarItem("send", "Send", active == Tab.Send, 0, Modifier.weight(1f), { onSelect(Tab.Send) }) { tint ->
                SparkleSlot(tint)
            }
            BarItem("activity", "Activity", active == Tab.Activity, resultsCount, Modifier.weight(1f), { onSelect(Tab.Activity) }) { tint ->
                Icon(Icons.Filled.Timer, null, tint = tint, modifier = Modifier.size(22.dp))
            }
            BarItem("me", "Me", active == Tab.Me, 0, Modifier.weight(1f), { onSelect(Tab.Me) }) { tint ->
                Icon(Icons.Filled.Person, null, tint = tint, modifier = Modifier.size(22.dp))
            }
        }
    }
}

@Composable
private fun SparkleSlot(tint: Color) {
    Box(contentAlignment = Alignment.Center, modifier = Modifier.size(30.dp)) {
        Box(Modifier.size(30.dp).clip(RoundedCornerShape(8.dp)).background(tint.copy(alpha = 0.15f)), contentAlignment = Alignment.Center) {
            Text("★", color = tint, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}

@Composable
private fun BarItem(
    id: String,
    label: String,
    selected: Boolean,
    badge: Int,
    modifier: Modifier,
    onSelect: (String) -> Unit,
    icon: @Composable (Color) -> Unit,
) {
    val tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    // Clip comes before clickable so the ripple stays inside the 12dp rounded corners. Padding
    // comes after it, so the padded area still takes taps.
    Column(
        modifier = modifier
            .heightIn(min = 60.dp)
            .clip(RoundedCornerShape(12.dp))
            .clickable(role = Role.Tab, onClick = { onSelect(id) })
            .padding(vertical = 6.dp)
            .testTag("tab_$id"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Badge sits over the icon's top-end corner
        Box(contentAlignment = Alignment.TopEnd) {
            // The 10dp horizontal padding widens the icon box, so the badge's top-end corner lands
            // beside the glyph rather than on it.
            Box(Modifier.padding(horizontal = 10.dp).height(28.dp), contentAlignment = Alignment.Center) { icon(tint) }
            // Zero and negative counts hide the badge entirely.
            if (badge > 0) {
                // The 18dp minimum keeps a single digit circular. Longer counts grow wider, and
                // CircleShape then rounds them into a pill.
                Box(
                    Modifier.defaultMinSize(minWidth = 18.dp, minHeight = 18.dp)
                        .clip(CircleShape).background(Sx.orange)
                        .testTag("tab_badge_$id"),
                    contentAlignment = Alignment.Center
                ) { Text(badge.toString(), color = Color.Black, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(horizontal = 4.dp)) }
            }
        }
        // A single line keeps every tab the same height when a label is long.
        Text(label, color = tint, fontSize = 13.sp, fontWeight = if (selected) FontWeight.ExtraBold else FontWeight.SemiBold, maxLines = 1)
    }
}
