/*
 * Turns a sender's order, its optional extras and server quotes into the localized lines the
 * sender screens show, from access gating through live tracking, payment, cancellation and parcel
 * descriptions. All text comes from tr keys filled by fmt, so these functions return strings and
 * small result holders and draw nothing. Tracking picks one case per order status, with returning,
 * held and scheduled orders getting their own wording. When no server timing is given, minutes are
 * estimated from distance at the two fixed speeds. The remaining helpers are independent checks
 * that block form entry or build parcel and vehicle summaries.
 */
package com.example.ui.screens.sender

import com.example.api.DeliveryExtras
import com.example.data.model.AppConditions
import com.example.data.model.CancelQuote
import com.example.data.model.DeliveryRequest
import com.example.data.model.ParcelType
import com.example.data.model.ScheduleTime
import com.example.data.model.VehicleType
import com.example.ui.components.fmt
import com.example.ui.util.haversineKm

import kotlin.math.roundToInt

/**
 * Minutes are estimated as distance divided by this speed, so 10 km at 25 km/h gives 24 minutes.
 */
internal const val CITY_KMH = 25.0                       // urbain — l'estimation ville
/**
 * Replaces the city speed only for long-distance trips in transit; 10 km at 70 km/h is 8.57
 * minutes, which rounds to 9.
 */
internal const val HIGHWAY_KMH = 70.0                    // long courrier — autoroute

/**
 * An unregistered sender is sent to signup whatever the status; only "REJECTED" marks the waiting
 * state as rejected.
 */
internal fun senderGate(registered: Boolean, status: String?): SenderGate = when {
    !registered -> SenderGate.NeedsSignup
    status == "APPROVED" -> SenderGate.Open
    // NOT_FOUND is handled like a pending review, so a sender with no record yet waits instead of
    // getting in.
    status == "PENDING_REVIEW" || status == "NOT_FOUND" -> SenderGate.Waiting(rejected = false)
    status == "REJECTED" -> SenderGate.Waiting(rejected = true)
    else -> SenderGate.Open   // statut inconnu → accès ouvert
}

/* ─── Suivi ──────────────────────────────────────────────────────────────── */

