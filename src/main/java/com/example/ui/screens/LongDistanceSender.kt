/*
 * Compose building blocks for the sender side of long-distance delivery: the route pickers, parcel
 * weight and declared value, desired date, price proposal, and a tracking panel for an order that
 * already has a server booking. Every piece reads the StateFlows exposed by DeliveryViewModel
 * through collectAsState, so any change in the view model recomposes the matching section. Edits
 * go back either through the view model's setters or by writing a copy of ldForm.value. The
 * tracking panel refreshes the booking every 15 s while the order is live, and the offers section
 * it embeds polls every 5 s while a 1 s clock drives its elapsed-time display. Code regeneration
 * and offer acceptance both pass through a confirmation dialog before the view model is called.
 */
package com.example.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.api.LdCodes
import com.example.api.LdError
import com.example.api.LdException
import com.example.api.LdInfo
import com.example.api.LdOffer
import com.example.api.LdOffersSnapshot
import com.example.api.Wilaya
import com.example.data.model.DeliveryRequest
import com.example.data.model.LdCountdown
import com.example.data.model.LdPrice
import com.example.data.model.LdTimes
import com.example.ui.components.CommunePicker
import com.example.ui.components.LdBanner
import com.example.ui.components.LdCodesCard
import com.example.ui.components.LdDesiredDateChooser
import com.example.ui.components.LdErrorLine
import com.example.ui.components.LdPickerPair
import com.example.ui.components.LdPriceProposal
import com.example.ui.components.Translations
import com.example.ui.components.WilayaPicker
import com.example.ui.components.ldArrow
import com.example.ui.components.ldKm
import com.example.ui.components.ldMoney
import com.example.ui.util.LdShare
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Reads form.value during composition, so the picker recomposes whenever ldForm changes. Both
 * callbacks pass pickup = true, which tells the view model to apply suggestions and edits to the
 * pickup side of the form.
 */
@Composable
private fun ldFromCommuneField(
    lang: String,
    viewModel: DeliveryViewModel,
    form: State<DeliveryViewModel.LdForm>,
) {
    val f = form.value
    CommunePicker(
        label = Translations.get("ld_from_commune", lang),
        value = f.fromCommune,
        wilayaCode = f.fromWilaya,
        lang = lang,
        tag = "ld_from_commune",
        onSuggestion = { viewModel.suggestCommune(query = it, pickup = true) },
        onCommuneChange = { viewModel.setLdCommune(pickup = true, value = it) },
    )
}

/**
 * Drop-off wilaya picker. Its arguments are positional, so they must stay in the picker's
 * parameter order (label, selected, wilayas, lang, tag, hint, onSelect, as named in
 * LdRouteSection). Swapping the three String arguments would still compile. The hint compares the
 * located drop-off wilaya with the chosen toWilaya.
 */
@Composable
private fun ldToWilayaField(
    lang: String,
    to: Wilaya?,
    viewModel: DeliveryViewModel,
    wilayas: State<List<Wilaya>>,
    form: State<DeliveryViewModel.LdForm>,
) {
    val f = form.value
    WilayaPicker(
        Translations.get("ld_to_wilaya", lang),
        to,
        wilayas.value,
        lang,
        "ld_to_wilaya",
        ldMovedHint(lang, viewModel, f.dropoffLocated, f.toWilaya),
        { viewModel.setLdWilaya(pickup = false, code = it.code) },
    )
}

/**
 * Drop-off counterpart of ldFromCommuneField. It is filtered by toWilaya, and its callbacks pass
 * pickup = false so they land on the destination side.
 */
@Composable
private fun ldToCommuneField(
    lang: String,
    viewModel: DeliveryViewModel,
    form: State<DeliveryViewModel.LdForm>,
) {
    val f = form.value
    CommunePicker(
        label = Translations.get("ld_to_commune", lang),
        value = f.toCommune,
        wilayaCode = f.toWilaya,
        lang = lang,
        tag = "ld_to_commune",
        onSuggestion = { viewModel.suggestCommune(query = it, pickup = false) },
        onCommuneChange = { viewModel.setLdCommune(pickup = false, value = it) },
    )
}

