/*
 * Draws a Jetpack Compose rewards card that shows an order credit, a referral code with a
 * scannable QR image, and a share button, all from plain values the caller passes in.
 * CourierRewardsCard keeps no state except a remembered QR bitmap. Each section appears only when
 * its input is positive or non-blank, so zero credit and no code leave an empty padded surface.
 * The referral section builds one invite URL from the code through AppConditions and uses it for
 * both the QR image and the share text, so the scanned and shared links match. Visible strings
 * come from Translations keyed by lang, and fixed test tags mark each part for UI tests.
 */
package com.example.ui.components

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.AppConditions
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** Renders [text] as a crisp black/white QR [ImageBitmap] (0 network, pure ZXing). */
fun qrBitmap(text: String, size: Int = 480): ImageBitmap {
    // The MARGIN hint of 1 keeps a one-module quiet zone around the code, and ZXing scales the
    // code to fill a matrix at least size by size, which is read pixel by pixel below.
    val m = QRCodeWriter()
        .encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
    // One ARGB int per pixel, laid out row by row as Bitmap.createBitmap expects.
    val px = IntArray(size * size)
    for (i in px.indices) {
        // The flat index maps to column i % size and row i / size, so with size 480 index 961 is
        // column 1, row 2. Set modules become opaque black and all others opaque white.
        px[i] = if (m.get(i % size, i / size)) android.graphics.Color.BLACK else android.graphics.Color.WHITE
    }
    // ARGB_8888 keeps the exact black and white values, and asImageBitmap wraps the Android bitmap
    // so a Compose Image can draw it.
    return Bitmap.createBitmap(px, size, size, Bitmap.Config.ARGB_8888).asImageBitmap()
}

/**
 * **Kurier + Zaproszenia (referrals).** Pojedyncza karta:
 * u góry kredyt za zlecenie („🎁 Kredyt za zlecenie"), niżej kod polecający
 * z QR + „Podziel się kodem" (chooser), a jeśli ktoś już polecony — liczba poleconych.
 *
 * Proste testTagi: `courier_rewards_card`, `courier_credit`, `invite_code`, `invite_share_btn`, `invite_qr`.
 */
@Composable
fun CourierRewardsCard(
    credit: Double,
    referralCode: String?,
    invited: Int,
    referralCredit: Double,
    lang: String,
    modifier: Modifier = Modifier
) {
    // Captured during composition because the click lambda runs outside composition and needs a
    // Context to start the share chooser.
    val context = LocalContext.current
    val shape = RoundedCornerShape(16.dp)

    Surface(
        modifier = modifier
            .fillMaxWidth()
            .testTag("courier_rewards_card"),
        shape = shape,
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // ── Kredyt za zlecenie ──────────────────────
            if (credit > 0.0) {
                // The background is applied before the padding, so the tinted rounded box covers
                // the padded area and its contents sit 12dp inside it.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color(0xFFE7F6EC), RoundedCornerShape(12.dp))
                        .padding(12.dp)
                        .testTag("courier_credit"),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("🎁", fontSize = 22.sp)
                    Spacer(modifier = Modifier.width(10.dp))
                    Column {
                        Text(
                            Translations.get("credit_title", lang),
                            fontWeight = FontWeight.Bold,
                            color = Color(0xFF15803D),
                        )
                        // credit is truncated to an Int before formatting, so 12.9 shows as 12,
                        // and a credit of 0.5 passes the check above but prints as 0.
                        Text(
                            String.format(Translations.get("credit_body", lang), credit.toInt()),
                            style = MaterialTheme.typography.bodySmall,
                            color = Color(0xFF15803D),
                        )
                    }
                }
            }

            // ── Kod polecający + QR + Share ──────────────────────────────
            if (!referralCode.isNullOrBlank()) {
                // isNullOrBlank has already ruled out null, so referralCode is smart-cast to a
                // non-null String here.
                val inviteUrl = AppConditions.inviteUrl(referralCode)
                // Keyed on inviteUrl, so the 480-pixel QR is encoded once and rebuilt only when
                // the URL changes, not on every recomposition.
                val qr = remember(inviteUrl) {
                    // Any exception thrown during encoding becomes null. The image and its spacer
                    // are then skipped instead of the card failing.
                    runCatching { qrBitmap(inviteUrl) }.getOrNull()
                }

                Text(
                    "🤝 " + Translations.get("invite_title", lang),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.ExtraBold,
                )
                // The reward line appears only for a positive referral credit, which is also
                // truncated to whole units.
                if (referralCredit > 0.0) {
                    Text(
                        String.format(Translations.get("invite_body", lang), referralCredit.toInt()),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }

                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Without a QR image, the code column starts at the row's left edge with no
                    // gap before it.
                    if (qr != null) {
                        // contentDescription is the invite URL itself, so accessibility services
                        // read out the link that the image encodes.
                        Image(
                            bitmap = qr,
                            contentDescription = inviteUrl,
                            modifier = Modifier
                                .size(132.dp)
                                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(10.dp))
                                .padding(4.dp)
                                .testTag("invite_qr"),
                        )
                        Spacer(modifier = Modifier.width(14.dp))
                    }
                    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // The label's format argument is filled with an empty string, and the next
                        // Text draws the code itself in its own monospace style.
                        Text(
                            String.format(Translations.get("invite_code", lang), ""),
                            style = MaterialTheme.typography.labelMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                        Text(
                            referralCode,
                            modifier = Modifier.testTag("invite_code"),
                            fontFamily = FontFamily.Monospace,
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 24.sp,
                            letterSpacing = 3.sp,
                            color = MaterialTheme.colorScheme.primary,
                        )
                        // The invited count appears only once at least one person has been
                        // referred. Zero or negative values hide it.
                        if (invited > 0) {
                            Text(
                                String.format(Translations.get("invite_count", lang), invited),
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    }
                }

                // The share message is built at click time from the code and the same invite URL
                // the QR encodes, and then wrapped in an ACTION_SEND intent.
                Button(
                    onClick = {
                        val text = String.format(
                            Translations.get("invite_share_text", lang), referralCode, inviteUrl
                        )
                        val send = Intent(Intent.ACTION_SEND).apply {
                            // The plain-text type lets apps that accept shared text appear in the
                            // chooser.
                            type = "text/plain"
                            putExtra(Intent.EXTRA_TEXT, text)
                        }
                        runCatching {
                            // NEW_TASK is added because the composition's context may not be an
                            // Activity, and starting an activity from a non-Activity context needs
                            // that flag. runCatching drops any failure, so if no handler exists
                            // the click has no visible effect.
                            context.startActivity(
                                Intent.createChooser(send, Translations.get("invite_share", lang))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            )
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(46.dp)
                        .testTag("invite_share_btn"),
                    shape = RoundedCornerShape(12.dp),
                ) {
                    // The button label and the chooser title both use the invite_share key.
                    Text(Translations.get("invite_share", lang), fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}
