package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.components.LdBanner
import com.example.ui.components.LdPickerPair
import com.example.ui.components.Translations
import com.example.ui.components.WilayaPicker
import com.example.ui.components.ldArrow
import com.example.ui.viewmodel.DeliveryViewModel

// —— long-distance route section ————————————————————

private val LdAmberText = Color(0xFFB45309)

@Composable
fun LdRouteSection(
    viewModel: DeliveryViewModel,
    lang: String,
    longDistance: Boolean,
) {
    val form by viewModel.ldForm.collectAsState()
    val wilayas by viewModel.ldWilayas.collectAsState()
    val quote by viewModel.ldQuote.collectAsState()
    // Kept across recompositions only; leaving composition collapses the pickers again.
    var open by remember { mutableStateOf(false) }

    // Not a long-distance trip and the pickers are collapsed: offer a button
    // that reveals them.
    if (!longDistance && !open) {
        TextButton(
            onClick = { open = true },
            modifier = Modifier.testTag("ld_open_pickers"),
        ) { Text("🚗 " + Translations.get("ld_other_wilaya", lang), fontWeight = FontWeight.Bold) }
        // Returning here skips the whole section. Once opened, it stays open while this composable
        // stays in composition, even if longDistance turns false again.
        return
    }

    // Null when no wilaya is chosen or the code is not in the loaded list. The banner then shows
    // "?" for that end.
    val from = viewModel.ldWilaya(form.fromWilaya)
    val to = viewModel.ldWilaya(form.toWilaya)

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (longDistance) {
            // roadKm stays null until a quote exists.
            LdBanner(
                routeLabel = (from?.name(lang) ?: "?") + ldArrow(lang) + (to?.name(lang) ?: "?"),
                roadKm = quote?.roadKm,
                lang = lang,
            )
        }

        // From-wilaya picker; the hint flags a located pickup point that lies
        // in a different wilaya than the chosen one.
        LdPickerPair(
            field = {
                WilayaPicker(
                    label = Translations.get("ld_from_wilaya", lang),
                    selected = from,
                    wilayas = wilayas,
                    lang = lang,
                    tag = "ld_from_wilaya",
                    hint = ldMovedHint(lang, viewModel, form.pickupLocated, form.fromWilaya),
                    onSelect = { viewModel.setLdWilaya(isFrom = true, code = it.code) },
                )
            },
            trailing = { ldFromTrailing(lang, viewModel, form) },
        )

        LdPickerPair(
            field = { ldToLeading(lang, to, viewModel, wilayas, form) },
            trailing = { ldToTrailing(lang, viewModel, form) },
        )

        // The pickers above still render while the list is empty, just with no choices.
        if (wilayas.isEmpty()) {
            // The wilaya list has not been loaded yet.
            Text(
                Translations.get("ld_wilayas_loading", lang),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Returns null unless both codes are known and differ. If the located code is missing from the
 * loaded list, its raw number is shown instead of a name.
 */
private fun ldMovedHint(lang: String, viewModel: DeliveryViewModel, located: Int?, chosen: Int?): String? =
    if (located != null && chosen != null && located != chosen) {
        String.format(
            Translations.get("ld_point_elsewhere", lang),
            viewModel.ldWilaya(located)?.name(lang) ?: located.toString(),
        )
    } else {
        null
    }