/** État principal du suivi : titre, sous-ligne, progression et étapes selon le statut de la commande. */
internal fun heroOf(i: HeroInput): Hero {
    val lang = i.lang
    val order = i.order
    val x = i.extras
    // Falls back to the generic courier and recipient wording when no first name can be taken from
    // the order.
    val who = sxFirst(order.driverName) ?: tr("fx_a_courier", lang)
    val to = sxFirst(order.recipientName) ?: tr("fx_a_recipient", lang)
    val returning = x?.isReturning == true
    val held = x?.isHeld(order.status) == true
    val schedMs = x?.scheduledAtMs
    // The planned-time pill exists only for scheduled orders; only the held and pending cases show
    // it.
    val plannedPill = schedMs?.let { fmt(tr("x_hero_plan", lang), ScheduleTime.time(it)) }
    // Branch order matters: cancellation wins over everything, and the returning variants must
    // come before plain delivered and in transit. The held check is reached only when the status
    // is none of the named ones.
    return when {
        order.status == "CANCELLED" -> Hero(
            HeroKind.CANCELLED, tr("x_h_cancel", lang),
            when { i.deletedBySupport -> tr("x_cx_by_support", lang)
                   i.cancelledByMe    -> tr("x_cx_by_me", lang) else -> null },
            progress = -1, steps = heroOfSteps(lang, who, to),
        )

        // A delivered order that was returning counts as returned to the sender; the pill tells
        // whether the return was paid or is still due.
        order.status == "DELIVERED" && returning -> Hero(
            HeroKind.RETURNED, tr("x_ret_done", lang),
            tr(if (x?.returnPaid == true) "x_ret_pill_paid" else "x_ret_pill_due", lang),
            progress = 4, steps = heroOfSteps(lang, who, to),
        )

        order.status == "DELIVERED" -> {
            val timing = i.timing; val dm = timing?.deliveryMinutes
            val timingLine = if (timing != null && dm != null) {
                val em = timing.etaMinutes
                // The late variant needs a known ETA that was exceeded: delivered in 50 minutes
                // against an ETA of 40 reports 10 minutes late. Otherwise only the duration is
                // shown.
                if (timing.timing == "late" && em != null && dm > em)
                    fmt(tr("x_h_deliv_late", lang), dm.toString(), (dm - em).toString())
                else fmt(tr("x_h_deliv_s", lang), dm.toString())
            } else null
            Hero(HeroKind.DELIVERED, fmt(tr("x_h_deliv", lang), to), timingLine,
                progress = 4, steps = heroOfSteps(lang, who, to))
        }

        // On a return trip the third step is overwritten, so the step list shows the return leg
        // instead of delivery to the recipient.
        order.status == "IN_TRANSIT" && returning -> Hero(
            HeroKind.RETURNING, tr("x_ret_h", lang), fmt(tr("x_ret_s", lang), to),
            progress = 2,
            steps = heroOfSteps(lang, who, to).toMutableList().also { it[2] = tr("x_ret_h", lang) },
        )

        order.status == "IN_TRANSIT" -> {
            val speed = if (i.longDistance) HIGHWAY_KMH else CITY_KMH
            val timing = i.timing; val remainingKm = i.remainingKm
            val line = when {
                // A server expected time takes precedence; minutes left are floored at 1, so an
                // expected time already passed still reads 1 minute.
                timing != null && timing.expectedAtMs > 0 && timing.etaMinutes != null ->
                    fmt(tr("x_h_trans_s", lang), ScheduleTime.time(timing.expectedAtMs),
                        maxOf(1, ((timing.expectedAtMs - i.nowMs) / 60_000).toInt()).toString())
                remainingKm != null -> {
                    // Without server timing the remaining distance drives the estimate, and the
                    // arrival clock is now plus those minutes.
                    val min = maxOf(1, (remainingKm / speed * 60).roundToInt())
                    fmt(tr("x_h_trans_s", lang), ScheduleTime.time(i.nowMs + min * 60_000L), min.toString())
                }
                else -> null
            }
            Hero(HeroKind.TRANSIT, fmt(tr("x_h_trans", lang), to), line,
                progress = 2, steps = heroOfSteps(lang, who, to))
        }

        order.status == "ASSIGNED" -> {
            val pLat = order.pickupLat; val pLng = order.pickupLng
            val cLat = order.courierLat; val cLng = order.courierLng
            // Only the first 48 characters of the trimmed pickup address go into the line.
            val place = order.pickupAddress.trim().take(48)
            val line = if (pLat != null && pLng != null && cLat != null && cLng != null) {
                val d = haversineKm(cLat, cLng, pLat, pLng)
                // The courier-to-pickup leg always uses city speed, even for long-distance orders:
                // 2.5 km gives 6 minutes.
                val min = maxOf(1, (d / CITY_KMH * 60).roundToInt())
                fmt(tr("x_h_assg_s", lang), min.toString(), place)
            } else fmt(tr("x_h_assg_s0", lang), place)
            // The title template may begin with the courier's name or a lowercase placeholder, so
            // its first character is raised.
            Hero(HeroKind.ASSIGNED,
                fmt(tr("x_h_assg", lang), who).replaceFirstChar { it.uppercase() },
                line, progress = 1, steps = heroOfSteps(lang, who, to))
        }

        // Reached only for statuses other than cancelled, delivered, in transit and assigned; the
        // subline gives the time the courier search starts.
        held -> Hero(
            HeroKind.HELD,
            fmt(tr("x_h_plan", lang), ScheduleTime.label(schedMs!!, lang)),
            fmt(tr("x_h_plan_s", lang), ScheduleTime.time(ScheduleTime.searchStartMs(schedMs))),
            progress = 0, pill = plannedPill,
            steps = heroOfSteps(lang, who, to,
                fmt(tr("x_st1_plan", lang), ScheduleTime.label(schedMs, lang))),
        )

        else -> {
            // An order counts as late from 15 minutes before its scheduled time onward: scheduled
            // at 10:00, it is late from 09:45.
            val late = schedMs != null && i.nowMs >= schedMs - 15 * 60_000
            val line = when {
                // An order open to offers shows its price instead of the waiting time; zero waited
                // minutes gets its own wording.
                i.negotiable -> fmt(tr("x_h_pend_offers", lang), sxMoney(order.price, lang))
                i.waitedMin <= 0 -> tr("x_h_pend_s0", lang)
                else -> fmt(tr("x_h_pend_s", lang), i.waitedMin.toString())
            }
            Hero(HeroKind.PENDING, tr("x_h_pend", lang), line, progress = 0, pill = plannedPill,
                note = when {
                    // A withdrawn order shows the withdrawn note in place of the lateness note and
                    // also drops the late footnote.
                    i.withdrawn -> tr("x_h_withdrawn", lang)
                    late -> fmt(tr("x_h_late_s", lang), ScheduleTime.time(schedMs))
                    else -> null
                },
                footnote = if (!i.withdrawn && late) tr("x_h_late", lang) else null,
                steps = heroOfSteps(lang, who, to))
        }
    }
}

