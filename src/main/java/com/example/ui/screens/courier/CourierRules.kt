package com.example.ui.screens.courier

import com.example.api.DeliveryExtras
import com.example.api.MealKind
import com.example.api.NetworkJob
import com.example.api.isFragile
import com.example.data.model.DeliveryRequest
import com.example.data.model.ScheduleTime
import com.example.ui.components.Translations
import com.example.ui.components.courierMoney
import com.example.ui.components.courier.CourierTab
import com.example.ui.components.fmt

/**
 * Pure, framework-free driver rules: the math and state logic the courier
 * screens build on. Nothing here touches Compose or the Android Context, which
 * keeps the money numbers and the "who pays / when do I collect" answers
 * unit-testable.
 */
object CourierRules {

    /** Who pays the delivery fee. */
    enum class FeePayer { UNKNOWN, SENDER, RECIPIENT }

    /**
     * The fee form, decoded once, so each surface formats its money from one
     * source.
     *
     * @param payer    who pays the fee (see [FeePayer]).
     * @param fare     the delivery price the fee payer covers.
     * @param cod      the cash the recipient hands over (0 when none).
     */
    data class CollectPlan(
        val payer: FeePayer,
        val fare: Double,
        val cod: Double,
    ) {
        /**
         * Amounts are clamped at zero in collectPlan, so a positive value here is real cash.
         */
        val hasCod: Boolean get() = cod > 0

        /** The fee collected at pickup, only when the sender pays it. */
        val atPickup: Double? get() = fare.takeIf { payer == FeePayer.SENDER && it > 0 }

        /** The fee is known but on the recipient. */
        val recipientWillPay: Boolean get() = payer == FeePayer.RECIPIENT && fare > 0

        /**
         * The amount the courier collects at the drop: a recipient-paid fee
         * together with the COD, otherwise the COD alone.
         */
        val atDelivery: Double
            get() = if (payer == FeePayer.RECIPIENT) fare + cod else cod

        /** The [atDelivery] money is real here. */
        val collectsAtDelivery: Boolean get() = atDelivery > 0

        /** The recipient's handover carries both the COD and the fee. */
        val splitsMoney: Boolean get() = payer == FeePayer.RECIPIENT && hasCod
    }

    /** Recipient-pays wins over sender-pays; neither flag set means unknown. */
    fun feePayer(extras: DeliveryExtras?): FeePayer =
        if (extras?.recipientPays == true) FeePayer.RECIPIENT
        else if (extras?.senderPays == true) FeePayer.SENDER
        else FeePayer.UNKNOWN

    /** Builds the [CollectPlan], clamping negative amounts to zero. */
    fun collectPlan(price: Double, cod: Double?, extras: DeliveryExtras?): CollectPlan =
        CollectPlan(feePayer(extras), price.coerceAtLeast(0.0), (cod ?: 0.0).coerceAtLeast(0.0))

    /** The cash pill a job card shows, or null when nothing is collected at the drop. */
    fun cardCashPill(plan: CollectPlan, lang: String): String? {
        // A sender-paid job with no COD collects nothing at the drop, so it gets no pill.
        if (!plan.collectsAtDelivery) return null
        // Sender-paid and unknown-payer plans reach here only with COD > 0, so they show the COD
        // pill. Recipient-paid plans show fare plus COD.
        val key = if (plan.payer == FeePayer.RECIPIENT) "c_due_rcpt_pill" else "c_chip_cod"
        return fmt(Translations.get(key, lang), courierMoney(plan.atDelivery, lang))
    }

    /** Minutes before a scheduled pickup that the job opens to the driver. */
    const val PICKUP_EARLY_MIN = 30

    /** True when the parcel type is a meal box. */
    fun isMeal(parcelType: String?): Boolean = parcelType.equals("FOOD_BOX", true)

    /**
     * Which meal request this is. Null unless the parcel is a meal, and null
     * on a value [MealKind.normalize] does not recognise.
     */
    fun mealKind(extras: DeliveryExtras?, parcelType: String?): String? =
        if (isMeal(parcelType)) MealKind.normalize(extras?.mealKind) else null

