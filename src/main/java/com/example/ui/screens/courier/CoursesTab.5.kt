package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.courier.CourierColors

@Composable
fun Dot(icon: ImageVector, bg: Color, tint: Color, size: Dp = 40.dp) {
    Box(
        modifier = Modifier.size(size).clip(RoundedCornerShape(12.dp)).background(bg),
        contentAlignment = Alignment.Center
    ) {
        // The icon stays 22.dp whatever the size is. At the default 40.dp that leaves 9.dp on each
        // side. The null description keeps accessibility services from announcing the icon.
        Icon(icon, null, modifier = Modifier.size(22.dp), tint = tint)
    }
}

/** Sender badge: an icon for the sender kind followed by the badge text from CourierRules. */
@Composable
fun SenderBadge(kind: CourierRules.SenderKind, rating: Double?, lang: String, modifier: Modifier = Modifier) {
    // Kinds other than RESTAURANT and COMPANY get the page background and no emoji prefix.
    val (bg, fg) = when (kind) {
        CourierRules.SenderKind.RESTAURANT -> Color(0xFFFFF7E8) to Color(0xFF8A4B00)
        CourierRules.SenderKind.COMPANY -> Color(0xFFEAF2FF) to Color(0xFF1E4FA8)
        else -> CourierColors.page to Color(0xFF3B4252)
    }
    val prefix = when (kind) {
        CourierRules.SenderKind.RESTAURANT -> "🍽 "
        CourierRules.SenderKind.COMPANY -> "🏢 "
        else -> ""
    }
    Text(
        text = prefix + CourierRules.senderBadgeText(kind, rating, lang),
        modifier = modifier
            .clip(RoundedCornerShape(999.dp)).background(bg)
            .border(1.dp, CourierColors.line, RoundedCornerShape(999.dp))
            .padding(horizontal = 10.dp, vertical = 3.dp),
        color = fg, fontSize = 14.sp, fontWeight = FontWeight.Bold, lineHeight = 18.sp
    )
}

/** Address line: the street line, then the commune (or area) in muted colour, at most 3 lines with ellipsis. */
@Composable
fun AddressLine(parts: CourierRules.AddressParts, fontSize: TextUnit, tag: String, showArea: Boolean = false) {
    // A blank street becomes a dash, so the first line is never empty.
    val line1 = parts.line.ifBlank { "—" }
    // When showArea is set the area replaces the commune. If the chosen value is null, no
    // separator is added and only the street line shows.
    val second = if (showArea) parts.area else parts.commune
    val rtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val text = buildAnnotatedLine(line1, second, rtl)
    Text(
        text = text,
        modifier = Modifier.testTag(tag),
        color = Color(0xFF2B3140),
        fontSize = fontSize,
        lineHeight = fontSize * 1.25f,
        overflow = TextOverflow.Ellipsis,
        maxLines = 3
    )
}

/**
 * The commune parameter also receives the area when showArea is set.
 */
private fun buildAnnotatedLine(line: String, commune: String?, rtl: Boolean) = androidx.compose.ui.text.buildAnnotatedString {
    append(CourierRules.iso(line))
    if (commune != null) {
        // Left-to-right keeps the commune on the same line after " · "; right-to-left puts it on its own line.
        if (rtl) append("\n") else append(" · ")
        withStyle(SpanStyle(color = CourierColors.muted)) { append(CourierRules.iso(commune)) }
    }
}