/**
 * Two fields share the row equally through weight(1f). The raw text goes to the view model
 * unparsed, so whatever the user types, including partial input such as "2.", is stored as
 * entered. Weight uses a decimal keyboard and the declared value a whole-number keyboard.
 */
@Composable
fun LdParcelExtras(viewModel: DeliveryViewModel, lang: String) {
    val form = viewModel.ldForm.collectAsState()
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // ldParcelForm returns form.value. Reading it here subscribes this composable to every
        // form change.
        OutlinedTextField(
            value = ldParcelForm(form).weightInput,
            onValueChange = { viewModel.setLdWeightInput(it) },
            modifier = Modifier.weight(1f).testTag("ld_weight_input"),
            label = { Text(Translations.get("ld_weight_kg", lang)) },
            suffix = { Text("kg") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        OutlinedTextField(
            value = ldParcelForm(form).declaredInput,
            onValueChange = { viewModel.setLdDeclaredInput(it) },
            modifier = Modifier.weight(1f).testTag("ld_declared_input"),
            label = { Text(Translations.get("ld_declared_value", lang)) },
            suffix = { Text("DZD") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
    }
    // The help line sits below the row, outside it, so it spans the full width.
    Text(
        Translations.get("ld_declared_help", lang),
        modifier = Modifier.padding(top = 4.dp),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Returns the current form snapshot. Callers read it during composition, which ties their
 * recomposition to ldForm.
 */
private fun ldParcelForm(form: State<DeliveryViewModel.LdForm>) = form.value

// —— long-distance route section ————————————————————

private val LdAmberText = Color(0xFFB45309)

/**
 * For a trip that is not long-distance, the pickers stay hidden behind a button until it is
 * tapped. After that, `open` stays true for as long as this call remains in composition. The
 * banner shows only for long-distance trips, but the pickers show in both cases once they are
 * visible.
 */
@Composable
fun LdRouteSection(
    viewModel: DeliveryViewModel,
    lang: String,
    longDistance: Boolean,
) {
    // Both the State objects and their delegated values are kept. The values drive this function,
    // and the State objects are handed to the child field functions so each of them reads .value
    // itself.
    val formState = viewModel.ldForm.collectAsState()
    val form by formState
    val wilayasState = viewModel.ldWilayas.collectAsState()
    val wilayas by wilayasState
    val quote by viewModel.ldQuote.collectAsState()
    var open by remember { mutableStateOf(false) }

    // Not a long-distance trip and the pickers are collapsed: offer a button
    // that reveals them.
    if (!longDistance && !open) {
        TextButton(
            onClick = { open = true },
            modifier = Modifier.testTag("ld_open_pickers"),
        ) { Text("🚗 " + Translations.get("ld_other_wilaya", lang), fontWeight = FontWeight.Bold) }
        // Returning early means no quote or wilaya lookups are composed while the section is
        // collapsed.
        return
    }

    // ldWilaya resolves a code to a Wilaya and can yield null, for example when no code is chosen
    // yet. The banner then shows "?" for that end, e.g. "? → Oran" when only the destination is
    // known.
    val from = viewModel.ldWilaya(form.fromWilaya)
    val to = viewModel.ldWilaya(form.toWilaya)

    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        if (longDistance) {
            // roadKm is null until a quote exists, so the banner can appear before any distance is
            // known.
            LdBanner(
                route = (from?.name(lang) ?: "?") + ldArrow(lang) + (to?.name(lang) ?: "?"),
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
                    onSelect = { viewModel.setLdWilaya(pickup = true, code = it.code) },
                )
            },
            trailing = { ldFromCommuneField(lang, viewModel, formState) },
        )

        // The destination pair is built from the private field functions, while the origin pair
        // above is written inline.
        LdPickerPair(
            field = { ldToWilayaField(lang, to, viewModel, wilayasState, formState) },
            trailing = { ldToCommuneField(lang, viewModel, formState) },
        )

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
 * Returns hint text only when both codes are present and differ. Example: located 16, chosen 31
 * formats ld_point_elsewhere with wilaya 16's name, or with "16" if the lookup fails. If either
 * code is null, or both are equal, the result is null and the picker shows no hint.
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


/**
 * null means as soon as possible, 0 means today and 1 means tomorrow. Any other offset, negative
 * ones included, is added as whole days in milliseconds. Example: offset 3 labels nowMs + 3 × 86
 * 400 000 = nowMs + 259 200 000.
 */
fun ldDesiredLabel(dayOffset: Int?, nowMs: Long, lang: String): String = when (dayOffset) {
    null -> Translations.get("ld_asap", lang); 0 -> Translations.get("ld_today", lang); 1 -> Translations.get("ld_tomorrow", lang); else -> LdTimes.dayLabel(dayOffset * 86400000L + nowMs, lang)
}

@Composable
fun LdCodCapNote(viewModel: DeliveryViewModel, lang: String) {
    // Shows nothing until a quote exists. The cap is converted to Long before formatting, so a cap
    // of 50000.0 prints as 50000 and any fractional part is dropped.
    val q by viewModel.ldQuote.collectAsState(); val c = q ?: return
    if (c.codAboveCap) Text("⚠ " + Translations.get("ld_cod_above_cap", lang) + " (" + String.format(Translations.get("ld_cod_cap", lang), c.codCap.toLong()) + ")", modifier = Modifier.testTag("ld_cod_above_cap"), color = LdAmberText, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall)
}

/**
 * `now` is remembered once, so the day labels stay anchored to the time of first composition even
 * if the screen stays open past midnight. The date choice is written by copying ldForm.value,
 * which leaves every other form field as it was.
 */
@Composable
fun LdDateStep(viewModel: DeliveryViewModel, lang: String) {
    val form by viewModel.ldForm.collectAsState(); val rules by viewModel.ldRules.collectAsState(); val now = remember { System.currentTimeMillis() }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        LdDesiredDateChooser(desiredDayOffset = form.desiredDayOffset, nowMs = now, lang = lang, onChange = { d -> viewModel.ldForm.value = viewModel.ldForm.value.copy(desiredDayOffset = d) })
        // The help text for "as soon as possible" is filled with the rules' window in hours, or 48
        // while the rules are not loaded yet.
        Text(text = if (form.desiredDayOffset == null) String.format(Translations.get("ld_asap_help", lang), rules?.asapWindowH ?: 48) else Translations.get("ld_day_help", lang), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    }
}

/*
 * This file shows part of the long-distance sender screen: the price step
 * that loads the quote and the bar that shows the proposed price.
 */

@Composable
fun LdPriceStep(viewModel: DeliveryViewModel, lang: String) {
    // Shows the loading or error state until a quote exists. After that, it shows the price
    // proposal bounded by the quote's reference, min and max, plus the announced trip count. The
    // user's choice is written straight into ldForm.proposedPrice.
    val quote by viewModel.ldQuote.collectAsState()
    val qLoading by viewModel.ldQuoteLoading.collectAsState()
    val qError by viewModel.ldQuoteError.collectAsState()
    val form by viewModel.ldForm.collectAsState()
    // Copying to a local val lets the compiler smart-cast after the null check, which a delegated
    // property does not allow.
    val q = quote
    if (q == null) {
        // Pas encore de devis : on montre le chargement, l'erreur éventuelle
        // ou, à défaut, une explication.
        if (qLoading) {
            CircularProgressIndicator(Modifier.size(20.dp))
        }
        // Called whatever the loading state is, so the spinner and an error line can appear
        // together.
        LdErrorLine(qError, lang)
        if (!qLoading && qError == null) {
            Text(
                Translations.get("ld_need_quote", lang),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        return
    }
    // Prix proposé par l'utilisateur, sinon le tarif de référence.
    val proposed = LdPrice.keepInQuote(form.proposedPrice, q.referencePrice, q.minPrice, q.maxPrice)
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The value displayed comes from LdPrice.keepInQuote applied to the stored proposal and
        // the quote's bounds. The raw value from onChange is stored as is, and keepInQuote runs
        // again on the next composition.
        LdPriceProposal(
            reference = q.referencePrice,
            minPrice = q.minPrice,
            maxPrice = q.maxPrice,
            proposed = proposed,
            lang = lang,
            onChange = { viewModel.ldForm.value = viewModel.ldForm.value.copy(proposedPrice = it) },
        )
        // Le nombre de trajets annoncés n'est affiché que s'il y en a.
        if (q.announcedTrips > 0) {
            // Shown only for a positive trip count, which fills the single placeholder in
            // ld_announced_trips.
            Text(
                "🧭 " + String.format(
                    Translations.get("ld_announced_trips", lang), q.announcedTrips
                ),
                color = Color(0xFF2E7D32),
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

/**
 * Le prix proposé est montré en grand, le tarif de référence + la distance en
 * retrait dessous.
 */
@Composable
internal fun LdBarPrice(
    proposed: Double?,
    reference: Double?,
    km: Double?,
    lang: String,
) {
    // Static display with no state of its own. All four values come from the caller, and it takes
    // no callbacks.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            Translations.get("ld_you_propose", lang),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // A null proposal shows "…" instead of an amount.
        Text(
            proposed?.let { ldMoney(it, lang) } ?: "…",
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.ExtraBold,
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.testTag("ld_bar_price"),
        )
        // Tarif de référence et distance en retrait ; les valeurs absentes
        // sont omises.
        val detail = listOfNotNull(
            reference?.let { "${Translations.get("ld_reference_short", lang)} ${ldMoney(it, lang)}" },
            km?.let { ldKm(it, lang) },
        ).joinToString(" · ")
        // Example: a reference of 1200 and 350 km give "<ld_reference_short> <money> · <km>". With
        // only one value there is no separator. With both null the Text is still composed, with an
        // empty string.
        Text(
            detail,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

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
    // Copied to a local val so that it is smart-cast to non-null after the check and can be used
    // as a map key and effect key below.
    val backendId = order.backendId
    if (backendId == null) {
        // Without a server id there is no booking to track. Say so plainly.
        Text(
            Translations.get("ld_not_on_server", lang),
            color = LdAmberText, style = MaterialTheme.typography.bodySmall
        )
        return
    }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val infos by viewModel.ldInfos.collectAsState()
    val codesMap by viewModel.ldCodes.collectAsState()
    // Both maps are keyed by backend id. A missing entry means the booking details or the codes
    // have not been fetched yet.
    val info = infos[backendId]
    val codes = codesMap[backendId]
    val live = order.status in LIVE_STATUSES

    // Keyed by backendId, so busy, error and dialog state reset when the panel is reused for
    // another booking.
    var codesBusy by remember(backendId) { mutableStateOf(false) }
    var codesError by remember(backendId) { mutableStateOf<LdError?>(null) }
    var confirmNewCodes by remember(backendId) { mutableStateOf(false) }

    // Keyed on Unit, so local codes are loaded once each time the panel enters composition, not on
    // every booking change.
    LaunchedEffect(Unit) { viewModel.ldLoadLocalCodes() }
    // The effect restarts when backendId or the status changes. That refreshes once immediately,
    // and the loop keeps going only if `live` held when this effect started. A status change
    // cancels the loop and re-evaluates `live` for the new status.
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
        // Renders nothing while info is null, as LdTimesLines returns early.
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
            // The pickup code is treated as needed until info says otherwise. Share, copy and
            // WhatsApp do nothing while recipientMsg is null, that is, until a delivery code
            // exists.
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
            // Only composed while the local order is PENDING. The section also hides itself once
            // its own polled snapshot reports another status.
            LdSenderOffersSection(viewModel, order, backendId, lang)
        }

        // ── Mirrored extras: photos, honest attempts, return ──────────────────
        if (info != null) {
            // The kind string also goes into the image test tag, e.g. ld_photo_PICKUP.
            if (info.pickupPhoto) LdPhotoThumb(viewModel, backendId, "PICKUP",
                Translations.get("ld_photo_pickup", lang))
            if (info.deliveryPhoto) LdPhotoThumb(viewModel, backendId, "DELIVERY",
                Translations.get("ld_photo_delivery", lang))
            // "Delivery attempt X of Y" mirrored for the sender: the outcome,
            // honestly.
            if (info.failedAttempts > 0 && info.returnId == null) {
                // failedAttempts and maxAttempts fill the two placeholders in that order, e.g. 1
                // and 3. Once a return exists, this line gives way to the return block below.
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
                // The review status is lowercased into a translation key, e.g. "PENDING" becomes
                // ld_review_pending. With no review status, nothing is appended.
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
        // Composed after the Column so the dialog is independent of the panel layout. Confirming
        // closes the dialog and sets busy before the coroutine starts, so the card shows busy at
        // once.
        AlertDialog(
            onDismissRequest = { confirmNewCodes = false },
            confirmButton = {
                TextButton(onClick = {
                    confirmNewCodes = false
                    codesBusy = true
                    scope.launch {
                        val err = viewModel.ldRegenerateCodes(backendId)
                        // Busy is cleared whatever the outcome. The result is always written
                        // to codesError.
                        codesBusy = false
                        codesError = err
                    }
                }) { Text(Translations.get("ld_new_codes", lang), color = LdOrange) }
            },
            dismissButton = {
                TextButton(onClick = { confirmNewCodes = false }) {
                    Text(Translations.get("cancel", lang), color = LdTextSecondary)
                }
            },
            title = { Text(Translations.get("ld_new_codes", lang)) },
            text = {
                Text(
                    Translations.get("ld_new_codes_confirm", lang),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        )
    }
}

// ════════════════════════════════════════════════════════════════════════════════
// Shared pieces
// ════════════════════════════════════════════════════════════════════════════════


// --- State readers and writers for the track panel ---
private fun readInfos(infos: State<Map<Long, LdInfo>>): Map<Long, LdInfo> = infos.value

/**
 * These helpers wrap single State reads and writes so the dialog pieces below can work on
 * MutableState objects passed in as arguments.
 */
private fun readCodesMap(codesMap: State<Map<Long, LdCodes>>): Map<Long, LdCodes> = codesMap.value

private fun readCodesBusy(codesBusy: MutableState<Boolean>): Boolean = codesBusy.value

/**
 * Internal so that requestNewCodes and other callers in the module can clear the busy flag.
 */
internal fun writeCodesBusy(codesBusy: MutableState<Boolean>, busy: Boolean) {
    codesBusy.value = busy
}

private fun readCodesError(codesError: MutableState<LdError?>): LdError? = codesError.value

/**
 * Writing null clears the previous error line.
 */
internal fun writeCodesError(codesError: MutableState<LdError?>, error: LdError?) {
    codesError.value = error
}

private fun readConfirmNewCodes(confirmNewCodes: MutableState<Boolean>): Boolean = confirmNewCodes.value

private fun writeConfirmNewCodes(confirmNewCodes: MutableState<Boolean>, confirm: Boolean) {
    confirmNewCodes.value = confirm
}

// --- Share helpers (hand the code to the courier) ---
private fun shareViaWhatsApp(message: String?, context: Context, order: DeliveryRequest) {
    // Sends to the order's recipient phone. A null message means no delivery code yet, and nothing
    // is sent.
    if (message != null) LdShare.whatsApp(context, order.recipientPhone, message)
}

private fun shareViaSms(message: String?, context: Context, order: DeliveryRequest) {
    // Same rule as the WhatsApp helper, sent as SMS to the recipient phone.
    if (message != null) LdShare.sms(context, order.recipientPhone, message)
}

private fun shareViaAny(message: String?, context: Context) {
    // No phone number is given here, only the message.
    if (message != null) LdShare.any(context, message)
}

// --- Confirm dialog toggles ---
private fun askNewCodes(confirmNewCodes: MutableState<Boolean>) {
    // Setting the flag to true is what makes the confirmation dialog compose. Setting it to false
    // closes it.
    writeConfirmNewCodes(confirmNewCodes, true)
}

private fun dismissNewCodes(confirmNewCodes: MutableState<Boolean>) {
    writeConfirmNewCodes(confirmNewCodes, false)
}

// Fetches a fresh set of codes, then records any error and clears the busy flag.
internal fun requestNewCodes(
    viewModel: DeliveryViewModel, backendId: Long,
    codesError: MutableState<LdError?>, codesBusy: MutableState<Boolean>,
) {
    // The result arrives through a callback. Codes are stored only when present. The error is
    // written even when null, which clears an earlier error, and busy is cleared last, after the
    // store and the error.
    viewModel.requestRawCodes(backendId) { c, err ->
        if (c != null) viewModel.storeLdCodes(backendId, c)
        writeCodesError(codesError, err)
        writeCodesBusy(codesBusy, false)
    }
}

// --- The new-codes panel ---
@Composable
private fun newCodesTitle(lang: String) {
    Text(Translations.get("ld_new_codes", lang), fontWeight = FontWeight.Bold)
}

@Composable
private fun newCodesConfirmText(lang: String) {
    Text(Translations.get("ld_new_codes_confirm", lang))
}

@Composable
private fun newCodesConfirmButton(
    confirmNewCodes: MutableState<Boolean>, codesBusy: MutableState<Boolean>,
    scope: CoroutineScope, viewModel: DeliveryViewModel, backendId: Long,
    codesError: MutableState<LdError?>, lang: String,
) {
    // Closes the dialog and marks busy before launching. requestNewCodes is not suspending, so the
    // coroutine only starts the request, and busy is cleared later by the callback.
    Button(
        onClick = {
            writeConfirmNewCodes(confirmNewCodes, false)
            writeCodesBusy(codesBusy, true)
            scope.launch {
                requestNewCodes(viewModel, backendId, codesError, codesBusy)
            }
        },
        modifier = Modifier.testTag("ld_new_codes_confirm_btn")
    ) { Text(Translations.get("ld_new_codes", lang), fontWeight = FontWeight.Bold) }
}

@Composable
private fun cancelNewCodesButton(confirmNewCodes: MutableState<Boolean>, lang: String) {
    // Only closes the dialog. Busy and error are left untouched.
    TextButton(onClick = {
        writeConfirmNewCodes(confirmNewCodes, false)
    }) { Text(Translations.get("cancel", lang)) }
}


/**
 * `now` is read on each composition, so the countdown advances only when something recomposes this
 * panel, such as the 15 s booking refresh.
 */
@Composable
private fun LdTimesLines(info: LdInfo?, status: String, lang: String) {
    if (info == null) return
    val now = System.currentTimeMillis()
    val lines = buildList {
        // Always show the desired delivery date, whatever the status,
        // falling back to "as soon as possible" when none is set.
        val desiredLabel = Translations.get("ld_desired_date", lang)
        // If the date string cannot be turned into a day start, it is shown raw. A null date falls
        // back to the "as soon as possible" text.
        val desired = (info.desiredDate)?.let { d ->
            LdTimes.dayStartMs(d)?.let { LdTimes.dayLabel(it, lang) } ?: d
        } ?: Translations.get("ld_asap", lang)
        add("📅 $desiredLabel : $desired")
        // Departure and arrival appear only for ASSIGNED or IN_TRANSIT, and a timestamp of 0 or
        // less is treated as not set.
        if (status == "ASSIGNED" || status == "IN_TRANSIT") {
            if (info.departureAtMs > 0) add("🛫 ${Translations.get("ld_departure", lang)} ${LdTimes.label(info.departureAtMs, lang)}")
            if (info.arrivalAtMs > 0) {
                val eta = Translations.get("ld_arrival_expected", lang)
                // The countdown is only added in transit for a future arrival. Example: an arrival
                // 5 400 000 ms ahead gives 5400 seconds for LdCountdown.label.
                val countdown = if (status == "IN_TRANSIT" && info.arrivalAtMs > now)
                    " (${LdCountdown.label(((info.arrivalAtMs - now) / 1000).toInt(), lang)})" else ""
                add("🛬 $eta ${LdTimes.label(info.arrivalAtMs, lang)}$countdown")
            }
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        lines.forEach {
            Text(it, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
        }
    }
}

/**
 * Return codes live in the same ldCodes map, looked up by the return's id instead of the booking
 * id. busy and error are remembered without a key, so they persist across return ids.
 */
@Composable
private fun LdReturnBlock(viewModel: DeliveryViewModel, returnId: Long, lang: String) {
    val scope = rememberCoroutineScope()
    val codesMap by viewModel.ldCodes.collectAsState()
    val codes = codesMap[returnId]
    val code = codes?.delivery
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<LdError?>(null) }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = LdAmberText.copy(alpha = 0.10f)
    ) {
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                Translations.get("ld_return_title", lang),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
                color = LdAmberText
            )
            // Only the delivery code is shown
            LdCodeRow(code = code, label = Translations.get("ld_code_delivery", lang))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Retry runs the same generation as the button. A failure whose exception is not
                // an LdException leaves error null, which hides the banner.
                ErrorApiBanner(error, onRetry = { scope.launch {
                    busy = true
                    val r = viewModel.generateReturnCodes(returnId)
                    if (r.isSuccess) error = null else error = (r.exceptionOrNull() as? LdException)?.error
                    busy = false
                } }, lang = lang, modifier = Modifier.padding(top = 0.dp))
                // The button shows only while no delivery code exists for the return. It is
                // disabled while a request runs and shows a small spinner inside.
                if (code == null) {
                    TextButton(
                        enabled = !busy,
                        onClick = {
                            scope.launch {
                                busy = true
                                val r = viewModel.generateReturnCodes(returnId)
                                if (r.isSuccess) error = null else error = (r.exceptionOrNull() as? LdException)?.error
                                busy = false
                            }
                        }
                    ) {
                        if (busy) CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(14.dp))
                        else Text(Translations.get("ld_return_code_btn", lang))
                    }
                }
            }
        }
    }
}

/**
 * Keyed by booking id and kind, so each photo loads once per pair. If the fetch returns null or
 * decoding fails, the bitmap stays null and "…" remains.
 */
@androidx.compose.runtime.Composable
fun LdPhotoThumb(viewModel: DeliveryViewModel, backendId: Long, kind: String, label: String) {
    // Фото грузим асинхронно через viewModel и декодируем в превью.
    val bmp = remember(backendId, kind) { mutableStateOf<Bitmap?>(null) }
    androidx.compose.runtime.LaunchedEffect(backendId, kind) {
        val bytes = viewModel.ldPhoto(backendId, kind) ?: return@LaunchedEffect
        // runCatching turns a decode exception into null. decodeByteArray itself can also yield
        // null for bytes it cannot read.
        bmp.value = runCatching { BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }.getOrNull()
    }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("📷 $label", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
        val b = bmp.value
        if (b != null) {
            Image(
                bitmap = b.asImageBitmap(),
                contentDescription = label,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(170.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .testTag("ld_photo_$kind")
            )
        } else {
            Text("…", style = MaterialTheme.typography.bodySmall)
        }
    }
}

// Loads and shows the long-distance offers for a sender's order, polls for updates
// and asks for confirmation before an offer is accepted.
@Composable
private fun LdSenderOffersSection(
    viewModel: DeliveryViewModel,
    order: DeliveryRequest,
    backendId: Long,
    lang: String,
) {
    val scope = rememberCoroutineScope()
    // The snapshot and fetch time are keyed by backendId. The clock, busy, error and chosen offer
    // are not, so they carry over if the id changes.
    val snapshot = remember(backendId) { mutableStateOf<LdOffersSnapshot?>(null) }
    val fetchedAt = remember(backendId) { mutableStateOf(0L) }   // wall clock of last fetch
    val now = remember { mutableStateOf(System.currentTimeMillis()) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<LdError?>(null) }
    val confirm = remember { mutableStateOf<LdOffer?>(null) }

    // Poll status every few seconds while the order is PENDING.
    LaunchedEffect(backendId) {
        // On success it stores the snapshot and the fetch time, and ends the loop once the status
        // is no longer PENDING. A failed fetch changes nothing, and the loop tries again after 5
        // s.
        while (true) {
            viewModel.ldOffers(backendId).onSuccess {
                snapshot.value = it
                fetchedAt.value = System.currentTimeMillis()
                if (it.status != "PENDING") return@LaunchedEffect
            }
            delay(5000)
        }
    }
    // Tick the countdown once a second, offline of any request.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000)
            now.value = System.currentTimeMillis()
        }
    }

    val snap = snapshot.value
    // The effects above are already in composition, so the 1 s tick keeps running even while this
    // returns without drawing anything.
    if (snap == null || snap.status != "PENDING") return // only live while waiting for offers

    // Example: fetched at 10 000 ms and now at 17 500 ms gives 7 seconds. The value is floored at
    // 0 if the clock is behind the fetch time.
    val elapsedSec = ((now.value - fetchedAt.value) / 1000).toInt().coerceAtLeast(0)

    com.example.ui.components.LdOffersPanel(
        snapshot = snap,
        elapsedSeconds = elapsedSec,
        lang = lang,
        loading = busy.value,
        error = error.value,
        onSelect = { confirm.value = it },
        onIncrementRequested = { newPrice ->
            scope.launch {
                // Clears the old error first. On success, the local snapshot gets the new sender
                // price at once, and the next poll replaces it with server data.
                busy.value = true
                error.value = null
                viewModel.ldIncrementRequest(order, newPrice)
                    .onSuccess {
                        snapshot.value = snap.copy(senderPrice = newPrice)
                    }
                    .onFailure { error.value = (it as? LdException)?.error }
                busy.value = false
            }
        },
    )

    val chosen = confirm.value
    if (chosen != null) {
        // Busy covers the accept call. The dialog closes after the result whatever the outcome,
        // and a failure is shown through the panel's error.
        AlertDialog(
            onDismissRequest = { confirm.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            busy.value = true
                            val r = viewModel.acceptOffer(order, chosen.id)
                            busy.value = false
                            confirm.value = null
                            r.fold({ error.value = null }, { error.value = (it as? LdException)?.error })
                        }
                    },
                ) { Text(if (isEnglishLang(lang)) "Accept" else "قبول") }
            },
            dismissButton = {
                TextButton(
                    onClick = { confirm.value = null },
                ) { Text(if (isEnglishLang(lang)) "Cancel" else "إلغاء") }
            },
            title = { Text(if (isEnglishLang(lang)) "Accept this offer?" else "قبول هذا العرض؟") },
            text = {
                Text(
                    if (isEnglishLang(lang)) "The order will switch to accepted upon acceptance."
                    else "عند القبول سيتحوّل الطلب إلى مقبول.",
                )
            },
        )
    }
}

// Colours and small pieces used only by the long-distance sender screens.
private val LdOrange = Color(0xFFE65100)
private val LdTextSecondary = Color(0xFF6B7280)

/**
 * Every language other than "ar" counts as English here, so "fr" gets the English dialog text.
 */
private fun isEnglishLang(lang: String): Boolean = lang != "ar"

/** One handover code, large, under its label; a dash while the code is unknown. */
@Composable
private fun LdCodeRow(code: String?, label: String) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(label, style = MaterialTheme.typography.labelSmall, color = LdTextSecondary)
        // The wide letter spacing separates the code's characters. The dash stands in while the
        // code is null.
        Text(code ?: "—", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.ExtraBold,
            letterSpacing = 4.sp, modifier = Modifier.testTag("ld_code_row"))
    }
}

/** The error line with a retry button; nothing while there is no error. */
@Composable
private fun ErrorApiBanner(error: LdError?, onRetry: () -> Unit, lang: String, modifier: Modifier = Modifier) {
    if (error == null) return
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        LdErrorLine(error, lang)
        // The retry callback comes from the caller, so what it repeats depends on where the banner
        // is used.
        TextButton(onClick = onRetry) { Text(Translations.get("x_retry", lang)) }
    }
}