    /**
     * The translated meal label with its icon, or null when the kind is
     * missing or unrecognised.
     */
    fun mealKindText(kind: String?, lang: String): String? = when (MealKind.normalize(kind)) {
        "BOX" -> "\uD83D\uDCE6 " + Translations.get("m171_box", lang)
        "PIZZA" -> "\uD83C\uDF55 " + Translations.get("m171_pizza", lang)
        "BIG_PIZZA" -> "\uD83C\uDF55 " + Translations.get("m171_big", lang)
        else -> null
    }

    /**
     * The scheduled moment of a job (`extras.scheduledAtMs`), or null for an
     * unscheduled job. Meal boxes are never treated as scheduled here.
     */
    fun plannedAtMs(extras: DeliveryExtras?, parcelType: String?): Long? =
        extras?.scheduledAtMs?.takeIf { !isMeal(parcelType) }

    /** The plan pill showing the scheduled time, or null for an unscheduled job. */
    fun plannedPill(extras: DeliveryExtras?, parcelType: String?, lang: String): String? =
        plannedAtMs(extras, parcelType)?.let { fmt(Translations.get("c_plan_pill", lang), ScheduleTime.time(it)) }

    /** When a scheduled pickup opens: [PICKUP_EARLY_MIN] minutes before the planned time. */
    fun pickupOpensAtMs(extras: DeliveryExtras?, parcelType: String?): Long? =
        plannedAtMs(extras, parcelType)?.minus(PICKUP_EARLY_MIN * 60_000L)

    /** True while a scheduled pickup has not opened yet. */
    fun pickupLocked(extras: DeliveryExtras?, parcelType: String?, nowMs: Long): Boolean {
        // Unscheduled jobs and meal boxes are never locked.
        val opens = pickupOpensAtMs(extras, parcelType) ?: return false
        // Strictly before: at the exact opening millisecond the job is unlocked, matching the `>=`
        // check in pickupWaitText.
        return nowMs < opens
    }

    /**
     * The "opens at HH:MM" line a locked scheduled job shows.
     * Null for an unscheduled job or once the window has opened.
     */
    fun pickupWaitText(extras: DeliveryExtras?, parcelType: String?, nowMs: Long, lang: String): String? {
        val opens = pickupOpensAtMs(extras, parcelType) ?: return null
        // Kept consistent with pickupLocked, so the wait line shows only while the pickup is
        // locked.
        if (nowMs >= opens) return null
        return fmt(Translations.get("c_plan_wait", lang), ScheduleTime.time(opens))
    }

    /** True for a fragile job — flag OR parcel type. */
    fun isFragile(extras: DeliveryExtras?, parcelType: String?): Boolean =
        extras?.fragile == true || parcelType.equals("FRAGILE", true)

    /** Fragile read off the network job. */
    fun isFragile(job: NetworkJob): Boolean = job.isFragile()

    /** Seconds since the job was posted; 0 when the creation time is unknown or in the future. */
    fun postedSeconds(job: NetworkJob, nowMs: Long = System.currentTimeMillis()): Long =
        if (job.createdAtMs > 0) ((nowMs - job.createdAtMs) / 1000).coerceAtLeast(0) else 0

    /** The step a job currently sits at. */
    enum class Step {
        PICKUP, DELIVER, RETURN, DONE, CANCELLED;

        // The step number the card shows. RETURN shares 2 with DELIVER, and DONE and CANCELLED
        // share 3.
        val number: Int
            get() = when (this) {
                PICKUP -> 1
                DELIVER, RETURN -> 2
                DONE, CANCELLED -> 3
            }
    }

