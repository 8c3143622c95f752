package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.api.CourierAccount
import com.example.api.CourierCommission
import com.example.api.CourierPeriodTotals
import com.example.api.MyOffer
import com.example.api.NetworkJob
import com.example.data.repository.CourierEarningsLedger

import java.util.Locale

/**
 * The courier-facing commission breakdown: price, commission and net pay, the
 * courier's account card and the earnings dashboard. Money is rendered with
 * Latin digits, fr uses comma decimals and ar uses "دج" as the currency.
 */

private val EarnGreen = Color(0xFF2E7D32)
private val CodBlue = Color(0xFF0D47A1)
private val OweAmber = Color(0xFFB26A00)

/** "145 DA" — whole-dinar amounts drop the ".00"; ar swaps code → "دج". */
fun commMoney(amount: Double, lang: String): String {
    // Math.round rounds half up to the nearest cent before anything is split, so 145.004 becomes
    // 14500 and prints "145 DA", while 145.005 becomes 14501 and prints "145.01 DA".
    val cents = Math.round(amount * 100.0)
    val whole = cents / 100
    val frac = cents % 100
    val body = if (frac == 0L) {
        whole.toString()
    } else {
        // The text is formatted from the rounded cents, not from amount, so it always agrees with
        // the frac test above. Locale.US keeps Latin digits and a dot, which fr then turns into a
        // comma: 12.5 gives "12,50 DA".
        val s = String.format(Locale.US, "%.2f", cents / 100.0)
        if (lang == "fr") s.replace('.', ',') else s
    }
    val currency = if (lang == "ar") "دج" else "DA"
    return "$body $currency"
}

/** Same output as [courierMoney]. */
fun commMoneyNb(amount: Double, lang: String): String = courierMoney(amount, lang)

/**
 * Money with thousands grouped by non-breaking spaces, cents only when present,
 * and the currency code attached by a non-breaking space.
 */
fun courierMoney(amount: Double, lang: String): String {
    val cents = Math.round(amount * 100.0)
    // The sign is taken off before grouping so that the digit grouping only ever sees a
    // non-negative number. An amount that rounds to zero cents, such as -0.004, prints as "0 DA"
    // with no minus.
    val neg = cents < 0
    val abs = kotlin.math.abs(cents)
    val whole = abs / 100
    val frac = (abs % 100).toInt()

    // Groups the digits in threes, separated by non-breaking spaces.
    fun nb(n: Long): String {
        val digits = n.toString()
        val out = StringBuilder()
        // A separator goes before digit i when the digits left, counting i, are a multiple of
        // three. "1234567" becomes "1 234 567" and "123" stays ungrouped.
        digits.forEachIndexed { i, ch ->
            if (i > 0 && (digits.length - i) % 3 == 0) out.append('\u00A0')
            out.append(ch)
        }
        return out.toString()
    }
    // %02d keeps the leading zero of the cents. 1234.05 in fr gives "1 234,05 DA" and 1234.5 gives
    // "1 234,50 DA", with non-breaking spaces.
    val body =
        if (frac == 0) nb(whole)
        else {
            val sep = if (lang == "fr") "," else "."
            "${nb(whole)}$sep${String.format(Locale.US, "%02d", frac)}"
        }
    // Only ar changes the currency to "دج". Every other language, including fr, prints "DA".
    val currency = if (lang == "ar") "دج" else "DA"
    return "${if (neg) "-" else ""}$body\u00A0$currency"
}

/** A translated string formatted with [args]. */
fun commText(key: String, lang: String, vararg args: Any): String =
    String.format(Locale.US, Translations.get(key, lang), *args)

/**
 * The label printed on a commission line: the default wording, or the
 * commission's own label when [CourierCommission.label] is set.
 */
fun commissionLabel(c: CourierCommission, lang: String): String {
    // The custom label is passed as a format argument to the translated template, not shown on its
    // own.
    val custom = c.label
    if (custom != null) {
        return commText("comm_commission_with", lang, custom)
    }
    return Translations.get("comm_commission", lang)
}

