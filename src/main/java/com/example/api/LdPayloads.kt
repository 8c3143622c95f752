/*
 * Builds the org.json request bodies sent to the delivery backend, one fresh JSONObject per call
 * with no shared state. Private extension helpers write the route, parcel and
 * terms-acknowledgement fields, and quote and booking chain them onto the same object. offer
 * reuses the accept body and adds an amount, and price and codes extend the sender body. Free-text
 * fields are trimmed and length-capped before they are written.
 */
package com.example.api

import com.example.data.model.LdTimes
import org.json.JSONObject

/**
 * JSON payload builders for the delivery backend.
 */
object LdPayloads {

    /**
     * Writes JSONObject.NULL instead of passing null, because org.json's put removes the key on a
     * null value, so the backend still receives the key with an explicit null.
     */
    private fun JSONObject.putOrNull(key: String, v: Any?): JSONObject = put(key, v ?: JSONObject.NULL)

    private fun JSONObject.putRoute(r: LdRoute): JSONObject {
        put("pickup_lat", r.pickupLat); put("pickup_lng", r.pickupLng)
        putOrNull("dropoff_lat", r.dropoffLat); putOrNull("dropoff_lng", r.dropoffLng)
        putOrNull("from_wilaya", r.fromWilaya)
        // The commune is trimmed and cut to 80 characters, and an all-space value becomes null, so
        // "  " is sent as an explicit null rather than an empty string.
        putOrNull("from_commune", r.fromCommune?.trim()?.take(80)?.ifBlank { null })
        putOrNull("to_wilaya", r.toWilaya)
        putOrNull("to_commune", r.toCommune?.trim()?.take(80)?.ifBlank { null })
        return this
    }

    private fun JSONObject.putParcel(p: LdParcel): JSONObject {
        put("parcel_type", DeliveryReportApi.wireParcelType(p.parcelType))
        // A weight of zero or below is sent as null, so 0.0 and -1.5 both reach the backend as
        // missing.
        putOrNull("weight_kg", p.weightKg?.takeIf { it > 0 })
        putOrNull("desired_date", p.desiredDate)
        // A missing or negative cash-on-delivery amount becomes 0.0, so null sends 0.0 and -20.0
        // sends 0.0.
        put("cod_amount", (p.codAmount ?: 0.0).coerceAtLeast(0.0))
        // The parcel is flagged fragile if either its own flag is set or its type equals "FRAGILE"
        // ignoring case, so type "fragile" with fragile=false still sends true.
        put("fragile", p.fragile || p.parcelType.equals("FRAGILE", true))
        return this
    }

    /** Adds the terms acknowledgement fields when an acknowledgement is given. */
    private fun JSONObject.putAck(ack: LdTermsAck?): JSONObject {
        if (ack != null) {
            put("terms_ack", true)
            put("terms_ack_version", ack.version)
            // A blank or null hash omits the key entirely, unlike the null-writing fields above.
            ack.hash?.takeIf { it.isNotBlank() }?.let { put("terms_ack_hash", it) }
        }
        return this
    }

    // ---- Quote ----
    fun quote(route: LdRoute, parcel: LdParcel): JSONObject =
        JSONObject().putRoute(route).putParcel(parcel)

    // ---- Book a delivery ----
    fun booking(b: LdBookingInput): JSONObject {
        // The route and parcel fields go in first, and each later put adds its own distinct key.
        val o = JSONObject().putRoute(b.route).putParcel(b.parcel)
        // Only the sender name and the two addresses collapse blank input to null; the phone and
        // recipient fields are sent even when trimming leaves them empty.
        o.putOrNull("sender_name", b.senderName.trim().take(120).ifBlank { null })
        o.put("sender_phone", b.senderPhone.trim().take(32))
        o.put("recipient_name", b.recipientName.trim().take(120))
        o.put("recipient_phone", b.recipientPhone.trim().take(32))
        o.putOrNull("pickup_address", b.pickupAddress.trim().take(200).ifBlank { null })
        o.putOrNull("dropoff_address", b.dropoffAddress.trim().take(200).ifBlank { null })
        o.put("declared_value", b.declaredValue.coerceAtLeast(0.0))
        o.put("price", b.price)
        o.putAck(b.termsAck)
        // client_ref is left out unless it is non-null and ClientRef.isAppRef accepts it.
        if (b.clientRef != null && ClientRef.isAppRef(b.clientRef)) o.put("client_ref", b.clientRef)
        return o
    }