    /**
     * Which step the my-jobs card sits at. The return direction re-uses
     * IN_TRANSIT, so the `returning` flag disambiguates Deliver from Return.
     */
    fun stepOf(status: String, returning: Boolean): Step = when {
        // CANCELLED and DELIVERED are checked first. Any unrecognised status falls through to
        // PICKUP.
        status == "CANCELLED" -> Step.CANCELLED
        status == "DELIVERED" -> Step.DONE
        status == "IN_TRANSIT" && returning -> Step.RETURN
        status == "IN_TRANSIT" -> Step.DELIVER
        else -> Step.PICKUP // ASSIGNED
    }

    /**
     * The courier's open work — assigned to him and not yet closed — sorted by
     * id ascending.
     */
    fun activeJobs(
        requests: List<DeliveryRequest>,
        driverId: Long,
    ): List<DeliveryRequest> = requests.filter {
        // Only ASSIGNED and IN_TRANSIT count as open. Sorting by id keeps the order stable across
        // refreshes.
        it.driverId == driverId &&
            (it.status == "ASSIGNED" || it.status == "IN_TRANSIT")
    }.sortedBy { it.id }

    /** Opens on My Jobs when something is in hand, Jobs otherwise. */
    fun startTab(activeCount: Int): CourierTab =
        if (activeCount > 0) CourierTab.ACTIVE else CourierTab.JOBS

    /** Trailing country names dropped from an address, lower-cased. */
    private val COUNTRY = setOf("algérie", "algeria", "algerie", "الجزائر", "dz")

    /**
     * Splits a raw address into a street line and an area: drops a trailing
     * country name and trailing all-digit segments, then keeps the last two
     * segments (or the last one) as the area.
     */
    fun splitAddress(raw: String?): AddressParts {
        // Split on Latin and Arabic commas.
        val parts = raw.orEmpty().split(',', '،').map { it.trim() }.filter { it.isNotEmpty() }
            .run { if (size > 1 && last().lowercase() in COUNTRY) dropLast(1) else this }
            // Trailing all-digit segments (postcodes) are dropped.
            .run { var p = this; while (p.size > 1 && p.last().all(Char::isDigit)) p = p.dropLast(1); p }
        // Reached for null, blank or comma-only input.
        if (parts.isEmpty()) return AddressParts("", null)
        if (parts.size == 1) return AddressParts(parts[0], null)
        // With three or more segments the last two form the area and the rest the line. With
        // exactly two, the first is the line and the second the area. For example, "12 rue X,
        // Hydra, Alger" gives line "12 rue X" and area "Hydra, Alger".
        val lineCount = if (parts.size >= 3) parts.size - 2 else 1
        val line = parts.take(lineCount).joinToString(", ")
        // Area segments repeating the line are dropped.
        val area = parts.drop(lineCount).filter { it != line }.joinToString(", ").ifEmpty { null }
        return AddressParts(line, area)
    }

    /**
     * Wraps one address segment in a first-strong isolate so its own direction
     * does not leak into the surrounding text.
     */
    fun iso(s: String): String = if (s.isEmpty()) s else "\u2068$s\u2069"

    /**
     * In RTL the commune goes on its own line; otherwise it follows a middle dot. Each part is
     * isolated separately. A null commune yields the line alone.
     */
    fun joinAddress(line: String, commune: String?, rtl: Boolean): String =
        iso(line) + (commune?.let { (if (rtl) "\n" else " · ") + iso(it) } ?: "")

    /** One-decimal distance: `0,4 km` / `0.4 km`. */
    fun km(value: Double, lang: String): String {
        // Locale.US always yields a dot, whatever the device locale. French then swaps it for a
        // comma, so 12.34 becomes "12,3 km".
        val one = String.format(java.util.Locale.US, "%.1f", value)
        return (if (lang == "fr") one.replace('.', ',') else one) + (if (lang == "ar") " كم" else " km")
    }

