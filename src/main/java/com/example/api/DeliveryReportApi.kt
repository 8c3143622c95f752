package com.example.api

import com.example.data.model.DeliveryRequest
import com.example.data.model.ParcelType
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * The sender's side of a city delivery: book it (`POST /api/deliveries`),
 * list the sender's deliveries, and poll one delivery's status.
 */
object DeliveryReportApi {

    /** The parcel type id as the server knows it; unknown ids become the default type. */
    fun wireParcelType(id: String): String = ParcelType.fromId(id).id

    /** Books a delivery on the server; its server id, or null when it could not be booked. */
    suspend fun report(
        senderName: String,
        recipientName: String,
        recipientPhone: String,
        pickupAddress: String,
        dropoffAddress: String,
        parcelTypeId: String,
        priceTnd: Double,
        status: String = "PENDING",
        pickupLat: Double? = null,
        pickupLng: Double? = null,
        dropoffLat: Double? = null,
        dropoffLng: Double? = null,
        senderPhoneNumber: String? = null,
    ): Long? = runCatching {
        val body = JSONObject()
            .put("sender_name", senderName)
            .put("recipient_name", recipientName)
            .put("recipient_phone", recipientPhone)
            .put("pickup_address", pickupAddress)
            .put("dropoff_address", dropoffAddress)
            .put("parcel_type", wireParcelType(parcelTypeId))
            .put("price", priceTnd)
            .put("status", status)
            .put("pickup_lat", pickupLat ?: JSONObject.NULL)
            .put("pickup_lng", pickupLng ?: JSONObject.NULL)
            .put("dropoff_lat", dropoffLat ?: JSONObject.NULL)
            .put("dropoff_lng", dropoffLng ?: JSONObject.NULL)
            .put("sender_phone", senderPhoneNumber ?: JSONObject.NULL)
        val a = ApiCalls.post("/api/deliveries", body)
        if (a.ok) JSONObject(a.body).getLong("id") else null
    }.getOrNull()

    /** The deliveries booked from [phone]; empty when the server can't be read. */
    suspend fun myDeliveries(phone: String): List<SenderDelivery> = runCatching {
        val a = ApiCalls.get("/api/deliveries?sender_phone=" + ApiCalls.enc(phone))
        if (!a.ok) return@runCatching emptyList()
        val arr = JSONArray(a.body)
        (0 until arr.length()).mapNotNull { i -> arr.optJSONObject(i)?.let { runCatching { SenderDelivery.parse(it) }.getOrNull() } }
    }.getOrDefault(emptyList())

    /** The delivery's current status (`deleted` once the server reports it gone), or null when the server gave no usable answer. */
    suspend fun status(id: Long): BackendDeliveryStatus? = runCatching {
        val a = ApiCalls.get("/api/delivery/$id/status")
        when (val lookup = classifyDeliveryResponse(a.code, a.body)) {
            is DeliveryLookup.Found -> lookup.status
            DeliveryLookup.Gone -> parseBackendStatus(JSONObject().put("deleted", true))
            DeliveryLookup.NoAnswer -> null
        }
    }.getOrNull()

    /** Asks the public tracking link of a delivery (`POST /api/delivery/{id}/track-link`); no answer when offline. */
    suspend fun trackLink(id: Long): TrackLinkAnswer = runCatching {
        val a = ApiCalls.post("/api/delivery/$id/track-link")
        classifyTrackLinkResponse(a.code, a.body)
    }.getOrDefault(TrackLinkAnswer.NoAnswer)

    /** One delivery of the sender's list. */
    data class SenderDelivery(
        val id: Long,
        val senderName: String,
        val recipientName: String,
        val recipientPhone: String,
        val pickupAddress: String,
        val dropoffAddress: String,
        val parcelType: String,
        val price: Double,
        val status: String,
        val assignedCourier: String?,
        val pickupLat: Double?,
        val pickupLng: Double?,
        val dropoffLat: Double?,
        val dropoffLng: Double?,
        val courierLat: Double?,
        val courierLng: Double?,
        val createdAtMillis: Long,
    ) {
        companion object {
            internal fun parse(o: JSONObject) = SenderDelivery(
                id = o.getLong("id"),
                senderName = o.textOrNull("sender_name").orEmpty(),
                recipientName = o.textOrNull("recipient_name").orEmpty(),
                recipientPhone = o.textOrNull("recipient_phone").orEmpty(),
                pickupAddress = o.textOrNull("pickup_address").orEmpty(),
                dropoffAddress = o.textOrNull("dropoff_address").orEmpty(),
                parcelType = o.textOrNull("parcel_type").orEmpty(),
                price = o.numOrNull("price") ?: 0.0,
                status = o.textOrNull("status") ?: "PENDING",
                assignedCourier = o.textOrNull("assigned_courier"),
                pickupLat = o.numOrNull("pickup_lat"),
                pickupLng = o.numOrNull("pickup_lng"),
                dropoffLat = o.numOrNull("dropoff_lat"),
                dropoffLng = o.numOrNull("dropoff_lng"),
                courierLat = o.numOrNull("courier_lat"),
                courierLng = o.numOrNull("courier_lng"),
                createdAtMillis = o.textOrNull("created_at")?.let(CourierJobsApi::parseIsoMillis) ?: 0L,
            )
        }
    }
}

