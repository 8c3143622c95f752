/*
 * Builds a courier settings sheet with five delivery-type toggles: food, person, document, big and
 * heavy. Each toggle starts from the profile's stored preferences, is edited locally and is
 * written back on save. Every toggle's state and a shared saved flag are remembered with
 * profile.prefTypes as the key, so a new stored value resets them all. Flipping any toggle clears
 * saved. The save action gathers the checked keys into a set, persists them in a coroutine and
 * sets saved to that call's result.
 */
package com.example.ui.screens.courier

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.ui.components.Translations
import com.example.ui.components.courier.CourierColors
import com.example.ui.components.courier.CourierIcons
import com.example.util.BackgroundDelivery
import kotlinx.coroutines.launch

/**
 * Maps a type key to its localized title through ct, which takes the language and then the Arabic,
 * English and French texts. Any key other than the four named ones, including "heavy", falls to
 * the last branch.
 */
private fun typePrefsLabel(key: String, lang: String): String = when (key) {
    "food" -> ct(lang, "حساس/طعام", "Food / sensitive", "Sensible/aliment")
    "person" -> ct(lang, "أشخاص/أعضاء", "People / organs", "Personnes/organes")
    "document" -> ct(lang, "وثائق", "Documents", "Documents")
    "big" -> ct(lang, "بضائع كبيرة", "Big cargo", "Gros cargo")
    else -> ct(lang, "شكل/تعقيد", "Heavy complication", "Lourd complication")
}

/**
 * Uses the same keys and fallback as typePrefsLabel and gives the one-line description shown under
 * each title.
 */
private fun typePrefsSub(key: String, lang: String): String = when (key) {
    "food" -> ct(lang, "مواد حساسة تحتاج عناية خاصة", "Sensitive goods needing special care", "Marchandises sensibles à surveiller")
    "person" -> ct(lang, "نقل أشخاص أو أعضاء طبية", "Transporting people or medical organs", "Transport de personnes ou d’organes")
    "document" -> ct(lang, "مظاريف وأوراق رسمية", "Envelopes and official papers", "Enveloppes et documents officiels")
    "big" -> ct(lang, "أثاث، أجهزة كبيرة، شحن ثقيل", "Furniture, large appliances, heavy freight", "Meubles, gros électroménagers")
    else -> ct(lang, "بضائع ثقيلة أو غير منتظمة الشكل", "Heavy or irregularly shaped goods", "Lourd ou volumineux")
}

@Composable
private fun TypePrefsPage(profile: ProfileData, lang: String) {
    // This scope is tied to the page, so a save coroutine launched from it is cancelled if the
    // page leaves composition.
    val scope = rememberCoroutineScope()
    val phone = profile.phone
    // A toggle starts checked only if its key is in this parsed set. For example, a set holding
    // {"food", "big"} leaves only food and big switched on.
    val initial = courierProfilePrefTypes(profile.prefTypes)
    var food by remember(profile.prefTypes) { mutableStateOf(initial.contains("food")) }
    var person by remember(profile.prefTypes) { mutableStateOf(initial.contains("person")) }
    var document by remember(profile.prefTypes) { mutableStateOf(initial.contains("document")) }
    var big by remember(profile.prefTypes) { mutableStateOf(initial.contains("big")) }
    var heavy by remember(profile.prefTypes) { mutableStateOf(initial.contains("heavy")) }
    // Starts true because the toggles match what is stored; a changed prefTypes value resets it
    // along with the toggles.
    var saved by remember(profile.prefTypes) { mutableStateOf(true) }
    SettingsSheet(
        title = Translations.get("c_type_prefs_title", lang),
        subtitle = Translations.get("c_type_prefs_sub", lang),
    ) {
        Spacer(Modifier.height(10.dp))
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            typePrefsToggle(
                "food",
                typePrefsLabel("food", lang),
                CourierColors.tone(Tone.ORANGE),
                typePrefsSub("food", lang),
                food,
                { v ->
                    food = v
                    // Any change marks the sheet unsaved, and the other four toggles do the same,
                    // so typePrefsSaveSurface can show that edits are pending.
                    saved = false
                },
            )
            typePrefsToggle(
                "person",
                typePrefsLabel("person", lang),
                CourierColors.tone(Tone.INDIGO),
                typePrefsSub("person", lang),
                person,
                { v ->
                    person = v
                    saved = false
                },
            )
            typePrefsToggle(
                "document",
                typePrefsLabel("document", lang),
                CourierColors.tone(Tone.BLUE),
                typePrefsSub("document", lang),
                document,
                { v ->
                    document = v
                    saved = false
                },
            )
            typePrefsToggle(
                "big",
                typePrefsLabel("big", lang),
                CourierColors.tone(Tone.PURPLE),
                typePrefsSub("big", lang),
                big,
                { v ->
                    big = v
                    saved = false
                },
            )
            // "heavy" has no branch of its own in typePrefsLabel or typePrefsSub, so its texts
            // come from their else branches.
            typePrefsToggle(
                "heavy",
                typePrefsLabel("heavy", lang),
                CourierColors.tone(Tone.GRAY),
                typePrefsSub("heavy", lang),
                heavy,
                { v ->
                    heavy = v
                    saved = false
                },
            )
        }
        Spacer(Modifier.height(12.dp))
        typePrefsSaveSurface(lang, saved, {
            // Persist the checked delivery types for this courier, then mark them saved
            scope.launch {
                // Reads the toggle values when the coroutine runs, not when the page was composed.
                // Food and heavy on gives {"food", "heavy"}, and nothing checked gives an empty
                // set.
                val selected = buildSet {
                    if (food) add("food")
                    if (person) add("person")
                    if (document) add("document")
                    if (big) add("big")
                    if (heavy) add("heavy")
                }
                // saved takes whatever profileTypeSelectionSave returns, so a false result leaves
                // the sheet marked unsaved. The phone value used here was captured from the
                // profile at composition.
                saved = profileTypeSelectionSave(phone, selected)
            }
        })
    }
}
