/*
 * Renders the offer flow between a sender and couriers in Compose: a stepper for the sender's
 * proposed price, a panel listing the live courier offers on a sender's job with a one-step raise
 * button, and a courier's view of its own pending offer with counter-offer buttons. The
 * composables hold no state of their own. Prices, countdowns and busy flags arrive as parameters,
 * and every action leaves through a callback, so the caller owns timing and network calls.
 * Countdowns are worked out here by subtracting elapsed seconds from the expiry figures in the
 * snapshot. Prices show as whole numbers followed by DA, and all copy comes from Translations.get
 * for the given language code.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.api.MyOffer
import com.example.api.NetworkJob
import com.example.api.OffersSnapshot
import com.example.api.SenderOffer
import com.example.data.model.PricingRules
import com.example.data.model.VehicleType

/**
 * Offer composables.
 *
 * Three surfaces:
 * - [ProposedPriceControl]: the sender's proposed price with lower/raise step buttons.
 * - [SenderOffersPanel]: live offers on the sender's job + "choose" + raise-price action.
 * - [CourierOfferControls]: the courier's pending offer status and counter-offer buttons.
 *
 * All copy via Translations.
 */

private val OfferGreen = Color(0xFF2E7D32)

// ═════════════ Sender: price control ═════════════

/** The sender's proposed price with lower/raise step buttons. */
@Composable
fun ProposedPriceControl(
    price: Double,
    suggested: Double,
    canLower: Boolean,
    canRaise: Boolean,
    lang: String,
    onLower: () -> Unit,
    onRaise: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller decides whether each step is allowed through canLower and canRaise, so bounds are
    // not checked here. The Row only places the minus button, the price column and the plus button
    // side by side.
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // The visible label is the bare minus glyph, and the translated text is passed separately
        // so screen readers announce a meaningful action.
        StepButton("−", Translations.get("price_lower", lang), canLower, "price_lower_btn", onLower)
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = Modifier.padding(horizontal = 8.dp)
        ) {
            Text(
                Translations.get("your_price", lang),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // toInt truncates toward zero rather than rounding, so a price of 1499.9 shows as
            // "1499 DA". The test tag lets UI tests read the current value.
            Text(
                "${price.toInt()} DA",
                modifier = Modifier.testTag("proposed_price"),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.ExtraBold,
                color = MaterialTheme.colorScheme.primary
            )
            // The suggested price is formatted into the translated template as an Int, because the
            // template is given suggested.toInt() rather than the Double.
            Text(
                String.format(Translations.get("suggested_price", lang), suggested.toInt()),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        StepButton("+", Translations.get("price_higher", lang), canRaise, "price_raise_btn", onRaise)
    }
}

/**
 * A fixed 44dp square button that shows a single glyph. Zero content padding keeps the 22sp glyph
 * from being squeezed by the default button insets. The semantics block replaces the glyph with
 * contentDesc for accessibility, and the tag identifies the button in tests.
 */
@Composable
private fun StepButton(
    label: String,
    contentDesc: String,
    enabled: Boolean,
    tag: String,
    onClick: () -> Unit
) {
    FilledTonalButton(
        onClick = onClick,
        enabled = enabled,
        shape = RoundedCornerShape(12.dp),
        contentPadding = PaddingValues(0.dp),
        modifier = Modifier
            .size(44.dp)
            .testTag(tag)
            .semantics { contentDescription = contentDesc }
    ) {
        Text(label, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
}

// ═════════════ Sender: offers panel ═════════════

@Composable
fun SenderOffersPanel(
    snapshot: OffersSnapshot,
    waitedMin: Long,
    elapsedS: Int,
    lang: String,
    busy: Boolean,
    error: String?,
    onChoose: (SenderOffer) -> Unit,
    onRaise: (Double) -> Unit,
    modifier: Modifier = Modifier
) {
    // An offer counts as alive only while its expiry, less the seconds elapsed on this screen, is
    // still positive. For example, expiresInS 60 with elapsedS 45 leaves 15 seconds and stays
    // listed, while elapsedS 60 drops it. Both the list and the raise hint use this filtered list,
    // not snapshot.offers.
    val alive = snapshot.offers.filter { it.expiresInS - elapsedS > 0 }
    Surface(
        shape = RoundedCornerShape(14.dp),
        color = MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.45f),
        modifier = modifier
            .fillMaxWidth()
            .testTag("sender_offers_panel")
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "🤝 " + Translations.get("offers_title", lang),
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.weight(1f)
                )
                // The weight(1f) on the title pushes this current-price label to the row's end
                // edge.
                Text(
                    Translations.get("your_price", lang) + " : " + snapshot.price.toInt() + " DA",
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary
                )
            }
            // The suggested line appears only when the snapshot carries a reference price.
            // Otherwise nothing takes its place.
            snapshot.referencePrice?.let { ref ->
                Text(
                    String.format(Translations.get("suggested_price", lang), ref.toInt()),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }

            // With no live offers, a small spinner and a waiting message replace the list. This
            // covers both "no offers yet" and "every offer has expired".
            if (alive.isEmpty()) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        Translations.get("offers_waiting", lang),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            } else {
                // Each row gets its own remaining seconds. Choosing is disabled while busy, so a
                // second choose or raise cannot start during a pending action.
                alive.forEach { offer ->
                    OfferRow(offer, (offer.expiresInS - elapsedS).coerceAtLeast(0), lang, !busy) {
                        onChoose(offer)
                    }
                }
            }

            // Raise by one price step while still under the maximum; hint after raiseAfterMin without offers.
            val raised = snapshot.price + snapshot.priceStep
            // With no maxPrice the raise button and hint never appear. Otherwise, for price 800
            // and step 50, raised is 850, and the button shows only if 850 is at most maxPrice.
            val maxPrice = snapshot.maxPrice
            if (maxPrice != null && raised <= maxPrice) {
                // The hint needs both conditions: no live offers, and a wait of at least
                // raiseAfterMin minutes. Live offers hide it however long the wait has been.
                if (alive.isEmpty() && waitedMin >= snapshot.raiseAfterMin) {
                    Text(
                        Translations.get("offers_raise_hint", lang),
                        style = MaterialTheme.typography.bodySmall,
                        color = Color(0xFFB26A00),
                        fontWeight = FontWeight.SemiBold
                    )
                }
                // The button passes the precomputed raised amount up, not a delta. It shares the
                // busy lock with the choose buttons.
                OutlinedButton(
                    onClick = { onRaise(raised) },
                    enabled = !busy,
                    shape = RoundedCornerShape(12.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(42.dp)
                        .testTag("raise_price_btn")
                ) {
                    Text(
                        String.format(Translations.get("offers_raise_btn", lang), raised.toInt()),
                        fontWeight = FontWeight.Bold
                    )
                }
            }

            // The error text is shown verbatim below everything else and is not translated here.
            error?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.error
                )
            }
        }
    }
}

