package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.courier.CourierColors
import com.example.ui.components.courier.CourierIcons
import com.example.ui.components.courier.mirrorInRtl

// Draws a single tappable account row with an icon, title, optional
// subtitle, extra text and chip, and an optional divider below it.
@Composable
private fun RowItem(
    icon: ImageVector,
    title: String,
    sub: String?,
    tag: String,
    last: Boolean = false,
    muted: Boolean = false,
    iconTone: Tone = Tone.VIOLET,
    chip: Pair<String, Boolean>? = null,
    subExtra: String? = null,
    onClick: () -> Unit
) {
    val (bg, fg) = when (iconTone) {
        Tone.VIOLET -> CourierColors.primarySoft to CourierColors.primary
        Tone.GREEN -> CourierColors.greenSoft to CourierColors.green
        Tone.AMBER -> CourierColors.amberSoft to CourierColors.amber
    }
    // Child tags derive from this one, so tag "x" gives "x_sub", "x_extra" and "x_chip" for tests.
    Column(Modifier.fillMaxWidth().testTag(tag)) {
        // Clickable comes before padding, so the whole padded row is the tap target, and it is at
        // least 68dp tall.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 68.dp)
                .clickable(role = Role.Button, onClick = onClick)
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Rounded-square tone icon tile (44×44 / r12)
            Box(
                Modifier.size(44.dp).clip(RoundedCornerShape(12.dp)).background(bg),
                contentAlignment = Alignment.Center
            ) {
                // The icon has no content description because the title text carries the row's
                // meaning.
                Icon(icon, null, modifier = Modifier.size(24.dp), tint = fg)
            }
            Spacer(Modifier.width(14.dp))
            // Weight gives the text column all leftover width, which keeps the chevron pinned to
            // the end.
            Column(Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = if (muted) CourierColors.muted else CourierColors.ink,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.ExtraBold,
                    lineHeight = 23.sp
                )
                if (sub != null) {
                    Text(
                        text = sub,
                        modifier = Modifier.padding(top = 2.dp).testTag("${tag}_sub"),
                        color = CourierColors.muted,
                        fontSize = 15.sp,
                        lineHeight = 20.sp
                    )
                }
                // Extra text has no top padding, so it sits directly under the subtitle.
                if (subExtra != null) {
                    Text(
                        text = subExtra,
                        modifier = Modifier.testTag("${tag}_extra"),
                        color = CourierColors.primary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 20.sp
                    )
                }
                if (chip != null) {
                    // The chip's Boolean picks green when true and amber when false, for both its
                    // fill and its text.
                    val (label, isOk) = chip
                    Text(
                        text = label,
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .clip(RoundedCornerShape(7.dp))
                            .background(if (isOk) CourierColors.greenSoft else CourierColors.amberSoft)
                            .padding(horizontal = 8.dp, vertical = 2.dp)
                            .testTag("${tag}_chip"),
                        color = if (isOk) CourierColors.green else CourierColors.amber,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.ExtraBold,
                        lineHeight = 17.sp
                    )
                }
            }
            // The chevron tint is a fixed color, not one taken from CourierColors.
            Icon(CourierIcons.chevron, null, modifier = Modifier.size(22.dp).mirrorInRtl(), tint = Color(0xFFA0A6B5))
        }
        // The divider is skipped for the last row, so a list never ends with a trailing line under
        // its final item.
        if (!last) Box(Modifier.fillMaxWidth().height(1.dp).background(CourierColors.line))
    }
}