/**
 * Classify one `GET /api/delivery/{sid}/status` response. A 2xx whose body
 * parses as a status is [DeliveryLookup.Found], or [DeliveryLookup.Gone] when
 * it carries `deleted: true`; a 2xx with an unparseable body is
 * [DeliveryLookup.NoAnswer]. Outside 2xx, only [isDeliveryGone] answers mean
 * gone; everything else is [DeliveryLookup.NoAnswer].
 */
fun classifyDeliveryResponse(code: Int, body: String?): DeliveryLookup {
    // A null or empty body makes the JSONObject constructor throw, so a 2xx without a readable
    // status falls through to NoAnswer rather than Found.
    if (code in 200..299) {
        val status = runCatching { parseBackendStatus(JSONObject(body ?: "")) }.getOrNull()
            ?: return DeliveryLookup.NoAnswer
        return if (status.deleted) DeliveryLookup.Gone else DeliveryLookup.Found(status)
    }
    return if (isDeliveryGone(code, body)) DeliveryLookup.Gone else DeliveryLookup.NoAnswer
}

/**
 * Classify one `POST /api/delivery/{sid}/track-link` response (pure, mirrors
 * [classifyDeliveryResponse]).
 *  - any 2xx => the exposed `track_url` checked by [cleanTrackUrl] =>
 *    [TrackLinkAnswer.Link]; a missing or rejected URL on a 2xx =>
 *    [TrackLinkAnswer.NoAnswer] (never a phantom link).
 *  - 404 "Not Found" / 405 => an older backend => [TrackLinkAnswer.Unsupported].
 *  - 429 rate-limit => [TrackLinkAnswer.NoAnswer] (the endpoint exists, the
 *    call is merely throttled).
 *  - any other 4xx carrying a non-blank `detail` string =>
 *    [TrackLinkAnswer.Refused]; no `detail` => [TrackLinkAnswer.NoAnswer].
 *  - 5xx / anything else => [TrackLinkAnswer.NoAnswer].
 */
fun classifyTrackLinkResponse(code: Int, body: String?): TrackLinkAnswer {
    // The detail is read once for all non-2xx branches. A non-JSON body yields null, which never
    // counts as a refusal.
    val detail = runCatching { JSONObject(body ?: "").optString("detail") }
        .getOrNull()?.takeIf { it.isNotBlank() }
    if (code in 200..299) {
        val url = runCatching { parseTrackLink(JSONObject(body ?: ""))?.url }.getOrNull()
        return if (url != null) TrackLinkAnswer.Link(url) else TrackLinkAnswer.NoAnswer
    }
    return when {
        // Only the bare "Not Found" detail means the route is missing. A 404 with any other
        // detail, such as "Delivery not found", reaches the Refused branch below.
        code == 405 || (code == 404 && detail == "Not Found") -> TrackLinkAnswer.Unsupported
        // 429 = quota/rate-limit, not "endpoint missing".
        code == 429 -> TrackLinkAnswer.NoAnswer
        // A known refusal: other 4xx with a detail.
        code in 400..499 && detail != null -> TrackLinkAnswer.Refused(code, detail)
        else -> TrackLinkAnswer.NoAnswer
    }
}

/** A deleted backend delivery's plain "Delivery not found" answer. */
const val DELIVERY_NOT_FOUND = "Delivery not found"

/**
 * Whether a `GET /api/delivery/{sid}/status` answer positively reports removal:
 *  - 410 Gone.
 *  - 404 whose JSON `detail` is exactly "Delivery not found". A bare
 *    `{"detail":"Not Found"}` or any other 404 body does not qualify.
 *
 * Every other answer means not gone.
 */
