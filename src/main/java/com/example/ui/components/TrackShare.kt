/*
 * Renders a card from which the user shares a run's tracking link by WhatsApp, SMS or clipboard,
 * and builds the localized text to send. The card does no sharing itself: each button passes its
 * TrackShareTarget to onShare, and the caller feeds back busy, unavailable and copied as state for
 * the next composition. While busy, all three buttons are disabled and a spinner line shows. The
 * unavailable warning appears only when not busy. All labels except the fixed WhatsApp and SMS
 * names come from Translations for the given lang.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/** Tracking-share helpers. */
object TrackShare {
    /**
     * The text to share: a short localized sentence followed by the public
     * tracking [url].
     */
    fun message(lang: String, url: String): String =
        Translations.get("track_share_message", lang).format(url)
}

// Card offering three share paths for a finished run:
//
// - WhatsApp
// - SMS
// - Copy (clipboard)
//
// Each path is reported through `onShare`; the caller performs the share.

private val TrackGreen: Color = Color(0xFF1B8A4B)
/**
 * Amber is used only for the unavailable warning text. TrackGreen tints the card background at 7%
 * alpha and fills the WhatsApp button.
 */
private val TrackAmber:  Color = Color(0xFFB45309)

/**
 * Test tags are built from tagPrefix, so with the default prefix the card is tagged
 * track_share_card and the copy label track_share_copy_label. Two cards on one screen share their
 * tags unless given different prefixes.
 */
@Composable
fun TrackShareCard(
    lang: String,
    busy: Boolean,
    unavailable: Boolean,
    copied: Boolean,
    onShare: (TrackShareTarget) -> Unit,
    modifier: Modifier = Modifier,
    tagPrefix: String = "track_share"
) {
    // Translucent green background. The caller's modifier is applied first, then full width and
    // the tag.
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = TrackGreen.copy(alpha = 0.07f),
        modifier = modifier
            .fillMaxWidth()
            .testTag("${tagPrefix}_card")
    ) {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // The link emoji is prepended outside the translation, so it appears in every
            // language.
            Text(
                "🔗 ${Translations.get("track_share_title", lang)}",
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.testTag("${tagPrefix}_title")
            )
            Text(
                Translations.get("track_share_help", lang),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // WhatsApp share button.
            Button(
                onClick = { onShare(TrackShareTarget.WHATSAPP) },
                enabled = !busy,
                colors = ButtonDefaults.buttonColors(containerColor = TrackGreen),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 42.dp)
                    .testTag("${tagPrefix}_whatsapp")
            ) {
                // The brand name is shown as is in every language.
                Text("WhatsApp")
            }
            // Two-column row: SMS + Copy, pinned to intrinsic Min height.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) splits the row evenly with the copy button. fillMaxHeight works with
                // the row's IntrinsicSize.Min, so both buttons take the height of the taller one,
                // for instance when a longer translated copy label wraps onto two lines.
                OutlinedButton(
                    onClick = { onShare(TrackShareTarget.SMS) },
                    enabled = !busy,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .heightIn(min = 42.dp)
                        .testTag("${tagPrefix}_sms"),
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(
                        horizontal = 8.dp, vertical = 6.dp
                    )
                ) {
                    Text("SMS")
                }
                // Copy swaps its label when `copied` is set.
                OutlinedButton(
                    onClick = { onShare(TrackShareTarget.COPY) },
                    enabled = !busy,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .heightIn(min = 42.dp)
                        .testTag("${tagPrefix}_copy"),
                    contentPadding = androidx.compose.foundation.layout.PaddingValues(
                        horizontal = 8.dp, vertical = 6.dp
                    )
                ) {
                    // The label reflects only the copied flag the caller passes in. The card never
                    // sets or clears it, so the caller decides how long the confirmation stays.
                    Text(
                        if (copied) "✓ ${Translations.get("track_share_copied", lang)}"
                        else Translations.get("track_share_copy", lang),
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.testTag("${tagPrefix}_copy_label")
                    )
                }
            }
            // Busy state — show a small spinner next to text.
            if (busy) {
                // Shown instead of the unavailable warning while busy, because the else-if branch
                // below is skipped whenever busy is true.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.testTag("${tagPrefix}_busy")
                ) {
                    // An indeterminate spinner, sized small to sit on one text line.
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        strokeWidth = 2.dp
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        Translations.get("track_share_loading", lang),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            } else if (unavailable) {
                // Reached only when unavailable is true and busy is false. The buttons stay
                // enabled here, so the user can press one again to retry.
                Text(
                    "⚠ ${Translations.get("track_share_unavailable", lang)}",
                    style = MaterialTheme.typography.bodySmall,
                    color = TrackAmber,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.testTag("${tagPrefix}_unavailable")
                )
            }
        }
    }
}
