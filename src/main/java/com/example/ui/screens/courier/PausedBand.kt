/*
 * Renders a rounded amber notice card with a title, a body text and a tappable line that opens the
 * phone dialer. All three strings are looked up through Translations by key for the given lang.
 * The Android context is read once during composition and reused by the click handler. Test tags
 * on the card and its parts let UI tests find each piece.
 */
package com.example.ui.screens.courier

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.Translations
import com.example.ui.components.courier.CourierColors

@Composable
internal fun PausedBand(lang: String, modifier: Modifier = Modifier) {
    // Read here because a CompositionLocal can only be read in composable scope, not inside the
    // click lambda below.
    val context = LocalContext.current

    // Clip and border use the same 14dp shape so the fill and the outline corners match; padding
    // comes after the border, so the text sits inside the outline.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(CourierColors.amberSoft)
            .border(1.dp, CourierColors.amberLine, RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 12.dp)
            .testTag("courier_paused_band"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The pause symbol is prepended to whatever title text Translations returns.
        Text(
            text = "⏸ ${Translations.get("p173_title", lang)}",
            color = CourierColors.amber,
            fontSize = 18.sp,
            fontWeight = FontWeight.ExtraBold,
            lineHeight = 24.sp,
            modifier = Modifier.testTag("courier_paused_title"),
        )
        Text(
            text = Translations.get("p173_body", lang),
            color = CourierColors.ink,
            fontSize = 16.sp,
            lineHeight = 22.sp,
            modifier = Modifier
                .padding(top = 4.dp)
                .testTag("courier_paused_body"),
        )
        // Lien cliquable qui ouvre le composeur téléphonique.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp)
                .heightIn(min = 48.dp) // zone de tap minimale
                .clickable(role = Role.Button) {
                    // runCatching discards any exception from the launch, such as no app handling
                    // ACTION_DIAL, so a failed tap does nothing instead of crashing.
                    runCatching {
                        // FLAG_ACTIVITY_NEW_TASK lets the launch work even when the context is not
                        // an Activity.
                        context.startActivity(
                            Intent(Intent.ACTION_DIAL, Uri.parse("tel:0100000000"))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        )
                    }
                }
                .testTag("courier_paused_call"),
            contentAlignment = Alignment.CenterStart,
        ) {
            // The label carries no click of its own; the tap target is the surrounding full-width
            // Box, at least 48dp tall.
            Text(
                text = Translations.get("p173_questions", lang),
                color = CourierColors.amber,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = 22.sp,
            )
        }
    }
}