fun isDeliveryGone(code: Int, body: String?): Boolean {
    if (code == 410) return true
    if (code != 404) return false
    // A non-JSON 404 body gives a null detail and so never counts as gone.
    val detail = runCatching { JSONObject(body ?: "") }.getOrNull()?.optString("detail")
    return detail == DELIVERY_NOT_FOUND
}

/** The `track_url` field, or null when [o] is null or lacks the key. */
fun parseTrackLink(o: JSONObject?): TrackLinkField? {
    if (o == null || !o.has("track_url")) return null
    // A present but JSON-null `track_url` gives a field holding a null URL, while an absent key
    // gives null. Callers can tell "cleared" from "not sent".
    return TrackLinkField(cleanTrackUrl(if (!o.isNull("track_url")) o.optString("track_url") else null))
}

/**
 * The trimmed URL if it is non-empty, at most 500 characters, free of
 * whitespace and starts with `http://` or `https://` (case-insensitive);
 * null otherwise.
 */
fun cleanTrackUrl(raw: String?): String? {
    val s = raw?.trim() ?: ""
    if (s.isEmpty() || s.length > 500) return null
    if (s.any { it.isWhitespace() }) return null
    // Only the prefix check ignores case. The URL is returned with its original casing.
    val lower = s.lowercase(Locale.ROOT)
    return if (lower.startsWith("https://") || lower.startsWith("http://")) s else null
}

fun parseBackendStatus(o: JSONObject): BackendDeliveryStatus {
    val status = o.optString("status", "PENDING")
    // optString can turn a JSON null into the text "null", so that text is treated as absent.
    val courier = o.optString("assigned_courier").takeIf { it.isNotBlank() && it != "null" }
    // isNull is also true for a missing key, so an absent coordinate stays null rather than
    // becoming NaN.
    val lat = if (o.isNull("courier_lat")) null else o.optDouble("courier_lat")
    val lng = if (o.isNull("courier_lng")) null else o.optDouble("courier_lng")
    val rating = if (o.isNull("courier_rating")) null else o.optDouble("courier_rating")
    val price = if (!o.isNull("price") && o.has("price")) o.optDouble("price") else null
    val eta = if (!o.isNull("eta_minutes") && o.has("eta_minutes")) o.optInt("eta_minutes") else null
    val pickedUpAt = o.optString("picked_up_at").takeIf { it.isNotBlank() && it != "null" }
    // 0L stands for "no pickup time" when the field is missing or blank.
    val pickedUpMs = if (pickedUpAt != null) CourierJobsApi.parseIsoMillis(pickedUpAt) else 0L
    val deliveryMinutes =
        if (!o.isNull("delivery_minutes") && o.has("delivery_minutes")) o.optInt("delivery_minutes") else null
    // Only the two known timing values are kept.
    val timing = o.optString("timing").takeIf { it == "on_time" || it == "late" }
    val courierIsYou =
        if (o.has("courier_is_you") && !o.isNull("courier_is_you")) o.optBoolean("courier_is_you") else null
    val recipientName = cleanRecipient(o.optString("recipient_name"))
    val recipientPhone = cleanRecipient(o.optString("recipient_phone"))
    val deleted = o.optBoolean("deleted", false)
    val commission = parseCourierCommission(o)
    val trackLink = parseTrackLink(o)
    val extras = DeliveryExtras.parse(o)
    return BackendDeliveryStatus(
        status,
        courier,
        lat,
        lng,
        rating,
        price,
        eta,
        pickedUpMs,
        deliveryMinutes,
        timing,
        courierIsYou,
        recipientName,
        recipientPhone,
        deleted,
        commission,
        trackLink,
        extras,
    )
}

/** The trimmed sender phone for a sender order, or null when not applicable or blank. */
fun senderLookupPhone(isSenderOrder: Boolean, senderPhone: String?): String? =
    senderPhone?.trim()?.takeIf { isSenderOrder && it.isNotBlank() }

/**
 * A copy with the recipient name/phone taken from [backend] where this
 * request has none; null when nothing would change.
 */
fun DeliveryRequest.recipientFilledFrom(backend: BackendDeliveryStatus): DeliveryRequest? {
    // The backend value fills a field only when the local one cleans to null. An existing local
    // value is never replaced.
    val name = backend.recipientName?.takeIf { cleanRecipient(recipientName) == null }
    val phone = backend.recipientPhone?.takeIf { cleanRecipient(recipientPhone) == null }
    // Returning null lets callers skip writing a copy that is identical to the original.
    if (name == null && phone == null) return null
    return copy(
        recipientName = name ?: recipientName,
        recipientPhone = phone ?: recipientPhone,
    )
}
