/*
 * Renders a one-row card for a nonzero balance, where the sign of amount picks the colors, title
 * and detail text together. localized resolves each text by language code. The truncated magnitude
 * feeds both the sentence and the amount on the right.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Shows the partner's balance with the platform.
 *
 *  • not negative → a COMMISSION IS DUE — amber.
 *  • negative     → ADVANCE CREDIT remains, which covers next commissions — green.
 *  • at 0         → not displayed.
 *
 * Purely informational: the card has no action, the partner settles outside the app.
 *
 * The label text varies FR / EN / AR. Amounts are formatted as whole numbers.
 */
@Composable
fun BalanceDueCard(amount: Double, lang: String, modifier: Modifier = Modifier) {
    // Emits nothing for zero; -0.0 also equals 0.0, so it is hidden too.
    if (amount == 0.0) return

    // Written as a negation, so NaN, which fails every comparison, counts as due.
    val isDue = !(amount < 0)
    // toInt truncates toward zero: 1250.9 becomes 1250 and -75.5 becomes 75, while the sign is
    // kept separately in isDue.
    val abs = kotlin.math.abs(amount).toInt()

    val accent = if (isDue) Color(0xFFB26A00) else Color(0xFF2E7D32)
    val bg = if (isDue) Color(0xFFFFF3E0) else Color(0xFFE8F5E9)
    val border = if (isDue) Color(0xFFFFCC80) else Color(0xFFA5D6A7)

    val title = if (isDue) {
        localized(lang, "Commission due", "Commission à payer", "العمولة المستحقة")
    } else {
        localized(lang, "Advance credit", "Crédit d'avance", "رصيد مُقدَّم")
    }
    val detail = if (isDue) {
        localized(
            lang,
            "You owe the platform $abs DA. Settle it with Delivro / Compos.",
            "Vous devez $abs DA à la plateforme. À régler avec Delivro / Compos.",
            "عليك دفع $abs دج للمنصة. سوِّها مع Delivro / Compos."
        )
    } else {
        localized(
            lang,
            "You have $abs DA credit — used against your next commissions.",
            "Vous avez $abs DA de crédit — utilisé pour vos prochaines commissions.",
            "لديك رصيد $abs دج — يُستخدم لعمولاتك القادمة."
        )
    }

    // clip and border use the same 12.dp shape, so the background and the outline corners line up.
    // Padding comes last, so the content sits inside the border.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(bg)
            .border(1.dp, border, RoundedCornerShape(12.dp))
            .padding(14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Info, contentDescription = null, tint = accent, modifier = Modifier.size(22.dp))
        Spacer(Modifier.width(10.dp))
        // weight(1f) lets the text column take the remaining width, which pushes the amount to the
        // right edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = accent, fontWeight = FontWeight.Bold)
            Text(
                detail,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Only credit gets a sign: -300.0 shows "+300 DA", while 300.0 shows "300 DA".
        Text(
            "${if (isDue) "" else "+"}$abs DA",
            color = accent,
            fontWeight = FontWeight.ExtraBold
        )
    }
}

/**
 * Matching is exact, so any code other than "fr" or "ar", including "FR", falls back to English.
 */
private fun localized(lang: String, en: String, fr: String, ar: String): String = when (lang) {
    "fr" -> fr
    "ar" -> ar
    else -> en
}