/**
 * Always returns four steps; a held order passes its planned label to replace the first one.
 */
private fun heroOfSteps(lang: String, who: String, to: String, first: String? = null) = listOf(
    first ?: tr("x_st1", lang),
    fmt(tr("x_st2", lang), who).replaceFirstChar { it.uppercase() },
    fmt(tr("x_st3", lang), to),
    tr("x_st4", lang),
)

/* ─── Montants & conseils ────────────────────────────────────────────────── */

/** Lignes de paiement, de contre-remboursement et de conseil, selon « qui paie ». */
internal fun moneyLines(order: DeliveryRequest, x: DeliveryExtras?, lang: String, longDistance: Boolean): MoneyLines {
    val price = sxMoney(order.price, lang)
    val to = sxFirst(order.recipientName) ?: tr("fx_a_recipient", lang)
    // A COD of zero or below is treated as no COD. The sender's order (Room entity, status and
    // extras) carries no COD amount: the sender books none, so there is none to show.
    val cod: Double? = null
    // Once the parcel is moving or delivered, a fee paid by the sender is worded as already paid.
    val live = order.status == "IN_TRANSIT" || order.status == "DELIVERED"
    // Long-distance wording wins over returning, which wins over who pays; an unknown payer gets
    // the plain price line.
    val payment = when {
        longDistance -> fmt(tr("x_p_ld", lang), price)
        x != null && x.isReturning -> fmt(tr("x_ret_pay", lang), price)
        x?.feePayer == "RECIPIENT" -> if (cod != null) fmt(tr("x_p_del", lang), to, price, sxMoney(cod, lang))
        else fmt(tr("x_p_del_nocod", lang), to, price)
        x?.feePayer == "SENDER" -> fmt(tr(if (live) "x_p_adv_done" else "x_p_adv", lang), price)
        else -> fmt(tr("x_p_price", lang), price)
    }
    val remittance = if (cod == null) null
    else if (x != null && x.isReturning) fmt(tr("x_ret_cod", lang), sxMoney(cod, lang))
    else fmt(tr("x_p_cod", lang), to, sxMoney(cod, lang))
    val advice = if (cod != null && !(x != null && x.isReturning)) tr("x_p_cod_s", lang) else null
    return MoneyLines(payment, remittance, advice)
}

internal fun payChoiceLines(
    feePayer: String, price: Double, recipientName: String, cod: Double?, lang: String,
): PayChoiceLines {
    val p = sxMoney(price, lang)
    // Any fee payer other than "RECIPIENT" is treated as the sender paying in advance, and a COD
    // appears in the line only when it is above zero.
    return if (feePayer == "RECIPIENT") PayChoiceLines(
        line = if (cod != null && cod > 0) fmt(tr("x_pay_del_line", lang), sxFirst(recipientName) ?: tr("fx_a_recipient", lang), p, sxMoney(cod, lang))
        else fmt(tr("x_pay_del_line_nocod", lang), sxFirst(recipientName) ?: tr("fx_a_recipient", lang), p),
        note = tr("x_pay_del_s", lang),
    ) else PayChoiceLines(
        line = if (cod != null && cod > 0) fmt(tr("x_pay_adv_line_cod", lang), p, sxMoney(cod, lang), sxFirst(recipientName) ?: tr("fx_a_recipient", lang))
        else fmt(tr("x_pay_adv_line", lang), p),
        note = tr("x_pay_adv_s", lang),
    )
}