/**
 * "label: value". The French variant carries a non-breaking space before the
 * colon, as French typography wants. [value] is an already-formatted amount.
 */
fun labelValue(label: String, value: String, lang: String): String =
    if (lang == "fr") "$label\u00A0: $value" else "$label: $value"

/** The cash-on-delivery line, prefixed with "💵". */
fun codLineText(amount: Double, lang: String): String =
    "💵 " + commText("comm_cod", lang, courierMoney(amount, lang))

@Composable
private fun MoneyRow(
    label: String,
    value: String,
    tag: String,
    strong: Boolean = false,
    valueColor: Color = Color.Unspecified,
) {
    // The label takes the remaining width; the value stays on a single line.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
        // With strong set, the label takes valueColor too, so the net and to-pay rows colour their
        // label and value alike.
        Text(
            text = label,
            style = if (strong) MaterialTheme.typography.labelLarge
            else MaterialTheme.typography.bodySmall,
            fontWeight = if (strong) FontWeight.ExtraBold else FontWeight.SemiBold,
            color = if (strong) valueColor else MaterialTheme.colorScheme.onSurface,
            modifier = Modifier
                .weight(1f)
                .testTag("${tag}_label"),
        )
        Spacer(Modifier.width(8.dp))
        // The value never wraps: maxLines 1 with softWrap off, together with the non-breaking
        // spaces from courierMoney, keeps an amount on one line.
        Text(
            text = value,
            style = if (strong) MaterialTheme.typography.titleSmall
            else MaterialTheme.typography.bodyMedium,
            fontWeight = if (strong) FontWeight.ExtraBold else FontWeight.Bold,
            color = valueColor,
            maxLines = 1,
            softWrap = false,
            modifier = Modifier.testTag(tag),
        )
    }
}

/** Cash to collect, highlighted. */
@Composable
fun CourierCodLine(amount: Double, lang: String, tag: String, modifier: Modifier = Modifier) {
    // The border uses the same rounded shape as the surface so the outline follows the clipped
    // corners.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .border(1.dp, CodBlue.copy(alpha = 0.25f), RoundedCornerShape(10.dp)),
        shape = RoundedCornerShape(10.dp),
        color = CodBlue.copy(alpha = 0.08f),
    ) {
        Text(
            text = codLineText(amount, lang),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.ExtraBold,
            color = CodBlue,
            modifier = Modifier
                .padding(horizontal = 10.dp, vertical = 8.dp)
                .testTag(tag),
        )
    }
}

/**
 * The pay breakdown: Price → Commission → You earn, followed by the cash to
 * collect when there is any. [price] is shown when the commission carries no
 * price of its own.
 */
@Composable
fun CourierPayBreakdown(
    price: Double,
    commission: CourierCommission,
    codAmount: Double?,
    lang: String,
    tag: String,
    modifier: Modifier = Modifier,
    codTag: String = "${tag}_cod",
    estimateNote: Boolean = false,
) {
    // The price row prefers the commission's own price and falls back to the job price.
    val basePrice = commission.price ?: price
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(EarnGreen.copy(alpha = 0.07f))
                .padding(horizontal = 10.dp, vertical = 8.dp)
                .testTag(tag),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            MoneyRow(Translations.get("comm_price", lang), courierMoney(basePrice, lang), "${tag}_price")
            MoneyRow(
                commissionLabel(commission, lang),
                courierMoney(commission.amount, lang),
                "${tag}_commission",
                valueColor = OweAmber,
            )
            MoneyRow(
                Translations.get("comm_you_earn", lang),
                courierMoney(commission.netOf(price), lang),
                "${tag}_net",
                strong = true,
                valueColor = EarnGreen,
            )
            // The estimate note needs both the caller's request and a commission that is not
            // final.
            if (estimateNote && !commission.final) {
                Text(
                    text = Translations.get("comm_estimate", lang),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.testTag("${tag}_estimate"),
                )
            }
        }
        // Null, zero and negative amounts all hide the cash line.
        if (codAmount != null && codAmount > 0) {
            CourierCodLine(codAmount, lang, codTag)
        }
    }
}

