package com.example.api

import org.json.JSONException
import org.json.JSONObject

/**
 * The optional `extras` object from the back-end.
 *
 * All keys are snake_case and may be missing; a missing key simply leaves the
 * field at its default. Unknown keys are ignored here.
 *
 * [fragile] comes from the `fragile` boolean, or from a legacy `parcel_type`
 * of `FRAGILE` (see [parse]).
 *
 * [present] records which keys the server actually sent (taken from the raw
 * JSONObject, before blank/type stripping, so a malformed value still counts
 * as sent). [overlay] uses it to decide which values a newer view replaces.
 */
data class DeliveryExtras(
    /** `SENDER` or `RECIPIENT`; anything else is treated as unknown. */
    val feePayer: String? = null,
    /** Scheduled time, epoch ms. */
    val scheduledAtMs: Long? = null,
    /** Announcement time, epoch ms. */
    val announcedAtMs: Long? = null,
    /** Held-order release flag; see [isHeld]. */
    val released: Boolean? = null,
    val fragile: Boolean = false,
    val courierPhone: String? = null,
    val courierVehicle: String? = null,
    /** The sender's phone. */
    val senderPhone: String? = null,
    /** Why the delivery is being returned, e.g. [RETURN_REFUSED_PAYMENT]; non-blank means [isReturning]. */
    val returnReason: String? = null,
    val returningAtMs: Long? = null,
    /** Return-paid flag. */
    val returnPaid: Boolean? = null,
    /** Meal kind, normalized by [MealKind.normalize]. */
    val mealKind: String? = null,
    /** Keys the server actually sent, whatever their value. */
    val present: Set<String> = emptySet(),
) {
    /**
     * With a null or unknown payer both this and senderPays are false.
     */
    val recipientPays: Boolean get() = feePayer == FEE_RECIPIENT
    val senderPays: Boolean get() = feePayer == FEE_SENDER

    /** A pending order with a scheduled time that has not been released yet. */
    fun isHeld(status: String): Boolean =
        status == "PENDING" && scheduledAtMs != null &&
            (released == false || (released == null && announcedAtMs == null))

    /** True when a non-blank return reason is set. */
    val isReturning: Boolean get() = !returnReason.isNullOrBlank()

    /**
     * Overlay [newer] on top of this view. A key the newer carrier sent (in its
     * [present]) wins; a key it omitted keeps the existing value.
     */
    fun overlay(newer: DeliveryExtras): DeliveryExtras {
        // Shortcut only: with nothing sent, every pick keeps the old value and the merged present
        // set is unchanged.
        if (newer.present.isEmpty()) return this
        // A key counts as sent even when its value was null, blank or malformed, so such a key
        // clears the older value rather than keeping it.
        fun <T> pick(key: String, oldV: T, newV: T): T =
            if (key in newer.present) newV else oldV
        // Every field is listed explicitly; a new field left out here silently falls back to its
        // default on each overlay.
        return DeliveryExtras(
            feePayer = pick(K_FEE_PAYER, feePayer, newer.feePayer),
            scheduledAtMs = pick(K_SCHEDULED, scheduledAtMs, newer.scheduledAtMs),
            announcedAtMs = pick(K_ANNOUNCED, announcedAtMs, newer.announcedAtMs),
            released = pick(K_RELEASED, released, newer.released),
            fragile = pick(K_FRAGILE, fragile, newer.fragile),
            courierPhone = pick(K_COURIER_PHONE, courierPhone, newer.courierPhone),
            courierVehicle = pick(K_COURIER_VEHICLE, courierVehicle, newer.courierVehicle),
            senderPhone = pick(K_SENDER_PHONE, senderPhone, newer.senderPhone),
            returnReason = pick(K_RETURN_REASON, returnReason, newer.returnReason),
            returningAtMs = pick(K_RETURNING_AT, returningAtMs, newer.returningAtMs),
            returnPaid = pick(K_RETURN_PAID, returnPaid, newer.returnPaid),
            mealKind = pick(K_MEAL_KIND, mealKind, newer.mealKind),
            present = present + newer.present,
        )
    }

    /** A copy without phones and vehicle once the status is neither ASSIGNED nor IN_TRANSIT. */
    fun withoutPhonesIfOver(status: String): DeliveryExtras =
        if (status == "ASSIGNED" || status == "IN_TRANSIT") this
        else if (courierPhone == null && courierVehicle == null && senderPhone == null) this
        else copy(courierPhone = null, courierVehicle = null, senderPhone = null)

    /** True when no known key was received. */
    val isEmpty: Boolean get() = present.isEmpty()

    /**
     * Compact JSON for storage, read back by [fromStoredJson]. Only non-null
     * values are written, `fragile` only when true; [present] is never written.
     */
    @Throws(JSONException::class)
    fun toStoredJson(): String {
        val o = JSONObject()
        feePayer?.let { o.put(K_FEE_PAYER, it) }
        scheduledAtMs?.let { o.put(K_SCHEDULED, it) }
        announcedAtMs?.let { o.put(K_ANNOUNCED, it) }
        released?.let { o.put(K_RELEASED, it) }
        // Writing false is skipped because reading back treats a missing fragile as false.
        if (fragile) o.put(K_FRAGILE, true)
        courierPhone?.let { o.put(K_COURIER_PHONE, it) }
        courierVehicle?.let { o.put(K_COURIER_VEHICLE, it) }
        senderPhone?.let { o.put(K_SENDER_PHONE, it) }
        returnReason?.let { o.put(K_RETURN_REASON, it) }
        returningAtMs?.let { o.put(K_RETURNING_AT, it) }
        returnPaid?.let { o.put(K_RETURN_PAID, it) }
        mealKind?.let { o.put(K_MEAL_KIND, it) }
        return o.toString()
    }

    companion object {
        const val FEE_SENDER = "SENDER"
        const val FEE_RECIPIENT = "RECIPIENT"

        const val RETURN_REFUSED_PAYMENT = "RECIPIENT_REFUSED_PAYMENT"

        /**
         * These names are used both on the wire and in stored JSON, so renaming one leaves earlier
         * stored copies unreadable for that field.
         */
        const val K_FEE_PAYER = "fee_payer"
        const val K_SCHEDULED = "scheduled_at"
        const val K_ANNOUNCED = "announced_at"
        const val K_RELEASED = "released"
        const val K_FRAGILE = "fragile"
        const val K_COURIER_PHONE = "courier_phone"
        const val K_COURIER_VEHICLE = "courier_vehicle"
        const val K_SENDER_PHONE = "sender_phone"
        const val K_RETURN_REASON = "return_reason"
        const val K_RETURNING_AT = "returning_at"
        const val K_RETURN_PAID = "return_paid"
        const val K_MEAL_KIND = "meal_kind"

        /** Legacy parcel kind key; only read in [parse], never written. */
        const val K_PARCEL_TYPE = "parcel_type"

        private fun text(o: JSONObject, key: String): String? {
            if (!o.has(key) || o.isNull(key)) return null
            val s = o.optString(key).trim()
            // A literal "null" string is treated like a missing value.
            return s.takeIf { it.isNotEmpty() && it != "null" }
        }

        /**
         * Zero or negative results count as absent, so a bad timestamp leaves the field null.
         */
        private fun millis(o: JSONObject, key: String): Long? =
            text(o, key)?.let { CourierJobsApi.parseIsoMillis(it) }?.takeIf { it > 0L }

        /**
         * Only a real JSON boolean counts; a string such as "true" or a number yields null.
         */
        private fun flag(o: JSONObject, key: String): Boolean? =
            if (!o.has(key) || o.isNull(key)) null
            else (o.opt(key) as? Boolean)

        /** Reads back the compact JSON written by [toStoredJson]; timestamps are raw millis, no ISO parsing. */
        fun fromStoredJson(raw: String?): DeliveryExtras? {
            // A null or unparsable string gives null, not an empty instance.
            val o = runCatching { JSONObject(raw ?: "") }.getOrNull() ?: return null
            // Presence comes from the stored keys, and only non-null values and a true fragile
            // were written. A stored copy therefore never marks null or false fields as sent.
            val keys = o.keys().asSequence().toSet()
            return DeliveryExtras(
                feePayer = text(o, K_FEE_PAYER),
                scheduledAtMs = if (o.has(K_SCHEDULED)) o.optLong(K_SCHEDULED) else null,
                announcedAtMs = if (o.has(K_ANNOUNCED)) o.optLong(K_ANNOUNCED) else null,
                released = flag(o, K_RELEASED),
                fragile = flag(o, K_FRAGILE) == true,
                courierPhone = text(o, K_COURIER_PHONE),
                courierVehicle = text(o, K_COURIER_VEHICLE),
                senderPhone = text(o, K_SENDER_PHONE),
                returnReason = text(o, K_RETURN_REASON),
                returningAtMs = if (o.has(K_RETURNING_AT)) o.optLong(K_RETURNING_AT) else null,
                returnPaid = flag(o, K_RETURN_PAID),
                mealKind = MealKind.normalize(text(o, K_MEAL_KIND)),
                present = keys,
            )
        }

        /**
         * Parse the REST `extras` object (null gives an empty instance). A
         * legacy `parcel_type` of `FRAGILE` also sets `fragile = true` and
         * marks `fragile` as present.
         */
        fun parse(o: JSONObject?): DeliveryExtras {
            // An empty present set makes this instance a no-op when overlaid.
            if (o == null) return DeliveryExtras()
            // raw presence — taken BEFORE any blank/type stripping
            val keys = buildSet {
                // parcel_type is deliberately absent from this list; it only reaches present as
                // fragile, below.
                for (k in listOf(
                    K_FEE_PAYER, K_SCHEDULED, K_ANNOUNCED, K_RELEASED, K_FRAGILE,
                    K_COURIER_PHONE, K_COURIER_VEHICLE, K_SENDER_PHONE,
                    K_RETURN_REASON, K_RETURNING_AT, K_RETURN_PAID, K_MEAL_KIND,
                )) if (o.has(k)) add(k)
            }
            // Only a non-blank parcel_type equal to FRAGILE (any case) adds fragile; any other
            // value neither sets it nor marks it present.
            val legacyParcelFragile =
                text(o, K_PARCEL_TYPE)?.equals("FRAGILE", ignoreCase = true) == true
            // A fee payer other than SENDER or RECIPIENT becomes null while its key stays present,
            // so overlaying it clears an older valid payer.
            return DeliveryExtras(
                feePayer = text(o, K_FEE_PAYER)?.uppercase()
                    ?.takeIf { it == FEE_SENDER || it == FEE_RECIPIENT },
                scheduledAtMs = millis(o, K_SCHEDULED),
                announcedAtMs = millis(o, K_ANNOUNCED),
                released = flag(o, K_RELEASED),
                fragile = flag(o, K_FRAGILE) == true || legacyParcelFragile,
                courierPhone = text(o, K_COURIER_PHONE),
                courierVehicle = text(o, K_COURIER_VEHICLE),
                senderPhone = text(o, K_SENDER_PHONE),
                returnReason = text(o, K_RETURN_REASON),
                returningAtMs = millis(o, K_RETURNING_AT),
                returnPaid = flag(o, K_RETURN_PAID),
                mealKind = MealKind.normalize(text(o, K_MEAL_KIND)),
                present = if (legacyParcelFragile) keys + K_FRAGILE else keys,
            )
        }
    }
}

/** True when a non-blank courier phone is present. */
fun DeliveryExtras?.canCallCourier(): Boolean = !this?.courierPhone.isNullOrBlank()

/** True when a non-blank sender phone is present. */
fun DeliveryExtras?.canCallSender(): Boolean = !this?.senderPhone.isNullOrBlank()

/** Whether the job's extras carry a callable sender phone. */
fun NetworkJob.canCallSender(): Boolean = extras.canCallSender()

/**
 * Fragile when the backend `fragile` boolean is set or the `parcel_type`
 * string is `FRAGILE` (case-insensitive).
 */
fun NetworkJob.isFragile(): Boolean =
    extras.fragile || parcelType.equals("FRAGILE", ignoreCase = true)

/** Whether the status's extras carry a callable courier phone. */
fun BackendDeliveryStatus.canCallCourier(): Boolean = extras.canCallCourier()
