package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.DeliveryRequest
import com.example.ui.components.LdBanner
import com.example.ui.components.LdCodesCard
import com.example.ui.components.LdErrorLine
import com.example.ui.components.Translations
import com.example.ui.components.ldArrow
import com.example.ui.util.LdShare
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Sender-side long-distance panel for an order that has a server booking: the route
 * banner, the times, the handoff codes while the order is live, the offers while it is
 * pending, and the photos, delivery attempts, code-less delivery and return.
 *
 * @param showBanner whether the panel shows its own from → to banner.
 */
@Composable
fun LdSenderTrackPanel(
    viewModel: DeliveryViewModel,
    order: DeliveryRequest,
    lang: String,
    showBanner: Boolean = true
) {
    val backendId = order.backendId
    if (backendId == null) {
        // Without a server id there is no booking to track. Say so plainly.
        Text(
            Translations.get("ld_not_on_server", lang),
            color = LdAmberText, style = MaterialTheme.typography.bodySmall
        )
        // Nothing below, including the remembered state and effects, is created for an order
        // without a server id.
        return
    }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val infos by viewModel.ldInfos.collectAsState()
    val codesMap by viewModel.ldCodes.collectAsState()
    val info = infos[backendId]
    val codes = codesMap[backendId]
    val live = order.status in LIVE_STATUSES

    // Keyed on backendId so busy, error and dialog state reset when the panel switches to another
    // booking.
    var codesBusy by remember(backendId) { mutableStateOf(false) }
    var codesError by remember(backendId) { mutableStateOf<String?>(null) }
    var confirmNewCodes by remember(backendId) { mutableStateOf(false) }

    // Keyed on Unit, so this runs once each time the panel enters composition, not again when
    // backendId changes.
    LaunchedEffect(Unit) { viewModel.ldLoadLocalCodes() }
    // Keyed on status as well as id, so a status change restarts the effect and re-reads `live`.
    // While live, the loop ends only when the effect is cancelled by a key change or by leaving
    // composition. Otherwise there is a single refresh.
    LaunchedEffect(backendId, order.status) {
        viewModel.ldRefreshBooking(backendId)
        // Keep polling every 15 s while the order is live.
        while (live) {
            delay(15_000L)
            viewModel.ldRefreshBooking(backendId)
        }
    }

    Column(
        Modifier
            .fillMaxWidth()
            .testTag("ld_track_panel"),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        if (showBanner) {
            LdBanner(
                route = info?.route(lang)
                    ?: (order.pickupAddress + ldArrow(lang) + order.dropoffAddress),
                roadKm = info?.roadKm,
                lang = lang
            )
        }
        LdTimesLines(info = info, status = order.status, lang = lang)

        // ── The handoff codes, while the order is live ────────────────────────
        if (live) {
            // Message for the recipient, with the sender name; null until the
            // delivery code is known.
            val recipientMsg = codes?.delivery?.let { deliveryCode ->
                LdShare.recipientMessage(
                    lang = lang,
                    orderId = order.id,
                    route = info?.route(lang)
                        ?: (order.pickupAddress + ldArrow(lang) + order.dropoffAddress),
                    deliveryCode = deliveryCode,
                    senderName = order.senderName
                )
            }
            LdCodesCard(
                pickupCode = codes?.pickup,
                deliveryCode = codes?.delivery,
                status = order.status,
                pickupCodeNeeded = info?.pickupCodeNeeded ?: true,
                lang = lang,
                busy = codesBusy,
                onShare = { recipientMsg?.let { ShareBridge.share(context, it, order.id) } },
                onCopy = { recipientMsg?.let { ShareBridge.copyText(context, it, order.id) } },
                // Open WhatsApp with the recipient message; the sender picks the chat.
                onWhatsApp = {
                    recipientMsg?.let {
                        ShareBridge.sendTo(
                            context,
                            ShareBridge.Channel.WHATSAPP,
                            it
                        )
                    }
                },
                onNewCodes = { confirmNewCodes = true }
            )
            LdErrorLine(codesError, lang)
        }

        // ── Offers received, only while the order is pending ──────────────────
        if (order.status == "PENDING") {
            // The offers section gets the order itself plus its non-null backendId.
            LdSenderOffersSection(viewModel, order, backendId, lang)
        }

        // ── Mirrored extras: photos, honest attempts, return ──────────────────
        if (info != null) {
            if (info.pickupPhoto) LdPhotoThumb(viewModel, backendId, "PICKUP",
                Translations.get("ld_photo_pickup", lang))
            if (info.deliveryPhoto) LdPhotoThumb(viewModel, backendId, "DELIVERY",
                Translations.get("ld_photo_delivery", lang))
            // "Delivery attempt X of Y" mirrored for the sender: the outcome,
            // honestly.
            if (info.failedAttempts > 0 && info.returnId == null) {
                Text(
                    "\uD83D\uDCDE " + String.format(
                        Translations.get("ld_attempts_sender", lang),
                        info.failedAttempts, info.maxAttempts
                    ),
                    color = LdAmberText, fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            if (info.withoutCode) {
                Text(
                    "\u26A0 " + Translations.get("ld_delivered_without_code_sender", lang) +
                        (info.reviewStatus?.let {
                            " (" + Translations.get("ld_review_" + it.lowercase(), lang) + ")"
                        } ?: ""),
                    color = LdAmberText, style = MaterialTheme.typography.bodySmall
                )
            }
            info.returnId?.let { LdReturnBlock(viewModel, it, lang) }
        }
    }

    // Confirmation before regenerating the codes.
    if (confirmNewCodes) {
        AlertDialog(
            onDismissRequest = { confirmNewCodes = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmNewCodes = false
                    codesBusy = true
                    scope.launch {
                        val err = viewModel.ldRegenerateCodes(backendId)
                        // Busy is cleared whatever the outcome. Only a non-null result is written
                        // to codesError.
                        codesBusy = false
                        if (err != null) codesError = err
                    }
                }) { Text(Translations.get("ld_codes_generate_new", lang), color = LdOrange) }
            },
            dismissButton = {
                TextButton(onClick = { confirmNewCodes = false }) {
                    Text(Translations.get("btn_no_keep", lang), color = LdTextSecondary)
                }
            },
            title = { Text(Translations.get("ld_confirm_new_codes_title", lang)) },
            text = {
                Text(
                    Translations.get("ld_confirm_new_codes_body", lang),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        )
    }
}

// ════════════════════════════════════════════════════════════════════════════════
// Shared pieces
// ════════════════════════════════════════════════════════════════════════════════

private val LdAmberText = Color(0xFFB45309)
