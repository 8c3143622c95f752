/*
 * Draws a labelled grid of parcel-type tiles, three per row, followed by a handling hint for the
 * selected type. ParcelTypeSelector splits ParcelType.entries into groups of three and builds one
 * equally weighted ParcelTypeTile for each entry. It pads a short last row with weighted spacers.
 * No selection state is kept here: the caller passes the selected type and gets taps through
 * onSelected, so the highlight moves only when the caller recomposes with a new value. All labels
 * and the hint come from Translations for the given lang.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.model.ParcelType

@Composable
fun ParcelTypeSelector(
    selected: ParcelType,
    lang: String,
    onSelected: (ParcelType) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth()
    ) {
        val text: String = Translations.get("parcel_type_label", lang)
        Text(
            text = text,
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface
        )
        Spacer(
            modifier = Modifier.height(10.dp)
        )

        // chunked(3) gives full rows of three and a shorter last row; for seven entries the rows
        // hold 3, 3 and 1 tiles.
        for (rowTypes in ParcelType.entries.chunked(3)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    8.dp
                )
            ) {
                for (parcelType in rowTypes) {
                    ParcelTypeTile(
                        type = parcelType,
                        selected = parcelType == selected,
                        lang = lang,
                        onClick = {
                            onSelected(parcelType)
                        },
                        modifier = Modifier.weight(
                            1.0f
                        )
                    )
                }
                // Fill an incomplete row so the tiles keep equal widths
                var i: Int = 0
                // For a last row of one tile this runs 3 - 1 = 2 times, so the tile and two
                // spacers each take a third of the width. A full row runs zero times.
                while (i < 3 - rowTypes.size) {
                    Spacer(
                        modifier = Modifier.weight(
                            1.0f
                        )
                    )
                    i++
                }
            }
            // This spacer follows every row, including the last, so the hint text below always
            // sits 8dp under the grid.
            Spacer(
                modifier = Modifier.height(8.dp)
            )
        }
        // The hint always reflects the selected type, using its handlingKey rather than its
        // labelKey.
        Text(
            text = selected.emoji + "  " + Translations.get(
                selected.handlingKey,
                lang
            ),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

@Composable
private fun ParcelTypeTile(
    type: ParcelType,
    selected: Boolean,
    lang: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val label: String = Translations.get(type.labelKey, lang)
    // Clipping before background makes the fill follow the rounded corners. The 76dp minimum
    // height leaves room for a two-line label.
    val clipped: Modifier =
        modifier
            .heightIn(min = 76.dp)
            .clip(RoundedCornerShape(12.dp))
    // The selected tile gets a 12% alpha tint of primary instead of the plain surface colour.
    val backgroundColor: Color = if (selected) {
        MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
    } else {
        MaterialTheme.colorScheme.surface
    }
    val background: Modifier = clipped.background(backgroundColor)
    val borderWidth: Dp = if (selected) 2.dp else 1.dp
    val borderColor: Color = if (selected) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.outlineVariant
    }
    // selectable comes after clip, so its touch feedback is clipped to the rounded shape. Padding
    // is applied last, so the whole tile, padding included, responds to taps. Role.RadioButton
    // announces the tiles as mutually exclusive options, and the test tag is built from type.id.
    val tileModifier: Modifier = background.border(borderWidth, borderColor, RoundedCornerShape(12.dp))
        .selectable(
            selected = selected,
            role = Role.RadioButton,
            onClick = onClick
        )
        .testTag("parcel_type_" + type.id)
        .padding(horizontal = 6.dp, vertical = 10.dp)

    Column(
        modifier = tileModifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Text(
            text = type.emoji,
            fontSize = 22.sp
        )
        Spacer(
            modifier = Modifier.height(4.dp)
        )
        // Long translated labels are cut off after two lines.
        Text(
            text = label,
            style = MaterialTheme.typography.labelMedium,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
            color = if (selected) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurface
            },
            textAlign = TextAlign.Center,
            maxLines = 2
        )
    }
}