/** Message d'annulation selon l'état de la commande ; sans devis serveur, aucune somme n'est affichée. */
internal fun cancelInfo(
    order: DeliveryRequest,
    x: DeliveryExtras?,
    quote: CancelQuote?,
    conditions: AppConditions,
    longDistance: Boolean,
    lang: String,
    nowMs: Long,
): CancelInfo {
    val s = order.status
    if (s == "IN_TRANSIT") return CancelInfo(tr("x_cx_trans", lang),
        canCancel = false, warn = true)
    // Delivered, cancelled or any other status yields an empty message with cancellation disabled.
    if (s != "PENDING" && s != "ASSIGNED") return CancelInfo("", false)

    // The checks run in this order, so a long-distance order gets its own message even while
    // assigned, and a held order is caught before the plain pending case.
    if (longDistance) return CancelInfo(tr("x_cx_ld", lang),
        canCancel = true)

    if (x?.isHeld(s) == true)
        return CancelInfo(tr("x_cx_plan", lang), canCancel = true)

    if (s == "PENDING")
        return CancelInfo(tr("x_cx_pend", lang), canCancel = true)

    // ASSIGNÉ : la somme vient d'un devis serveur. Sans devis → phrase sans montant.
    val q = quote ?: return CancelInfo(tr("x_cx_unknown", lang), canCancel = true)

    // The server can refuse cancellation outright, which is shown as a warning with cancelling
    // disabled.
    if (!q.allowed) return CancelInfo(tr("cancel_not_allowed", lang), canCancel = false, warn = true)

    val left = q.secondsFreeLeft(nowMs)
    // The amount quoted during the free window is the server fee if it is positive, otherwise the
    // configured late fee.
    val fee = if (q.fee > 0) q.fee else conditions.cancelLateFee
    return when {
        // With a server fee and the free window used up, that fee is charged. With time left, the
        // countdown is split into minutes and seconds, so 125 seconds shows 2 and 5 beside the
        // fee. With neither, cancelling is free.
        q.fee > 0 && left <= 0 ->
            CancelInfo(fmt(tr("x_cx_late", lang), sxMoney(q.fee, lang)), canCancel = true)
        left > 0 ->
            CancelInfo(fmt(tr("x_cx_assg", lang), (left / 60).toString(), (left % 60).toString(), sxMoney(fee, lang)),
                canCancel = true)
        else -> CancelInfo(tr("x_cx_free", lang), canCancel = true)
    }
}

internal fun cancelRuleText(conditions: AppConditions, scheduledAtMs: Long?, longDistance: Boolean, lang: String): String {
    // The configured late fee is formatted once for both the scheduled and immediate rules;
    // long-distance orders get a fixed text without it.
    val fee = sxMoney(conditions.cancelLateFee, lang)
    return when {
        longDistance -> tr("x_cancel_ld", lang)
        // For scheduled orders the rule is stated from the moment the courier search starts.
        scheduledAtMs != null -> fmt(tr("x_cancel_plan", lang),
            ScheduleTime.time(ScheduleTime.searchStartMs(scheduledAtMs)), conditions.cancelFreeMin.toString(), fee)
        else -> fmt(tr("x_cancel_rule", lang), conditions.cancelFreeMin.toString(), fee)
    }
}

internal fun cancelShortText(conditions: AppConditions, scheduledAtMs: Long?, longDistance: Boolean, lang: String): String =
    when { longDistance -> tr("x_cancel_ld", lang)
           // Scheduled orders get a short text with no free-minute count.
           scheduledAtMs != null -> tr("x_cancel_short_plan", lang)
           else -> fmt(tr("x_cancel_short", lang), conditions.cancelFreeMin.toString()) }

/* ─── Nature du colis ────────────────────────────────────────────────────── */

internal fun vehiclesLine(type: ParcelType, lang: String, minVehicle: VehicleType? = null): String {
    // Envelopes never list vehicles bigger than a car, whatever the type's own maximum.
    val maxCap = if (type == ParcelType.ENVELOPE) minOf(type.maxVehicle.capacity, VehicleType.CAR.capacity)
    else type.maxVehicle.capacity
    // A minimum vehicle given by the caller can only raise the type's minimum, never lower it.
    val minCap = maxOf(minVehicle?.capacity ?: 0, type.minVehicle.capacity)
    // Taking the larger bound keeps the range from being empty: if the minimum exceeds the
    // maximum, only vehicles of exactly the minimum capacity are listed.
    val names = VehicleType.entries
        .filter { it.capacity in minCap..maxOf(maxCap, minCap) }
        .map {
            val key = when (it) {
                VehicleType.SCOOTER -> "scooter"
                VehicleType.CAR -> "car"
                VehicleType.VAN -> "van"
                VehicleType.PICKUP -> "pickup"
            }
            // Names are lowercased for use mid-sentence, except in Arabic.
            tr("x_veh_$key", lang).let { n -> if (lang == "ar") n else n.lowercase() }
        }
    val or = tr("x_or", lang)
    // Names are joined by commas, with the localized "or" text before the last one, so three
    // vehicles read "scooter, car", then "or", then "van".
    val joined = when (names.size) { 0 -> ""; 1 -> names[0]; else -> names.dropLast(1).joinToString(", ") + or + names.last() }
    return fmt(tr("x_veh_line", lang), joined)
}

