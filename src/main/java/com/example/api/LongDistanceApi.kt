/*
 * Runs the long-distance HTTP calls on a client of its own. Requests are built by get and post;
 * call moves the work to the IO dispatcher, textFetch executes it and reads the body as text, and
 * the caller's parse lambda turns that text into a result. A non-2xx answer becomes an LdException
 * classified from its code and body, an exception while sending or reading becomes NETWORK, and a
 * parse failure gets its own error. Photos take a separate path, photo then photoFetch, which
 * keeps the raw bytes.
 */
package com.example.api

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Long-distance (inter-wilaya) HTTP client: sender quote/booking/offers/codes, courier trips and
 * attempts. Every failure is a [LdException] carrying the classified [LdError].
 */
object LongDistanceApi {
    /**
     * Built once, when the object is first used, from the same ApiHttp.builder settings as
     * ApiCalls.client but as a separate instance.
     */
    internal val client: OkHttpClient = ApiHttp.builder().build()

    /**
     * A getter, so ApiHttp.host is asked again for every request built.
     */
    private val base: String get() = ApiHttp.host("https://www.courier.example")

    private val JSON = "application/json; charset=utf-8".toMediaType()

    /**
     * Form-style encoding: "+213 55" becomes "%2B213+55", so phones and roles are safe inside a
     * query string.
     */
    internal fun enc(s: String): String = URLEncoder.encode(s, "UTF-8")

    /**
     * Internal rather than private, and returns a finished Request, so photoFetch can pass it
     * straight to the client.
     */
    internal fun get(path: String): Request = Request.Builder().url(base + path).get().build()

    /**
     * The body is the JSON object's text, sent with the UTF-8 JSON media type.
     */
    private fun post(path: String, body: JSONObject): Request =
        Request.Builder().url(base + path).post(body.toString().toRequestBody(JSON)).build()

    // Télécharge une photo en octets bruts.
    private suspend fun photoFetch(id: Long, kind: String, phone: String): Result<ByteArray> = try {
        // The kind is upper-cased before it goes into the path, so "front" and "FRONT" ask for the
        // same photo; the call blocks, which is why photo wraps it in the IO dispatcher.
        LongDistanceApi.client.newCall(
            LongDistanceApi.get("/api/long-distance/bookings/$id/photo/${kind.uppercase()}?phone=${LongDistanceApi.enc(phone)}"),
        ).execute().use { resp ->
            if (resp.isSuccessful) Result.success(resp.body?.bytes() ?: ByteArray(0))
            else Result.failure(LdException(LdError.from(resp.code, LdError.detailOf(resp.body?.string()))))
        }
    } catch (e: Exception) {
        // Any exception thrown while sending, reading or classifying ends up here and is reported
        // as NETWORK, whatever its cause.
        Result.failure(LdException(LdError.NETWORK))
    }