/**
 * The post-accept dialog: the route and the pay breakdown of the accepted job.
 * Nothing is shown when the job carries no commission.
 */
@Composable
fun AcceptedJobDialog(
    job: NetworkJob,
    lang: String,
    onDismiss: () -> Unit,
) {
    // Returning here composes no dialog at all, so onDismiss is never called for a job without a
    // commission.
    val c = job.commission ?: return
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                "✅ " + Translations.get("comm_accepted_title", lang),
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // A long-distance job shows its own route. Otherwise the route is built as pickup,
                // arrow, dropoff.
                Text(
                    job.longDistance?.let { "🚗 ${it.route(lang)}" }
                        ?: "${job.pickup}${ldArrow(lang)}${job.dropoff}",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                )
                CourierPayBreakdown(
                    price = job.price,
                    commission = c,
                    codAmount = job.codAmount,
                    lang = lang,
                    tag = "accepted_pay",
                    estimateNote = true,
                )
            }
        },
        confirmButton = {
            Button(
                onClick = onDismiss,
                modifier = Modifier.testTag("accepted_pay_ok"),
                colors = ButtonDefaults.buttonColors(containerColor = EarnGreen),
            ) {
                Text(Translations.get("c_accepted_open", lang), fontWeight = FontWeight.Bold)
            }
        },
    )
}

/** The offer row's commission note, or null when the offer carries no commission. */
fun offerPayText(offer: MyOffer, lang: String): String? {
    // An offer without a commission gets no note at all, rather than a zero breakdown.
    val c = offer.commission ?: return null
    return commText(
        "comm_offer_if_chosen",
        lang,
        courierMoney(c.amount, lang),
        courierMoney(c.netOf(offer.amount), lang),
    )
}

// ─── The courier's own account ──────────────────────────────────────────────

/**
 * The account's deduction rule and debt limit as one sentence, or null when
 * neither applies.
 */
fun accountRuleText(a: CourierAccount, lang: String): String? {
    // Only the exact value "CREDIT_FIRST" contributes a sentence. Any other order, or null, adds
    // nothing.
    val refund = if (a.deductionOrder == "CREDIT_FIRST") Translations.get("acc_rule_credit_first", lang) else null
    // A negative limit is treated as no limit. Zero is kept and shown as "0 DA".
    val limit = a.debtLimit
        ?.takeIf { it >= 0 }
        ?.let { commText("acc_debt_limit", lang, courierMoney(it, lang)) }
    val text = listOfNotNull(refund, limit).joinToString(" ")
    // When both parts are null the joined text is empty, so the function returns null rather than
    // an empty line.
    return text.takeIf { it.isNotBlank() }
}

/** The server's pay hint, or a generic one when something is owed. */
fun accountPayHint(a: CourierAccount, lang: String): String? =
    a.payHint
        ?: if (a.toPay > 0) Translations.get("acc_pay_fallback", lang) else null