internal fun parcelTexts(type: ParcelType, lang: String): Pair<String, String> = when (type) {
    ParcelType.ENVELOPE -> tr("x_t_doc", lang) to tr("x_t_doc_s", lang)
    // Fragile parcels share the small-parcel wording; the recap lines show fragility separately.
    ParcelType.SMALL_PARCEL, ParcelType.FRAGILE -> tr("x_t_small", lang) to tr("x_t_small_s", lang)
    ParcelType.BIG -> tr("x_t_big", lang) to tr("x_t_big_s", lang)
    ParcelType.FOOD_BOX -> tr("x_t_meal", lang) to tr("x_t_meal_s", lang)
    // Pizzas keep their own label key but reuse the meal subtitle.
    ParcelType.PIZZA -> tr(type.labelKey, lang) to tr("x_t_meal_s", lang)
    ParcelType.BIG_PIZZA -> tr(type.labelKey, lang) to tr("x_t_meal_s", lang)
    ParcelType.HEAVY -> tr("x_t_heavy", lang) to tr("x_t_heavy_s", lang)
    ParcelType.APPLIANCE -> tr("x_t_furn", lang) to tr("x_t_furn_s", lang)
    ParcelType.BULK -> tr(type.labelKey, lang) to tr("x_t_bulk_s", lang)
    // Transport de personne (moto ou voiture).
    ParcelType.PERSON_SCOOTER, ParcelType.PERSON_CAR
        -> tr("x_tp_label", lang) to tr("x_tp_label_s", lang)
}

/** Ligne récap : nature du colis · mention fragile · véhicules possibles. */
internal fun parcelRecapLine(type: ParcelType, fragile: Boolean, lang: String, minVehicle: VehicleType? = null): String {
    val parts = mutableListOf(parcelTexts(type, lang).first)
    if (fragile) parts += tr("x_frag_flag", lang)
    // The vehicles line starts with a lowercase letter because it follows a separator in the
    // middle of the recap.
    parts += vehiclesLine(type, lang, minVehicle).replaceFirstChar { c -> c.lowercase() }
    return parts.joinToString(" · ")
}

/** Ligne courte : nature du colis, suivie de la mention fragile si besoin. */
internal fun parcelShortLine(type: ParcelType, fragile: Boolean, lang: String): String =
    (listOf(parcelTexts(type, lang).first) + listOfNotNull(if (fragile) tr("x_frag_flag", lang) else null))
        .joinToString(" · ")

/* ─── Blocages de saisie ─────────────────────────────────────────────────── */

internal fun phoneOk(phone: String) = phone.count { it.isDigit() } >= 9    // au moins 9 chiffres

/**
 * Leading and trailing spaces do not count toward the two characters.
 */
internal fun nameOk(name: String) = name.trim().length >= 2                // un nom, c'est au moins deux lettres

/**
 * The name is checked first, so only one missing field is reported at a time; null means the form
 * may proceed.
 */
internal fun whoBlocker(name: String, phone: String, lang: String): String? = when {
    !nameOk(name) -> tr("x_need_name", lang)
    !phoneOk(phone) -> tr("x_need_phone", lang)
    else -> null
}

internal fun personWhoBlocker(cod: String, lang: String): String? {
    // The fare must parse as a number above zero; blank, non-numeric, zero or negative input
    // brings up the fare message.
    val fareOk = !cod.isBlank() && (cod.toDoubleOrNull()?.let { it > 0 } ?: false)
    return if (fareOk) null else tr("x_need_fare", lang)
}

/** Minutes écoulées depuis sinceMs, bornées entre 0 et 9999. */
internal fun waitedMinutes(sinceMs: Long, nowMs: Long): Int =
    ((nowMs - sinceMs) / 60_000).toInt().coerceIn(0, 9_999)

/** Langue déduite du code donné : « fr », « ar », sinon « en ». */
internal fun languageForPhone(code: String?): String = when (code?.lowercase()) {
    "fr" -> "fr"
    "ar" -> "ar"
    else -> "en"
}