    // Télécharge un texte en String — pas de désérialisation JSON.
    private suspend fun textFetch(request: Request): Result<String> = try {
        // use closes the response on every path, including the failure branch.
        LongDistanceApi.client.newCall(request).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            // The body is read before the status check so that a refusal can be classified from
            // its text; isSuccessful means a code from 200 to 299.
            if (resp.isSuccessful) Result.success(body)
            else Result.failure(LdException(LdError.fromResponse(resp.code, body)))
        }
    } catch (e: Exception) {
        // No answer at all, not an HTTP error: classified as NETWORK.
        Result.failure(LdException(LdError.NETWORK))
    }

    /** Sends [request] off the main thread and parses the answer with [parse]; a bad body counts as OTHER. */
    private suspend fun <T> call(request: Request, parse: (String) -> T): Result<T> = withContext(Dispatchers.IO) {
        // A failure from textFetch passes through untouched; only a successful body reaches parse.
        textFetch(request).mapCatching { body ->
            try {
                // Whatever parse throws, including the IllegalStateException used by locate,
                // rappel and offer, is caught here.
                parse(body)
            } catch (e: Exception) {
                // The original exception is dropped; the error is classified as for a successful
                // status with no detail text.
                throw LdException(LdError.from(200, null))
            }
        }
    }

    // ---- Shared ----
    suspend fun rules(): Result<LdRules> = call(get("/api/long-distance/rules")) { LdParse.rules(JSONObject(it)) }

    /** The wilaya list as received (checked to parse), so it can be cached as is. */
    suspend fun wilayasJson(): Result<String> = call(get("/api/long-distance/wilayas")) { LdParse.wilayas(JSONObject(it)); it }

    suspend fun locate(lat: Double, lng: Double): Result<LdLocated> =
        call(get("/api/long-distance/locate?lat=$lat&lng=$lng")) {
            // A body without a wilaya is a parse failure, not an empty success.
            LdParse.located(JSONObject(it)) ?: throw IllegalStateException("no wilaya")
        }

    suspend fun communes(wilaya: Int): Result<List<Commune>> =
        call(get("/api/long-distance/wilayas/$wilaya/communes")) { LdParse.communes(JSONObject(it)) }

    /**
     * role is always sent, price and lang only when non-null: role "SENDER" with price 1500.0
     * gives "?role=SENDER&price=1500.0".
     */
    suspend fun rappel(role: String, price: Double?, lang: String?): Result<LdRappel> =
        call(get("/api/long-distance/rappel?role=${enc(role)}" + (price?.let { "&price=$it" } ?: "") +
            (lang?.let { "&lang=${enc(it)}" } ?: ""))) {
            LdParse.rappel(JSONObject(it)) ?: throw IllegalStateException("empty rappel")
        }

    // ---- Sender ----
    suspend fun quote(route: LdRoute, parcel: LdParcel): Result<LdQuote> =
        call(post("/api/long-distance/quote", LdPayloads.quote(route, parcel))) { LdParse.quote(JSONObject(it)) }

    suspend fun book(input: LdBookingInput): Result<LdBooked> =
        call(post("/api/long-distance/bookings", LdPayloads.booking(input))) { LdParse.booked(JSONObject(it)) }

    suspend fun booking(id: Long, senderPhone: String): Result<LdBookingStatus> =
        call(get("/api/long-distance/bookings/$id?phone=${enc(senderPhone)}")) { LdParse.bookingStatus(JSONObject(it)) }

    suspend fun offers(id: Long, senderPhone: String): Result<LdOffersSnapshot> =
        call(get("/api/long-distance/bookings/$id/offers?phone=${enc(senderPhone)}")) { LdParse.offers(JSONObject(it)) }

    /**
     * The answer is read as the booking's new status, so the caller gets the state after the
     * choice.
     */
    suspend fun choose(id: Long, offerId: Long, senderPhone: String): Result<LdBookingStatus> =
        call(post("/api/long-distance/bookings/$id/offers/$offerId/choose", LdPayloads.sender(senderPhone))) {
            LdParse.bookingStatus(JSONObject(it))
        }

    suspend fun raisePrice(id: Long, senderPhone: String, price: Double): Result<LdBookingStatus> =
        call(post("/api/long-distance/bookings/$id/price", LdPayloads.price(senderPhone, price))) {
            LdParse.bookingStatus(JSONObject(it))
        }

    suspend fun newCodes(id: Long, senderPhone: String, which: String): Result<LdCodes> =
        call(post("/api/long-distance/bookings/$id/codes", LdPayloads.codes(senderPhone, which))) { LdParse.codes(JSONObject(it)) }

    /**
     * Success holds an empty array when the answer has no body.
     */
    suspend fun photo(id: Long, kind: String, phone: String): Result<ByteArray> =
        withContext(Dispatchers.IO) { photoFetch(id, kind, phone) }

    // ---- Courier ----
    /** Takes a long-distance job at its price, with the courier's times ([LdPayloads.accept]). */
    suspend fun accept(id: Long, body: JSONObject): Result<Unit> =
        call(post("/api/deliveries/$id/accept", body)) { StepCommissions.record(id, it) }

    /** The courier's own price on a long-distance job, with its times ([LdPayloads.offer]). */
    suspend fun offer(id: Long, body: JSONObject): Result<MyOffer> =
        call(post("/api/deliveries/$id/offers", body)) { parseMyOffer(JSONObject(it)) ?: throw IllegalStateException("no offer") }

    /** The parcel photo ([LdPayloads.photo]); the answer body is not read. */
    suspend fun sendPhoto(id: Long, body: JSONObject): Result<Unit> =
        call(post("/api/long-distance/jobs/$id/photo", body)) { }

    /**
     * note may be null; LdPayloads.position builds the body with it.
     */
    suspend fun failedAttempt(id: Long, courierPhone: String, lat: Double, lng: Double, note: String?): Result<LdAttemptResult> =
        call(post("/api/long-distance/jobs/$id/attempt", LdPayloads.position(courierPhone, lat, lng, note))) {
            LdParse.attempt(JSONObject(it))
        }

    suspend fun createTrip(body: JSONObject): Result<LdTrip> =
        call(post("/api/long-distance/trips", body)) { LdParse.trip(JSONObject(it)) }

    /**
     * This answer is a JSON array, not an object.
     */
    suspend fun myTrips(phone: String): Result<List<LdTrip>> =
        call(get("/api/long-distance/trips?phone=${enc(phone)}")) { LdParse.trips(JSONArray(it)) }

    /**
     * The empty lambda means success only tells that the server answered 2xx.
     */
    suspend fun cancelTrip(id: Long, phone: String): Result<Unit> =
        call(post("/api/long-distance/trips/$id/cancel", LdPayloads.courier(phone))) { }

    /**
     * Courier step on a delivery (`transit` and `complete` with the code of [LdPayloads.step],
     * `refus-paiement`, `retour-rendu`); the answer body is not read.
     */
    suspend fun deliveryStep(id: Long, step: String, body: JSONObject): Result<Unit> =
        call(post("/api/deliveries/$id/$step", body)) { }
}

/** Erreur portée par une [LdException], sinon NETWORK. */
val Throwable.ldError: LdError get() = (this as? LdException)?.error ?: LdError.NETWORK