    /** Up to two initials for the sender avatar, or "?" when there are none. */
    fun initials(name: String): String =
        name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2)
            .joinToString("") { it.take(1).uppercase() }.ifEmpty { "?" }

    enum class SenderKind { PERSON, RESTAURANT, COMPANY }

    /** Maps the sender badge; a null or unknown badge is a person. */
    fun senderKind(badge: String?): SenderKind = when (badge?.uppercase()) {
        "RESTAURANT" -> SenderKind.RESTAURANT
        "COMPANY" -> SenderKind.COMPANY
        else -> SenderKind.PERSON
    }

    /** The sender chip: the kind word as a prefix + the rating line. */
    fun senderBadgeText(kind: SenderKind, rating: Double?, lang: String): String {
        // The rating always uses a dot, even in French. A null rating shows the "new" text
        // instead.
        val rep = "\u2605 " + (rating?.let { String.format(java.util.Locale.US, "%.1f", it) }
            ?: Translations.get("c_rating_new", lang))
        return when (kind) {
            SenderKind.RESTAURANT -> "${Translations.get("c_badge_rest", lang)} · $rep"
            SenderKind.COMPANY -> "${Translations.get("c_badge_comp", lang)} · $rep"
            SenderKind.PERSON -> rep
        }
    }

    /** The "not for your vehicle" counter line. */
    fun notForVehicleText(n: Int, lang: String): String = when (n) {
        // One and two have their own keys. Zero and negative counts use the general form.
        1 -> Translations.get("c_nfv_1", lang)
        2 -> Translations.get("c_nfv_2", lang)
        else -> fmt(Translations.get("c_nfv_n", lang), n)
    }

    /** The out-of-zone counter line with the distance in whole kilometres. */
    fun outOfZoneText(n: Int, km: Double, lang: String): String {
        // toInt truncates, so 12.9 km shows as "12".
        val k = km.toInt().toString()
        return when (n) {
            1 -> fmt(Translations.get("c_ooz_1", lang), k)
            2 -> fmt(Translations.get("c_ooz_2", lang), k)
            else -> fmt(Translations.get("c_ooz_n", lang), n, k)
        }
    }

    /** The unread-chat line: `null` at zero, so nothing is rendered. */
    fun unreadText(n: Int, lang: String): String? = when {
        // Negative counts are treated like zero.
        n <= 0 -> null
        n == 1 -> Translations.get("c_unread_1", lang)
        else -> fmt(Translations.get("c_unread_n", lang), n)
    }

    /** The delivery-count line, singular for one. */
    fun deliveriesText(n: Int, lang: String): String =
        if (n == 1) Translations.get("c_deliveries_1", lang)
        else fmt(Translations.get("c_deliveries_n", lang), n)

    /** `c_you_earn` when a commission applies, `c_price_only` otherwise. */
    fun earnLabel(hasCommission: Boolean, lang: String): String =
        Translations.get(if (hasCommission) "c_you_earn" else "c_price_only", lang)

    /**
     * The estimated net after commission. Only pure percentage labels
     * (e.g. `10 %`, `7,5%`) are parsed; anything else yields null. The fee is
     * rounded to two decimals.
     */
    fun estimatedNet(amount: Double, commissionLabel: String?): Double? {
        // Anchored at both ends, so labels like "10% + 50" or "fixed" yield null rather than a
        // partial number. A comma decimal is turned into a dot before parsing.
        val pct = Regex("""^\s*(\d+(?:[.,]\d+)?)\s*%\s*$""")
            .find(commissionLabel.orEmpty())?.groupValues?.get(1)
            ?.replace(',', '.')?.toDoubleOrNull() ?: return null
        // Rounds the fee to cents: amount × pct is the fee times 100. For example, 1250 at 7.5
        // gives 9375, so the fee is 93.75 and the net is 1156.25.
        val fee = Math.round(amount * pct) / 100.0
        return amount - fee
    }

    /**
     * line is never null; area is null when no segment is left after the line.
     */
    data class AddressParts(val line: String, val area: String?) {
        /** The area's first comma segment, or null when blank. */
        val commune: String?
            get() = area?.substringBefore(',')?.trim()?.takeIf { it.isNotEmpty() }
    }
}