/** Amber while the courier owes something, green otherwise. */
@Composable
fun CourierAccountCard(
    account: CourierAccount,
    lang: String,
    modifier: Modifier = Modifier,
) {
    // Only a strictly positive amount counts as owing. Zero or a negative toPay gives the green
    // card.
    val owes = account.toPay > 0
    val accent = if (owes) OweAmber else EarnGreen
    val tint = if (owes) Color(0xFFFFF3E0) else Color(0xFFE8F5E9)
    // When nothing was deducted from the commission due, the amount to pay is
    // shown as the headline without the due/credit split.
    val sameAmount = kotlin.math.abs(account.commissionDue - account.toPay) < 0.005
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(tint)
            .border(1.dp, Color(if (owes) 0xFFFFCC80 else 0xFFA5D6A7), RoundedCornerShape(12.dp))
            .padding(14.dp)
            .testTag("courier_account_card"),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(
            text = "💳 " + Translations.get("acc_title", lang),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            color = accent,
        )
        // Both branches reuse the "acc_due" and "acc_credit" tags. "acc_to_pay" exists only when
        // the split is shown.
        if (sameAmount) {
            MoneyRow(
                Translations.get("acc_you_owe", lang),
                courierMoney(account.toPay, lang),
                "acc_due",
                strong = true,
                valueColor = accent,
            )
            MoneyRow(
                Translations.get("acc_credits", lang),
                courierMoney(account.creditBalance, lang),
                "acc_credit",
                valueColor = EarnGreen,
            )
        } else {
            MoneyRow(
                Translations.get("acc_you_owe", lang),
                courierMoney(account.commissionDue, lang),
                "acc_due",
                valueColor = Color(0xFF424242),
            )
            MoneyRow(
                Translations.get("acc_credits", lang),
                courierMoney(account.creditBalance, lang),
                "acc_credit",
                valueColor = EarnGreen,
            )
            MoneyRow(
                Translations.get("acc_to_pay", lang),
                courierMoney(account.toPay, lang),
                "acc_to_pay",
                strong = true,
                valueColor = accent,
            )
        }
        // Rule and pay hint, each present only when it exists.
        accountRuleText(account, lang)?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(top = 2.dp).testTag("acc_rule"),
            )
        }
        accountPayHint(account, lang)?.let {
            Text(
                text = Translations.get("acc_how_to_pay", lang),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
                modifier = Modifier.padding(top = 2.dp),
            )
            Text(
                text = it,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Start,
                modifier = Modifier.testTag("acc_pay_hint"),
            )
        }
    }
}

// ─── The dashboard: tiles + the earnings summary ────────────────────────────

/**
 * The day figures with the known commissions subtracted. When today's
 * deliveries carry commissions, today's figure is the net and the commission
 * sum is reported; otherwise the server's totals are used when present, and
 * the gross figure with no commission when not. The wallet balance always has
 * the known wallet commissions taken off.
 */
fun courierEarningsShown(
    earningsToday: Double,
    walletBalance: Double,
    ledger: CourierEarningsLedger,
    commissions: Map<Long, CourierCommission>,
    serverToday: CourierPeriodTotals?,
): CourierEarningsShown {
    // Ledger ids with no entry in commissions are dropped. Today's figure switches to the ledger
    // path only when at least one of today's deliveries has a known commission. Deliveries without
    // one stay in the gross amount.
    val today = ledger.today.mapNotNull { commissions[it] }
    // Wallet entries without a commission payload are not subtracted.
    val cashPaid = ledger.wallet.mapNotNull { commissions[it] }.sumOf { it.amount }
    // The wallet is reduced on every path, including when the server totals are used. For example,
    // a balance of 5000 with wallet commissions of 150 and 200 shows 4650.
    val wallet = walletBalance - cashPaid
    if (today.isNotEmpty()) {
        // For example, earningsToday 3000 with commissions of 150 and 200 gives a net of 2650 and
        // reports 350 as the commission.
        val commissionToday = today.sumOf { it.amount }
        return CourierEarningsShown(earningsToday - commissionToday, wallet, commissionToday)
    }
    // Server totals count only when they cover at least one delivery. A count of 0 falls through
    // to the gross figure.
    return if (serverToday != null && serverToday.count > 0) {
        CourierEarningsShown(serverToday.net, wallet, serverToday.commission)
    } else {
        // A null commission makes earningsMoney print the whole-dinar form, which truncates:
        // 1999.99 shows as "1999 DA".
        CourierEarningsShown(earningsToday, wallet, null)
    }
}

/** Without a commission the plain whole-dinar figure is shown. */
private fun earningsMoney(amount: Double, shown: CourierEarningsShown, lang: String): String =
    if (shown.commissionToday != null) courierMoney(amount, lang) else "${amount.toInt()} DA"

