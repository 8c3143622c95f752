/*
 * Renders a scrollable, centered status screen for a sender whose account is pending or rejected,
 * driven entirely by the caller's parameters. The rejected flag picks the accent color, icon,
 * title and body keys, and hides the follow-up line shown while waiting. The checking flag swaps
 * the icon for a spinner and disables the recheck button, so the caller should set it while its
 * refresh runs and clear it afterwards. onRefresh is the only callback, and the contact button
 * builds its message from name and phone.
 */
package com.example.ui.screens.sender

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.BrandContactFooter
import com.example.ui.components.fmt
import com.example.ui.util.LdShare

/**
 * Screen shown to a sender whose account is waiting for approval or was rejected,
 * with a WhatsApp contact button and a button to check the status again.
 */
@Composable
fun SenderWaitingScreen(
    lang: String,
    name: String,
    phone: String,
    rejected: Boolean,
    /** Shown only in the rejected-with-owed-balance wording. */
    owed: Double,
    checking: Boolean,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One accent tints both the icon circle (at 12% alpha) and the spinner, so the rejected state
    // recolors both together.
    val accent = if (rejected) Sx.red else MaterialTheme.colorScheme.primary
    // Read during composition and captured by the contact button's lambda, because a composition
    // local cannot be read inside onClick.
    val context = androidx.compose.ui.platform.LocalContext.current
    // verticalScroll comes before padding, so the 24/28 dp padding sits inside the scrolled
    // content; spacedBy puts 14 dp between every child.
    Column(
        modifier = modifier.fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 28.dp)
            .testTag("sender_waiting_screen"),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(84.dp).clip(CircleShape).background(accent.copy(alpha = 0.12f)),
            contentAlignment = Alignment.Center,
        ) {
            // checking wins over rejected: a rejected account being rechecked shows the spinner,
            // not the stop sign.
            if (checking) CircularProgressIndicator(Modifier.size(38.dp), color = accent)
            else Text(if (rejected) "⛔" else "⏳", fontSize = 38.sp)
        }
        Text(
            tr(if (rejected) "x_rej_title" else "x_wait_title", lang),
            Modifier.testTag("sender_waiting_title"),
            fontSize = Sx.big,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
            lineHeight = 34.sp,
        )
        // With rejected true and owed 0.0 or negative, the plain rejection body is used; only a
        // positive owed is passed to sxMoney.
        Text(
            // A rejection with an owed balance uses the owed wording; otherwise
            // the plain rejection or waiting text.
            if (rejected && owed > 0.0)
                fmt(tr("x_rej_owed", lang), sxMoney(owed, lang))
            else if (rejected) tr("x_rej_body", lang) else tr("x_wait_body", lang),
            Modifier.testTag("sender_waiting_body"),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = Sx.body,
            textAlign = TextAlign.Center,
        )
        // Only the waiting state gets this extra line.
        if (!rejected) {
            Text(
                tr("x_wait_after", lang),
                fontSize = Sx.body,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
        }

        // Combined with spacedBy, this leaves 14 + 4 + 14 = 32 dp above the contact button.
        Spacer(Modifier.height(4.dp))
        // Blank or whitespace-only name and phone become a dash, so the message never carries an
        // empty field.
        SxButton(
            tr("x_wait_wa", lang),
            onClick = {
                LdShare.whatsApp(
                    context,
                    "0555 01 23 45",
                    fmt(
                        tr("x_wait_wa_msg", lang),
                        name.ifBlank { "—" },
                        phone.ifBlank { "—" },
                    ),
                )
            },
            modifier = Modifier.fillMaxWidth(),
            testTag = "sender_waiting_whatsapp",
            kind = SxKind.WHATSAPP,
        )
        // Disabled while checking, so repeated taps cannot start overlapping refreshes.
        SxButton(
            tr("x_wait_check", lang),
            onClick = onRefresh,
            modifier = Modifier.fillMaxWidth(),
            enabled = !checking,
            testTag = "sender_waiting_refresh",
            kind = SxKind.SECONDARY,
        )
        Text(tr("x_help", lang), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = Sx.small, textAlign = TextAlign.Center)
        // This leaves 14 + 8 + 14 = 36 dp above the footer.
        Spacer(Modifier.height(8.dp))
        BrandContactFooter(lang)
    }
}
