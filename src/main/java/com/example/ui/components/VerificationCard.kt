/*
 * Two Compose cards show an account's business badge or its identity-verification state, with
 * every string picked by a local T helper that returns French for "fr", Arabic for "ar" and
 * English for any other code. SenderBadgeCard maps a badge string to an emoji and a title inside a
 * tinted rounded row. VerificationCard takes one of two paths: a verified account gets a static
 * confirmation row and the function returns early. Otherwise it keeps remembered state for an ID
 * number and a started flag, reveals an input field and submit button after Verify is tapped, and
 * hands the trimmed ID with role, name, phone and language to WhatsAppRegistration.send.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.util.WhatsAppRegistration

// Business badge card: "RESTAURANT" shows a restaurant partner badge,
// anything else a company account badge.
@Composable
fun SenderBadgeCard(badge: String, lang: String, modifier: Modifier = Modifier) {
    // Picks the text for the given language, English by default.
    fun T(lang: String, en: String, fr: String, ar: String): String = when (lang) {
        "fr" -> fr
        "ar" -> ar
        else -> en
    }

    // Caches the colour scheme; the row below tints its background with primary at 8% alpha and
    // its border at 35% alpha.
    val c = MaterialTheme.colorScheme
    // The match is exact and case-sensitive, so "restaurant", an empty string or any unknown value
    // all fall through to the company badge.
    val (emoji, title) = when (badge) {
        "RESTAURANT" -> "🍽️" to T(lang, "Restaurant partner", "Restaurant partenaire", "مطعم شريك")
        else -> "🏢" to T(lang, "Company account", "Compte entreprise", "حساب شركة")
    }
    // Clipping comes before background so the fill follows the 12dp corners, the border reuses the
    // same shape so the outline matches, and padding comes last so content sits inside the border.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(c.primary.copy(alpha = 0.08f))
            .border(1.dp, c.primary.copy(alpha = 0.35f), RoundedCornerShape(12.dp))
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The emoji is drawn as plain text, with 10dp end padding to separate it from the title
        // column.
        Text(text = emoji, modifier = Modifier.padding(end = 10.dp))
        Column {
            Text(text = title, color = c.primary, fontWeight = FontWeight.Bold)
            Text(
                text = T(lang,
                    "Business badge granted by Movexa.",
                    "Badge professionnel accordé par Movexa.",
                    "شارة مهنية ممنوحة من Movexa."
                ),
                color = c.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Verification status card.
 *
 * - Verified     -> a green "Verified account" badge.
 * - Not verified -> a call-to-action; after tapping "Verify" the user enters an
 *   ID number and sends it with their role, name and phone via WhatsApp.
 */
@Composable
fun VerificationCard(
    role: String,
    fullName: String,
    phone: String,
    verified: Boolean,
    lang: String,
    modifier: Modifier = Modifier
) {
    // Picks the text for the given language, English by default.
    fun T(lang: String, en: String, fr: String, ar: String): String = when (lang) {
        "fr" -> fr
        "ar" -> ar
        else -> en
    }

    // Fixed colour constants are used instead of theme colours, so these accents look the same in
    // light and dark themes.
    val c = MaterialTheme.colorScheme
    val green = Color(0xFF2E7D32)
    val whatsApp = Color(0xFF25D366)

    // The remember calls below run only on the unverified path, so if verified becomes true and
    // later false again, idNumber and started start fresh.
    if (verified) {
        Row(
            modifier = modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(green.copy(alpha = 0.1f))
                .border(1.dp, green.copy(alpha = 0.35f), RoundedCornerShape(12.dp))
                .padding(14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon has a null content description because the text beside it carries the
            // meaning for accessibility.
            Icon(Icons.Default.CheckCircle, contentDescription = null, modifier = Modifier.size(22.dp), tint = green)
            Spacer(modifier = Modifier.width(10.dp))
            Column {
                Text(T(lang, "Verified account", "Compte vérifié", "حساب موثّق"), color = green, fontWeight = FontWeight.Bold)
                Text(
                    text = T(lang, "Your ID has been verified.", "Votre pièce d'identité a été vérifiée.", "تم التحقق من هويتك."),
                    color = c.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        // The early return keeps the call-to-action column from also being drawn under the
        // verified badge.
        return
    }

    // Not verified — encourage verification.
    val context = LocalContext.current
    // This holds the raw, untrimmed input; trimming happens where it is checked and where it is
    // sent.
    var idNumber by remember { mutableStateOf("") }
    // This only ever becomes true here, so once Verify is tapped the form stays open for as long
    // as this state is kept.
    var started by remember { mutableStateOf(false) }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(c.surfaceVariant.copy(alpha = 0.4f))
            .border(1.dp, c.outlineVariant, RoundedCornerShape(12.dp))
            .padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Default.Info, contentDescription = null, modifier = Modifier.size(20.dp), tint = c.primary)
            Spacer(modifier = Modifier.width(10.dp))
            // Weight 1f lets the text take the remaining width, which keeps the Verify button
            // pinned to the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text("🔵 ${T(lang, "Get a verified badge", "Obtenez un badge vérifié", "احصل على شارة التوثيق")}", color = c.onSurface, fontWeight = FontWeight.Bold)
                Text(
                    text = T(lang,
                        "Send your ID on WhatsApp to get verified.",
                        "Envoyez votre pièce d'identité sur WhatsApp pour être vérifié.",
                        "أرسل هويتك عبر واتساب لتوثيق حسابك."
                    ),
                    color = c.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }

            // The button disappears once tapped, because the form below replaces it.
            if (!started) {
                TextButton(onClick = { started = true }) {
                    Text(T(lang, "Verify", "Vérifier", "توثيق"), fontWeight = FontWeight.Bold)
                }
            }
        }

        if (started) {
            Spacer(modifier = Modifier.height(12.dp))
            OutlinedTextField(
                value = idNumber,
                onValueChange = { idNumber = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(T(lang, "ID card number", "N° pièce d'identité", "رقم بطاقة الهوية")) },
                leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
                singleLine = true
            )
            Spacer(modifier = Modifier.height(10.dp))
            // Only the trimmed length is checked, with no format rule: "  12 " trims to "12"
            // (length 2) and stays disabled, while " 1234 " trims to "1234" and enables the
            // button.
            val canSubmit = idNumber.trim().length >= 4
            // The click reads idNumber when it happens and trims it the same way as canSubmit, so
            // the value sent is the one that passed the check. The button stays enabled after a
            // send, so each further tap calls send again.
            Button(
                onClick = { WhatsAppRegistration.send(context, role, fullName, idNumber.trim(), phone, lang) },
                modifier = Modifier.fillMaxWidth().height(48.dp),
                enabled = canSubmit,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = whatsApp)
            ) {
                // The label is white regardless of theme so it stays readable on the fixed
                // container colour.
                Text(T(lang, "Send ID on WhatsApp", "Envoyer l'ID sur WhatsApp", "إرسال الهوية عبر واتساب"), color = Color.White, fontWeight = FontWeight.Bold)
            }
            Spacer(modifier = Modifier.height(6.dp))
            // This hint appears only in the started state, below the send button.
            Text(
                text = T(lang,
                    "Attach a photo of your ID in the chat. You'll get the badge once it's checked.",
                    "Joignez une photo de votre pièce d'identité dans la conversation. Vous obtiendrez le badge après vérification.",
                    "أرفق صورة لهويتك في المحادثة. ستحصل على الشارة بعد التحقق."
                ),
                color = c.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