/** The "of which … commission" line — null when there is no commission. */
fun earningsCommissionLine(shown: CourierEarningsShown, lang: String): String? =
    shown.commissionToday?.let {
        commText("comm_of_which", lang, courierMoney(it, lang))
    }

/**
 * The compact earnings summary: a title, today's earnings and the wallet
 * balance on one line, and the commission line when there is one.
 */
@Composable
fun CourierEarningsSummary(
    shown: CourierEarningsShown,
    lang: String,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier, horizontalAlignment = Alignment.Start) {
        Text(
            text = Translations.get("earnings_dashboard", lang),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
        )
        // Both figures on this line go through the same choice: full money format when a
        // commission is known, whole dinars otherwise.
        Text(
            "${Translations.get("earned_today", lang)}: " +
                earningsMoney(shown.earnedToday, shown, lang) +
                "  ·  ${Translations.get("wallet_balance", lang)}: " +
                earningsMoney(shown.wallet, shown, lang),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.testTag("earnings_summary_line"),
        )
        earningsCommissionLine(shown, lang)?.let { commission ->
            Text(
                commission,
                style = MaterialTheme.typography.labelSmall,
                color = OweAmber,
                fontWeight = FontWeight.SemiBold,
                modifier = Modifier.testTag("earnings_summary_commission"),
            )
        }
    }
}

/**
 * Two equal-height tiles on one row: today's earnings with the completed
 * count, and the wallet balance with the rating. [IntrinsicSize.Min] lets both
 * cards fill the taller one's height.
 */
@Composable
fun CourierEarningsTiles(
    shown: CourierEarningsShown,
    completedCount: Int,
    rating: Float,
    lang: String,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // EARNED TODAY (left)
        ElevatedCard(
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
        ) {
            Column(
                modifier = Modifier.padding(12.dp).testTag("earnings_tile_today"),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
            ) {
                // Locale.ROOT makes the upper-casing independent of the device locale, so the
                // result does not follow locale-specific casing rules such as Turkish.
                Text(Translations.get("earned_today", lang).uppercase(Locale.ROOT), fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.SemiBold)
                Text(
                    earningsMoney(shown.earnedToday, shown, lang),
                    style = MaterialTheme.typography.titleLarge,
                    color = EarnGreen,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.testTag("earnings_tile_today_value"),
                )
                earningsCommissionLine(shown, lang)?.let { commission ->
                    Text(
                        commission,
                        fontSize = 10.sp,
                        color = OweAmber,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.testTag("earnings_tile_commission"),
                    )
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    if (lang == "fr") "$completedCount Livraisons complétées"
                    else if (lang == "ar") "تم إكمال $completedCount توصيلة"
                    else "$completedCount Deliveries completed",
                    fontSize = 9.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        // WALLET BALANCE (right)
        ElevatedCard(
            shape = RoundedCornerShape(12.dp),
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
        ) {
            Column(
                modifier = Modifier.padding(12.dp).testTag("earnings_tile_wallet"),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top,
            ) {
                Text(Translations.get("wallet_balance", lang).uppercase(Locale.ROOT), fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurfaceVariant, fontWeight = FontWeight.SemiBold)
                Text(
                    earningsMoney(shown.wallet, shown, lang),
                    style = MaterialTheme.typography.titleLarge,
                    fontWeight = FontWeight.ExtraBold,
                    modifier = Modifier.testTag("earnings_tile_wallet_value"),
                )
                Spacer(Modifier.height(4.dp))
                // Locale.US gives Latin digits and a dot, and %.1f rounds to one decimal, so 4.76
                // shows as "★ 4.8".
                Text(
                    "${if (lang == "ar") "التقييم: ★ " else if (lang == "fr") "Note: ★ " else "Rating: ★ "}${"%.1f".format(java.util.Locale.US, rating)}",
                    fontSize = 9.sp,
                    color = Color(0xFFFF9800),
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