/**
 * Shows one courier's offer: vehicle emoji, name and rating, a detail line, the amount with its
 * countdown, and a choose button. The caller supplies secondsLeft and the enabled flag.
 */
@Composable
private fun OfferRow(
    offer: SenderOffer,
    secondsLeft: Int,
    lang: String,
    enabled: Boolean,
    onChoose: () -> Unit
) {
    // The emoji comes from whatever VehicleType.fromId returns for the offer's vehicle id.
    val type = VehicleType.fromId(offer.vehicleType)
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface, RoundedCornerShape(12.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp)
            .testTag("offer_row_${offer.id}")
    ) {
        Text(type.emoji, fontSize = 22.sp)
        Spacer(Modifier.width(8.dp))
        Column(modifier = Modifier.weight(1f)) {
            // A rating like 4.25 formats as "4.3", using the default locale's decimal separator. A
            // null rating is replaced by the translated new-courier label in the same slot after
            // the star.
            val rating = offer.rating?.let { String.format("%.1f", it) }
                ?: Translations.get("offer_new_courier", lang)
            Text(
                "${offer.courierName}  ★ $rating",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            // The certified mark comes first when it applies. The delivery count is always
            // present, and the distance to pickup is added only when known, so the line has one to
            // three parts joined by " · ".
            val bits = buildList {
                if (offer.certified) add("✔ " + Translations.get("offer_certified", lang))
                add(String.format(Translations.get("offer_deliveries_done", lang), offer.deliveriesDone))
                offer.kmToPickup?.let { add(String.format(Translations.get("offer_km_away", lang), it)) }
            }
            // Green applies to the whole detail line whenever the courier is certified, not only
            // to the certified mark.
            Text(
                bits.joinToString(" · "),
                style = MaterialTheme.typography.labelSmall,
                color = if (offer.certified) OfferGreen else MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 2
            )
        }
        Column(horizontalAlignment = Alignment.End) {
            Text(
                "${offer.amount.toInt()} DA",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.ExtraBold,
                color = MaterialTheme.colorScheme.primary
            )
            // At 15 seconds or fewer the countdown switches to the theme's error color as an
            // urgency cue.
            Text(
                "⏱ $secondsLeft s",
                style = MaterialTheme.typography.labelSmall,
                color = if (secondsLeft <= 15) MaterialTheme.colorScheme.error
                else MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        Spacer(Modifier.width(8.dp))
        // The tag includes the offer id, so tests can press the choose button for a specific
        // offer.
        Button(
            onClick = onChoose,
            enabled = enabled,
            shape = RoundedCornerShape(10.dp),
            colors = ButtonDefaults.buttonColors(containerColor = OfferGreen),
            contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
            modifier = Modifier
                .height(38.dp)
                .testTag("choose_offer_${offer.id}")
        ) {
            Text(Translations.get("offer_choose", lang), fontWeight = FontWeight.Bold)
        }
    }
}

// ═════════════ Courier: offer status and counter-offers ═════════════

@Composable
fun CourierOfferControls(
    job: NetworkJob,
    secondsLeft: Int,
    lang: String,
    enabled: Boolean,
    sending: Boolean,
    onOffer: (Double) -> Unit,
    modifier: Modifier = Modifier
) {
    // The courier sees one of two layouts. A live pending offer shows a waiting banner. Any other
    // case shows an optional no-answer note followed by the counter-offer buttons.
    val myOffer = job.myOffer
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        modifier = modifier
            .fillMaxWidth()
            .testTag("courier_offer_controls")
    ) {
        // A pending offer counts as waiting only while secondsLeft is positive. At zero it falls
        // to the else branch even if the server still reports PENDING.
        if (myOffer != null && myOffer.status == "PENDING" && secondsLeft > 0) {
            Surface(
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.tertiaryContainer,
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("offer_waiting")
            ) {
                Text(
                    "⏳ " + String.format(
                        Translations.get("offer_sent_waiting", lang),
                        myOffer.amount.toInt(),
                        secondsLeft
                    ),
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.onTertiaryContainer,
                    modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp)
                )
            }
            // The payout line appears only when offerPayText returns text for this offer.
            offerPayText(myOffer, lang)?.let { pay ->
                Text(
                    pay,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = OfferGreen,
                    modifier = Modifier.testTag("offer_pay_${job.id}")
                )
            }
        } else {
            // Because && binds tighter than ||, this reads EXPIRED, or PENDING with time run out.
            // Other statuses, and a null offer, show no note and go straight to the
            // counter-offers.
            if (myOffer != null &&
                (myOffer.status == "EXPIRED" || myOffer.status == "PENDING" && secondsLeft <= 0)
            ) {
                Text(
                    String.format(Translations.get("offer_no_answer", lang), myOffer.amount.toInt()),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // A missing offerMax is replaced by Double.MAX_VALUE before calling
            // PricingRules.counterOffers with the job's price and offer steps.
            val offers = PricingRules.counterOffers(
                job.price,
                job.offerSteps,
                job.offerMax ?: Double.MAX_VALUE
            )
            // The early return leaves the Column lambda only, so an empty list hides the
            // counter-offer label and row. Anything already drawn above stays.
            if (offers.isEmpty()) return@Column // no counter-offers available
            Text(
                Translations.get("counter_offer", lang),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.SemiBold
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Each amount becomes a button that sends that exact Double through onOffer.
                // Buttons are disabled when the caller disables them or while an offer is being
                // sent.
                offers.forEach { amount ->
                    OutlinedButton(
                        onClick = { onOffer(amount) },
                        enabled = enabled && !sending,
                        shape = RoundedCornerShape(10.dp),
                        contentPadding = PaddingValues(horizontal = 8.dp),
                        modifier = Modifier
                            .height(34.dp)
                            .testTag("offer_btn_${amount.toInt()}")
                    ) {
                        Text(
                            "${amount.toInt()} DA",
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}
