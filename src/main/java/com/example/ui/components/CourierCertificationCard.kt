/*
 * Draws a courier certification card in Jetpack Compose, with content chosen by the certified
 * flag: the certified branch draws a single confirmation row and returns early, and the other
 * branch builds the full card. Every visible string comes from Translations.get with a key and the
 * lang argument. A single documents list is both shown as bullets and handed to
 * WhatsAppRegistration.sendCourierDocuments with fullName, phone, vehicleLabel and lang. The
 * expanded flag is saveable state that exists only in the uncertified branch, and each branch sets
 * its own test tag.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import com.example.util.WhatsAppRegistration

/**
 * Courier logistics-certification card. Two modes:
 *  - if the courier is already [certified], a green
 *    "certification completed" card is shown.
 *  - Otherwise a card shows the required documents, the certification
 *    WhatsApp number and a button that sends the documents via WhatsApp.
 */
@Composable
fun CourierCertificationCard(
    fullName: String,
    phone: String,
    vehicleLabel: String,
    certified: Boolean,
    lang: String,
    modifier: Modifier = Modifier,
    startExpanded: Boolean = false,
) {
    // Because the certified branch returns early, the rememberSaveable call below never enters
    // composition for certified couriers. If certified later switches from true to false, expanded
    // starts again from startExpanded.
    if (certified) {
        // One colour gives every tint in this row: a fill at 10% alpha, a border at 35% alpha, and
        // full strength for the icon and title.
        val green = Color(0xFF2E7D32)
        Row(
            modifier = modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(green.copy(alpha = 0.10f))
                .border(1.dp, green.copy(alpha = 0.35f), RoundedCornerShape(14.dp))
                .padding(14.dp)
                .testTag("certification_done"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The null content description marks the icon as decorative, so the title text beside
            // it carries the meaning.
            Icon(Icons.Default.CheckCircle, contentDescription = null, tint = green, modifier = Modifier.size(24.dp))
            Spacer(Modifier.width(12.dp))
            Column {
                Text(Translations.get("certif_done_title", lang), color = green, fontWeight = FontWeight.Bold)
                Text(
                    Translations.get("certif_done_sub", lang),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Ends the composable here so the uncertified card below is not drawn as well.
        return
    }

    // The context is read during composition because the button's onClick runs outside
    // composition, where LocalContext cannot be read.
    val context = LocalContext.current
    // The saved value survives recomposition and configuration changes such as rotation.
    // startExpanded is read only when the state is first created, so changing it afterwards has no
    // effect.
    var expanded by rememberSaveable { mutableStateOf(startExpanded) }
    val waGreen = Color(0xFF25D366)
    // The amber colour gives this card's 7% fill and 35% border, the not-certified label and the
    // document bullets.
    val amber = Color(0xFFE65100)
    // The list is rebuilt on each recomposition, so a change of lang updates both the bullets and
    // what the button sends. The order is fixed by key: ID, license, registration, insurance.
    val documents = listOf(
        Translations.get("certif_doc_id", lang),
        Translations.get("certif_doc_license", lang),
        Translations.get("certif_doc_registration", lang),
        Translations.get("certif_doc_insurance", lang),
    )

    // The caller's modifier comes before clip, background and padding. For example, a padding
    // passed by the caller acts as an outer margin outside the border.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(amber.copy(alpha = 0.07f))
            .border(1.dp, amber.copy(alpha = 0.35f), RoundedCornerShape(14.dp))
            .padding(16.dp)
            .testTag("certification_card"),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("📋", style = MaterialTheme.typography.titleLarge)
            Spacer(Modifier.width(10.dp))
            // The weight gives the title column the width left after the emoji, so long translated
            // titles wrap instead of pushing the row wider.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    Translations.get("certif_title", lang),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.ExtraBold,
                    color = MaterialTheme.colorScheme.onSurface,
                )
                Text(
                    Translations.get("certif_not", lang),
                    style = MaterialTheme.typography.labelMedium,
                    color = amber,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        Text(
            Translations.get("certif_intro", lang),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurface,
        )

        // Certification WhatsApp contact number.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(waGreen.copy(alpha = 0.14f))
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("WhatsApp", color = Color(0xFF1B5E20), fontWeight = FontWeight.Bold)
            // The weighted spacer takes the free space and pushes the number to the trailing edge.
            Spacer(Modifier.weight(1f))
            // Forcing left-to-right text direction keeps the digits and spaces in their written
            // order even inside a right-to-left layout.
            Text(
                "0500 00 00 00",
                color = Color(0xFF1B5E20),
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.titleMedium.copy(textDirection = TextDirection.Ltr),
                modifier = Modifier.testTag("certification_number"),
            )
        }

        // Collapsible documents list.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { expanded = !expanded }
                .padding(vertical = 4.dp)
                .testTag("certification_docs_toggle"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight stretches the label so the arrow icon stays at the trailing edge, and the
            // whole row toggles expanded, not only the icon.
            Text(
                Translations.get("certif_docs_title", lang),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // The arrow points up while the list is open and down while it is closed.
            Icon(
                if (expanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // When collapsed, the list leaves composition instead of being hidden, so the card's
        // height shrinks.
        if (expanded) {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                documents.forEach { doc ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("•", color = amber, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.width(8.dp))
                        Text(doc, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }

        // The click lambda uses the values from the latest recomposition, so it sends the same
        // documents list that is on screen.
        Button(
            onClick = {
                WhatsAppRegistration.sendCourierDocuments(context, fullName, phone, vehicleLabel, documents, lang)
            },
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 52.dp)
                .testTag("certification_whatsapp_btn"),
            colors = ButtonDefaults.buttonColors(
                containerColor = Color(0xFF1B8A4B),
            ),
            shape = RoundedCornerShape(12.dp),
        ) {
            Text(Translations.get("certif_send", lang), color = Color.White, fontWeight = FontWeight.Bold)
        }

        // The note sits under the button and shows whether the list is open or closed.
        Text(
            Translations.get("certif_note", lang),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