    // ---- Accept ----
    fun accept(courierName: String, courierPhone: String, vehicleType: String?,
               lat: Double?, lng: Double?, departureMs: Long?,
               arrivalMs: Long?, termsAck: LdTermsAck? = null): JSONObject =
        JSONObject().apply {
            // The "Livreur" fallback applies only when the trimmed name is blank, and the
            // 120-character cap is applied after it.
            put("courier_name", courierName.trim().ifBlank { "Livreur" }.take(120))
            put("courier_phone", courierPhone.trim())
            putOrNull("vehicle_type", vehicleType)
            putOrNull("lat", lat); putOrNull("lng", lng)
            // Millisecond timestamps are formatted by LdTimes.iso, and a null time is sent as an
            // explicit null.
            putOrNull("departure_at", departureMs?.let { LdTimes.iso(it) })
            putOrNull("arrival_at", arrivalMs?.let { LdTimes.iso(it) })
            putAck(termsAck)
        }

    // ---- Own price ----
    fun offer(courierName: String, courierPhone: String, vehicleType: String?,
              lat: Double?, lng: Double?, amount: Double,
              departureMs: Long, arrivalMs: Long, termsAck: LdTermsAck? = null): JSONObject =
        accept(courierName, courierPhone, vehicleType, lat, lng, departureMs, arrivalMs, termsAck)
            .put("amount", amount)

    // ---- Photo ----
    fun photo(courierPhone: String, kind: String, b64: String): JSONObject =
        JSONObject()
            .put("courier_phone", courierPhone.trim())
            .put("kind", kind.uppercase())
            .put("b64", b64)

    // ---- Pickup / deliver step ----
    fun step(courierPhone: String?, code: String?): JSONObject =
        JSONObject().apply {
            // Absent values are omitted rather than nulled here: a blank phone is dropped, while a
            // non-null code is sent as given, even if empty.
            courierPhone?.trim()?.ifBlank { null }?.let { put("courier_phone", it) }
            if (code != null) put("code", code)
        }

    // ---- Position ----
    fun position(courierPhone: String, lat: Double, lng: Double, note: String?): JSONObject =
        JSONObject().apply {
            put("courier_phone", courierPhone.trim())
            put("lat", lat)
            put("lng", lng)
            putOrNull("note", note?.trim()?.take(200)?.ifBlank { null })
        }

    // ---- Courier trip ----
    fun trip(courierPhone: String, courierName: String?, vehicleType: String?,
             fromWilaya: Int, toWilaya: Int, departureMs: Long, capacity: Int,
             note: String?): JSONObject =
        JSONObject().apply {
            put("courier_phone", courierPhone.trim())
            putOrNull("courier_name", courierName?.trim()?.take(120)?.ifBlank { null })
            putOrNull("vehicle_type", vehicleType)
            put("from_wilaya", fromWilaya)
            put("to_wilaya", toWilaya)
            put("departure_at", LdTimes.iso(departureMs))
            // Capacity is raised to at least 1, so 0 or -3 is sent as 1.
            put("capacity", capacity.coerceAtLeast(1))
            putOrNull("note", note?.trim()?.take(200)?.ifBlank { null })
        }

    // sender and courier identification payloads
    fun sender(senderPhone: String): JSONObject = JSONObject().put("sender_phone", senderPhone.trim())
    /**
     * Starts from the sender body, so the payload carries the trimmed sender_phone plus the price.
     */
    fun price(senderPhone: String, price: Double): JSONObject =
        sender(senderPhone).put("price", price)
    /**
     * The which value is uppercased, so "pickup" is sent as "PICKUP".
     */
    fun codes(senderPhone: String, which: String): JSONObject =
        sender(senderPhone).put("which", which.uppercase())
    fun courier(courierPhone: String): JSONObject = JSONObject().put("courier_phone", courierPhone.trim())
}
