// Stand-in for the app's server (the real one can't be had here): JDK HttpServer, in-memory state, the endpoints
// the app's API objects call (com.example.api, com.example.push, com.example.pairing) with the JSON shapes their
// parsers read. Run alone: main(port). The app reaches it through -Ddelivery.api=http://127.0.0.1:PORT (ApiHttp.host).
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.Executors
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.roundToLong
import kotlin.math.sin
import kotlin.math.sqrt

/** A refused call: HTTP [status] with `{"detail", "code"?, ...extra}`, the shape ServerRefusal and LdError read. */
internal class Refusal(val status: Int, val detail: String, val code: String? = null, val extra: Map<String, Any?> = emptyMap()) :
    Exception(detail)

/** A non-JSON answer (photos). */
internal class Bytes(val data: ByteArray, val type: String)

/** An answer with another status than 200. */
internal class Answer(val status: Int, val body: Any?)

internal class Req(
    val method: String,
    val path: String,
    val params: List<String>,
    val query: Map<String, String>,
    val body: Map<String, Any?>,
    val header: (String) -> String?,
) {
    fun id(n: Int = 0): Long = params[n].toLongOrNull() ?: throw Refusal(404, "Not Found")
    fun need(k: String): String = body.text(k) ?: query[k]?.takeIf { it.isNotBlank() } ?: throw Refusal(422, "Champ manquant : $k")
}

internal fun refuse(status: Int, detail: String, code: String? = null): Nothing = throw Refusal(status, detail, code)

/** Phone numbers meet on their national form (as the app's PairingPhone.norm): digits, +213/00213 → 0. */
internal fun norm(p: String?): String {
    val d = p.orEmpty().filter { it in '0'..'9' }
    return when {
        d.startsWith("00213") && d.length >= 14 -> "0" + d.substring(5)
        d.startsWith("213") && d.length == 12 -> "0" + d.substring(3)
        else -> d
    }
}

internal fun iso(ms: Long): String? = if (ms <= 0) null else Instant.ofEpochMilli(ms).truncatedTo(ChronoUnit.SECONDS).toString()

internal fun parseIso(s: String?): Long? {
    val t = s?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return runCatching { OffsetDateTime.parse(t).toInstant().toEpochMilli() }.getOrNull()
        ?: runCatching { Instant.parse(t).toEpochMilli() }.getOrNull()
        ?: runCatching { LocalDateTime.parse(t.replace(' ', 'T')).toInstant(ZoneOffset.UTC).toEpochMilli() }.getOrNull()
}

/** Great-circle km. */
internal fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1); val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2) * sin(dLat / 2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2) * sin(dLng / 2)
    return 6371.0 * 2 * atan2(sqrt(a), sqrt(1 - a))
}

internal fun round1(x: Double) = Math.round(x * 10) / 10.0

/** An account (courier or sender), reviewed by the admin. */
internal class Account(val id: Long, val phone: String, var role: String, val createdAt: Long) {
    var fullName = ""
    var vehicleType = ""
    var idNumber: String? = null
    var dateOfBirth: String? = null
    var idPhoto: String? = null
    var status = "PENDING_REVIEW"
    var backgroundChecked = false
    var typePrefs: String? = null
    var credit = 0.0
    var welcomed = false
    var referrerId: Long? = null
    var invited = 0
    val withdrawals = ArrayList<Long>()
    var blockedUntil = 0L
    val referralCode get() = "R${1000 + id}"
}

/** One delivery: a city job, a long-distance booking ([ld]) or the courier leg of a food order ([foodOrderId]). */
internal class Delivery(val id: Long, val createdAt: Long) {
    var senderName = ""
    var senderPhone: String? = null
    var recipientName = ""
    var recipientPhone = ""
    var pickupAddress = ""
    var dropoffAddress = ""
    var parcelType = "ENVELOPE"
    var price = 0.0
    var referencePrice = 0.0
    var pickupLat: Double? = null
    var pickupLng: Double? = null
    var dropoffLat: Double? = null
    var dropoffLng: Double? = null
    var status = "PENDING"
    var pricingMode = "FIXED"
    var courierPhone: String? = null
    var courierName: String? = null
    var courierVehicle: String? = null
    var courierLat: Double? = null
    var courierLng: Double? = null
    var assignedAt = 0L
    var pickedUpAt = 0L
    var deliveredAt = 0L
    var courierRating: Int? = null
    var senderRating: Int? = null
    var codAmount: Double? = null
    var fragile = false
    var mealKind: String? = null
    var returningAt = 0L
    var returnReason: String? = null
    var returnPaid: Boolean? = null
    var ld: Ld? = null
    var foodOrderId: Long? = null
    var trackToken: String? = null
    val live get() = status == "ASSIGNED" || status == "IN_TRANSIT"
}

internal class Offer(val id: Long, val deliveryId: Long, val courierPhone: String, val courierName: String, val amount: Double, val at: Long, val ttlS: Int) {
    var status = "PENDING"
    var departureAt = 0L
    var arrivalAt = 0L
    var tripId: Long? = null
}

internal class Message(val id: Long, val deliveryId: Long, val role: String, val text: String, val at: Long)

internal class Device(val id: String, val secret: String, val phone: String, val label: String) {
    var confirmed = false
    var revoked = false
}

internal class Pairing(val id: String, val phone: String, val role: String, val nonce: String, val label: String, val at: Long) {
    var state = "PROVEN"
    var deviceId: String? = null
    var checkCode = ""
    /** The code a WhatsApp message from the phone proves the new device with. */
    var waCode = ""
    var caseId: Int? = null
    var oldDeviceId: String? = null
    var refusedBy: String? = null
    var replaces = false
}

internal class PairCase(val id: Int, val pairingId: String, val ref: Int, val oldDeviceId: String) {
    var answer: String? = null
}

class StubServer(
    adminPassword: String? = null,
    /** The courier's commission, in % of the job price. */
    internal val commissionPct: Double = System.getProperty("stub.commission.pct")?.toDoubleOrNull() ?: 10.0,
    /** A food order moves on by itself (NEW → ACCEPTED → READY) after this many seconds per step; 0: only [advanceFoodOrder]. */
    internal val foodStepSeconds: Long = System.getProperty("stub.food.step.s")?.toLongOrNull() ?: 30L,
) {
    /** The admin desk's password: the argument, else -Dstub.admin.password, else $STUB_ADMIN_PASSWORD, else a random one. */
    val adminPassword: String = adminPassword ?: System.getProperty("stub.admin.password")
        ?: System.getenv("STUB_ADMIN_PASSWORD") ?: UUID.randomUUID().toString().substring(0, 12)

    /** The clock every rule reads (offer expiry, food steps, totals); a test may move it on. */
    @Volatile
    var clock: () -> Long = System::currentTimeMillis
    internal fun now() = clock()

    private var http: HttpServer? = null
    private var executor: java.util.concurrent.ExecutorService? = null
    val baseUrl: String get() = "http://127.0.0.1:" + (http ?: error("not started")).address.port

    internal val lock = Any()
    internal val rnd = SecureRandom()
    private var seq = 0L
    internal fun nextId(): Long = ++seq + 1000
    internal val accounts = LinkedHashMap<Long, Account>()
    internal val deliveries = LinkedHashMap<Long, Delivery>()
    internal val offers = LinkedHashMap<Long, Offer>()
    internal val messages = ArrayList<Message>()
    internal val push = HashMap<String, Map<String, Any?>>()
    private val adminTokens = HashSet<String>()
    internal val devices = HashMap<String, Device>()
    internal val pairings = HashMap<String, Pairing>()
    internal val cases = HashMap<Int, PairCase>()
    internal val trips = LinkedHashMap<Long, Trip>()
    internal val foodOrders = LinkedHashMap<Long, FoodOrder>()
    internal val generatedPassword = adminPassword == null && System.getProperty("stub.admin.password") == null &&
        System.getenv("STUB_ADMIN_PASSWORD") == null

    /** The published tariffs; GET /api/tariffs serves them, POST /api/admin/tariffs merges into them. */
    internal val tariffs = linkedMapOf<String, Any?>(
        "base_price" to 150.0, "price_per_km" to 50.0, "included_km" to 0.0, "mult_under_1kg" to 1.0, "mult_1_5kg" to 1.2,
        "mult_5_10kg" to 1.5, "mult_over_10kg" to 2.0, "area_radius_km" to 15.0, "mult_vehicle_car" to 1.0,
        "mult_vehicle_van" to 1.5, "mult_vehicle_pickup" to 2.0, "mult_person_scooter" to 0.8, "pricing_mode" to "FIXED",
        "offer_min_pct" to 80, "offer_max_pct" to 200, "offer_steps" to listOf(50, 100, 200), "offer_ttl_s" to 60,
        "offer_raise_after_min" to 10, "offers_for_meals" to false, "cancel_free_min" to 5, "cancel_late_fee" to 100,
        "welcome_credit_courier" to 500, "referral_credit" to 200, "terms_version" to 1, "cancel_limit" to 3,
        "cancel_period_days" to 7, "block_hours" to 24, "city_max_km" to null, "long_distance_enabled" to true,
    )
    internal fun tariff(k: String): Double = tariffs.num(k) ?: 0.0

    private class Route(val method: String, val regex: Regex, val handler: (Req) -> Any?)
    private val routes = ArrayList<Route>()

    internal fun on(method: String, pattern: String, handler: (Req) -> Any?) {
        routes += Route(method, Regex("^" + pattern.replace(Regex("\\{[^/]+}"), "([^/]+)") + "$"), handler)
    }

    init {
        accountRoutes()
        deliveryRoutes()
        pairingRoutes()
        longDistanceRoutes()
        foodRoutes()
    }

    fun start(port: Int = 0): StubServer {
        // Small answers otherwise wait on Nagle + delayed ACK (~40 ms a call); read once, before the first server.
        if (System.getProperty("sun.net.httpserver.nodelay") == null) System.setProperty("sun.net.httpserver.nodelay", "true")
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { ex -> handle(ex) }
        val pool = Executors.newFixedThreadPool(4) { r -> Thread(r, "stub-server").apply { isDaemon = true } }
        s.executor = pool
        s.start()
        http = s
        executor = pool
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
        executor?.shutdownNow()
        executor = null
    }

    private fun handle(ex: HttpExchange) {
        var status = 200
        var bytes: ByteArray
        var type = "application/json; charset=utf-8"
        try {
            val path = ex.requestURI.rawPath
            val raw = ex.requestBody.readBytes()
            val body: Map<String, Any?> = if (raw.isEmpty() || String(raw).isBlank()) emptyMap() else {
                @Suppress("UNCHECKED_CAST")
                runCatching { Json.parse(String(raw, Charsets.UTF_8)) }.getOrNull() as? Map<String, Any?>
                    ?: refuse(422, "Corps JSON illisible")
            }
            val matching = routes.filter { it.regex.matches(path) }
            val route = matching.firstOrNull { it.method == ex.requestMethod }
                ?: if (matching.isEmpty()) refuse(404, "Not Found") else refuse(405, "Method Not Allowed")
            val params = route.regex.find(path)!!.groupValues.drop(1).map { URLDecoder.decode(it, Charsets.UTF_8) }
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                val k = it.substringBefore('='); val v = it.substringAfter('=', "")
                URLDecoder.decode(k, Charsets.UTF_8) to URLDecoder.decode(v, Charsets.UTF_8)
            }
            val req = Req(ex.requestMethod, path, params, query, body) { ex.requestHeaders.getFirst(it) }
            val result = synchronized(lock) {
                tickFood()
                checkDevice(req)
                route.handler(req)
            }
            when (result) {
                is Bytes -> { bytes = result.data; type = result.type }
                is Answer -> { status = result.status; bytes = Json.write(result.body).toByteArray() }
                else -> bytes = Json.write(result ?: emptyMap<String, Any?>()).toByteArray()
            }
        } catch (r: Refusal) {
            status = r.status
            val m = linkedMapOf<String, Any?>("detail" to r.detail)
            r.code?.let { m["code"] = it }
            m.putAll(r.extra)
            bytes = Json.write(m).toByteArray()
        } catch (e: Exception) {
            status = 500
            bytes = Json.write(mapOf("detail" to "Erreur interne : $e")).toByteArray()
        }
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.use { it.write(bytes) } else ex.close()
    }

    // ── device binding (the 401/403 answers PairingManager's observer reads) ──────────────────────────────

    private fun deviceOf(header: String?): Device? {
        val h = header ?: return null
        val d = devices[h.substringBefore(':')] ?: return null
        return d.takeIf { it.secret == h.substringAfter(':', "") }
    }

    internal fun activeDevice(phone: String): Device? = devices.values.firstOrNull { it.phone == phone && it.confirmed && !it.revoked }

    /** Once a phone is paired, its app calls need that device's header; another phone's header gets 403. */
    private fun checkDevice(r: Req) {
        if (!r.path.startsWith("/api/") || r.path.startsWith("/api/admin") || r.path.startsWith("/api/pairing/")) return
        val phones = listOf("phone", "sender_phone", "courier_phone", "customer_phone")
            .mapNotNull { r.body.text(it) ?: r.query[it] }.map(::norm).filter { it.isNotEmpty() }.toSet()
        val header = r.header(HEADER)
        if (header != null) {
            val d = deviceOf(header) ?: throw Refusal(401, "Appareil non jumelé", "APPAREIL_NON_JUMELE", mapOf("reason" to "INVALIDE"))
            if (d.revoked) throw Refusal(401, "Appareil retiré", "APPAREIL_NON_JUMELE", mapOf("reason" to "REVOQUE"))
            if (!d.confirmed) throw Refusal(401, "Appareil non jumelé", "APPAREIL_NON_JUMELE", mapOf("reason" to "NON_JUMELE"))
            if (phones.any { it != d.phone }) throw Refusal(403, "Appareil jumelé à un autre numéro", "APPAREIL_AUTRE_NUMERO")
        } else if (phones.any { activeDevice(it) != null }) {
            throw Refusal(401, "Appareil non jumelé", "APPAREIL_NON_JUMELE", mapOf("reason" to "ABSENT"))
        }
    }

    // ── accounts, admin, tariffs, referral, push ─────────────────────────────────────────────────────────

    internal fun account(phone: String?): Account? = norm(phone).takeIf { it.isNotEmpty() }?.let { p -> accounts.values.firstOrNull { it.phone == p } }

    private fun admin(r: Req) {
        val t = r.header("Authorization")?.removePrefix("Bearer ")?.trim()
        if (t == null || t !in adminTokens) refuse(401, "Not authenticated")
    }

    private fun accountRoutes() {
        on("POST", "/api/couriers/register") { r ->
            val phone = norm(r.need("phone"))
            if (phone.length < 9) refuse(422, "Numéro invalide")
            val role = r.body.text("role") ?: "COURIER"
            val a = account(phone)
            if (a != null && a.role != role) {
                if (a.role == "SENDER") refuse(409, "Ce numéro est inscrit comme expéditeur", "ROLE_EXPEDITEUR")
                refuse(403, "Un compte livreur ne peut pas s'inscrire comme expéditeur", "ROLE_LIVREUR")
            }
            val acc = a ?: Account(nextId(), phone, role, now()).also { accounts[it.id] = it }
            acc.fullName = r.body.text("full_name") ?: acc.fullName
            acc.vehicleType = r.body.text("vehicle_type") ?: acc.vehicleType
            acc.idNumber = r.body.text("id_number") ?: acc.idNumber
            acc.dateOfBirth = r.body.text("date_of_birth") ?: acc.dateOfBirth
            acc.idPhoto = r.body.text("id_photo_base64") ?: acc.idPhoto
            Answer(if (a == null) 201 else 200, mapOf("id" to acc.id, "status" to acc.status))
        }
        on("GET", "/api/couriers/status") { r ->
            val a = account(r.need("phone")) ?: return@on mapOf("status" to "NOT_FOUND")
            val lateUntil = a.createdAt + 7 * 86_400_000L
            // Commissions on delivered jobs are owed; the account's credit (welcome, referrals) pays them first.
            val owed = deliveries.values.filter { it.courierPhone == a.phone && it.status == "DELIVERED" }.sumOf { commissionOf(it) }
            mapOf(
                "status" to a.status, "verified" to (a.status == "APPROVED"), "sender_badge" to senderBadge(a),
                "balance_due" to maxOf(0.0, owed - a.credit),
                "strikes" to if (a.role == "COURIER") strikes(a) else null,
                "offers_late_referral" to (a.role == "COURIER" && a.referrerId == null && now() < lateUntil),
                "referral_late_until" to iso(lateUntil), "credit" to maxOf(0.0, a.credit - owed), "referral_code" to a.referralCode,
                "invited" to a.invited, "type_prefs" to a.typePrefs, "push_paused" to (a.blockedUntil > now()),
            )
        }
        on("POST", "/api/couriers/type-prefs") { r ->
            val a = account(r.need("phone")) ?: refuse(404, "Aucun compte inscrit pour ce numéro")
            a.typePrefs = r.body.text("type_prefs")
            mapOf("type_prefs" to a.typePrefs)
        }
        on("POST", "/api/couriers/referral") { r ->
            val a = account(r.need("courier_phone")) ?: refuse(404, "Aucun compte inscrit pour ce numéro")
            val ref = r.need("referrer")
            val by = account(ref)?.takeIf { norm(ref).length >= 9 }
                ?: accounts.values.firstOrNull { it.referralCode.equals(ref.trim(), ignoreCase = true) }
                ?: refuse(422, "Parrain introuvable")
            if (by.id == a.id) refuse(422, "Vous ne pouvez pas être votre propre parrain")
            if (a.referrerId != null) refuse(409, "Un parrain est déjà enregistré")
            if (now() > a.createdAt + 7 * 86_400_000L) refuse(409, "Le délai pour nommer un parrain est dépassé")
            a.referrerId = by.id
            by.invited++
            val credited = by.status == "APPROVED"
            if (credited) by.credit += tariff("referral_credit")
            mapOf("referrer_name" to by.fullName, "credited" to credited, "message" to "Parrainage enregistré")
        }
        on("POST", "/api/push/register") { r ->
            val phone = norm(r.need("phone"))
            push[phone] = r.body
            mapOf("ok" to true)
        }
        on("GET", "/api/tariffs") { tariffs }
        on("POST", "/api/admin/tariffs") { r ->
            admin(r)
            for ((k, v) in r.body) if (k in tariffs || v != null) tariffs[k] = v
            tariffs
        }
        on("POST", "/api/admin/login") { r ->
            if (r.body.text("password") != adminPassword) refuse(401, "Mot de passe incorrect")
            val t = UUID.randomUUID().toString()
            adminTokens += t
            mapOf("access_token" to t, "token_type" to "bearer")
        }
        on("GET", "/api/admin/couriers") { r ->
            admin(r)
            accounts.values.sortedByDescending { it.id }.map {
                mapOf("id" to it.id, "full_name" to it.fullName, "phone" to it.phone, "vehicle_type" to it.vehicleType,
                    "status" to it.status, "background_checked" to it.backgroundChecked, "role" to it.role,
                    "id_number" to it.idNumber, "date_of_birth" to it.dateOfBirth, "created_at" to iso(it.createdAt))
            }
        }
        on("POST", "/api/admin/couriers/{id}/{action}") { r ->
            admin(r)
            val a = accounts[r.id()] ?: refuse(404, "Compte introuvable")
            when (r.params[1].lowercase()) {
                "approve" -> {
                    a.status = "APPROVED"
                    if (a.role == "COURIER" && !a.welcomed) { a.welcomed = true; a.credit += tariff("welcome_credit_courier") }
                }
                "reject" -> a.status = "REJECTED"
                "background-check" -> a.backgroundChecked = true
                else -> refuse(400, "Action inconnue : ${r.params[1]}")
            }
            mapOf("id" to a.id, "status" to a.status, "background_checked" to a.backgroundChecked)
        }
    }

    private fun senderBadge(a: Account): String? {
        val done = deliveries.values.count { norm(it.senderPhone) == a.phone && it.status == "DELIVERED" }
        return if (a.role == "SENDER" && a.status == "APPROVED" && done >= 10) "TRUSTED" else null
    }

    /** Jobs given back count as strikes: [cancel_limit] within [cancel_period_days] blocks for [block_hours]. */
    private fun strikes(a: Account): Map<String, Any?> {
        val period = tariff("cancel_period_days").toLong() * 86_400_000L
        return mapOf(
            "count" to a.withdrawals.count { it > now() - period }, "limit" to tariff("cancel_limit").toInt(),
            "period_days" to tariff("cancel_period_days").toInt(), "block_hours" to tariff("block_hours").toInt(),
            "blocked_until" to if (a.blockedUntil > now()) iso(a.blockedUntil) else null,
        )
    }

    // ── deliveries, offers, chat, history ────────────────────────────────────────────────────────────────

    internal fun delivery(r: Req): Delivery = deliveries[r.id()] ?: refuse(404, "Delivery not found")

    internal fun commissionOf(d: Delivery): Double = Math.round(d.price * commissionPct / 100.0).toDouble()

    internal fun commissionKeys(d: Delivery, m: MutableMap<String, Any?>) {
        val c = commissionOf(d)
        val pct = if (commissionPct == Math.rint(commissionPct)) commissionPct.toLong().toString() else commissionPct.toString()
        m["courier_commission"] = c
        m["courier_commission_label"] = "Commission $pct %"
        m["courier_net"] = d.price - c
        m["commission_final"] = d.status == "DELIVERED"
        m["price"] = d.price
    }

    /** DeliveryExtras keys, only those with a value (a present null would blank the app's own). */
    private fun extrasKeys(d: Delivery, m: MutableMap<String, Any?>, viewer: String?) {
        if (d.fragile || d.parcelType == "FRAGILE") m["fragile"] = true
        iso(d.returningAt)?.let { m["returning_at"] = it }
        d.returnPaid?.let { m["return_paid"] = it }
        d.returnReason?.let { m["return_reason"] = it }
        d.mealKind?.let { m["meal_kind"] = it }
        d.courierPhone?.let { m["courier_phone"] = it }
        d.courierVehicle?.let { m["courier_vehicle"] = it }
        if (viewer != null && viewer == d.courierPhone) d.senderPhone?.let { m["sender_phone"] = it }
    }

    private fun rating(values: List<Int?>): Double? = values.filterNotNull().takeIf { it.isNotEmpty() }?.average()?.let(::round1)

    internal fun courierRating(phone: String?) = rating(deliveries.values.filter { phone != null && it.courierPhone == phone }.map { it.courierRating })

    /** The job shape of parseNetworkJob; the recipient and the sender's phone only for the courier it is assigned to. */
    internal fun jobJson(d: Delivery, viewer: String?): MutableMap<String, Any?> {
        val mine = viewer != null && viewer == d.courierPhone
        val m = linkedMapOf<String, Any?>(
            "id" to d.id, "sender_name" to d.senderName,
            "recipient_name" to if (mine) d.recipientName else null, "recipient_phone" to if (mine) d.recipientPhone else null,
            "pickup_address" to d.pickupAddress, "dropoff_address" to d.dropoffAddress, "parcel_type" to d.parcelType,
            "sender_rating" to rating(deliveries.values.filter { it.senderPhone != null && norm(it.senderPhone) == norm(d.senderPhone) }.map { it.senderRating }),
            "sender_badge" to account(d.senderPhone)?.let(::senderBadge), "created_at" to iso(d.createdAt),
            "pickup_lat" to d.pickupLat, "pickup_lng" to d.pickupLng, "dropoff_lat" to d.dropoffLat, "dropoff_lng" to d.dropoffLng,
            "cod_amount" to d.codAmount, "reference" to d.foodOrderId?.let { "FOOD-$it" }, "pricing_mode" to d.pricingMode,
            "offer_max" to offerBounds(d).second, "offer_steps" to offerSteps(d), "status" to d.status,
            "long_distance" to d.ld?.let { ldJson(d) },
        )
        commissionKeys(d, m)
        extrasKeys(d, m, viewer)
        if (viewer != null) {
            offers.values.lastOrNull { it.deliveryId == d.id && it.courierPhone == viewer }?.let { m["my_offer"] = offerJson(expire(it)) }
        }
        return m
    }

    internal fun offerBounds(d: Delivery): Pair<Double, Double> {
        d.ld?.let { return it.minPrice to it.maxPrice }
        val base = if (d.referencePrice > 0) d.referencePrice else d.price
        return base * tariff("offer_min_pct") / 100.0 to base * tariff("offer_max_pct") / 100.0
    }

    @Suppress("UNCHECKED_CAST")
    private fun offerSteps(d: Delivery): List<Any?> = if (d.ld != null) ldRules.list("offer_steps") ?: emptyList()
    else tariffs.list("offer_steps") ?: emptyList()

    internal fun expire(o: Offer): Offer {
        if (o.status == "PENDING" && now() >= o.at + o.ttlS * 1000L) o.status = "EXPIRED"
        return o
    }

    internal fun offerJson(o: Offer): MutableMap<String, Any?> {
        val d = deliveries.getValue(o.deliveryId)
        val m = linkedMapOf<String, Any?>(
            "id" to o.id, "amount" to o.amount, "status" to o.status,
            "expires_in_s" to maxOf(0L, (o.at + o.ttlS * 1000L - now()) / 1000L),
        )
        val c = Math.round(o.amount * commissionPct / 100.0).toDouble()
        m["courier_commission"] = c; m["courier_net"] = o.amount - c; m["commission_final"] = false; m["price"] = o.amount
        if (d.ld != null) { m["departure_at"] = iso(o.departureAt); m["arrival_at"] = iso(o.arrivalAt) }
        return m
    }

    private fun statusJson(d: Delivery, viewer: String? = null): Map<String, Any?> {
        val minutes = if (d.deliveredAt > 0 && d.pickedUpAt > 0) (d.deliveredAt - d.pickedUpAt) / 60_000L else null
        val expected = if (d.pickupLat != null && d.pickupLng != null && d.dropoffLat != null && d.dropoffLng != null)
            km(d.pickupLat!!, d.pickupLng!!, d.dropoffLat!!, d.dropoffLng!!) * 1.3 / 25.0 * 60 + 10 else null
        val m = linkedMapOf<String, Any?>(
            "id" to d.id, "status" to d.status, "assigned_courier" to d.courierName, "courier_lat" to d.courierLat,
            "courier_lng" to d.courierLng, "courier_rating" to courierRating(d.courierPhone), "eta_minutes" to expected?.let { ceil(it).toLong() },
            "picked_up_at" to iso(d.pickedUpAt), "delivery_minutes" to minutes,
            "timing" to if (minutes != null && expected != null) (if (minutes <= expected) "on_time" else "late") else null,
            "recipient_name" to d.recipientName, "recipient_phone" to d.recipientPhone, "deleted" to false, "track_url" to d.trackToken?.let { "$baseUrl/t/$it" },
        )
        commissionKeys(d, m)
        extrasKeys(d, m, viewer)
        return m
    }

    private val vehicleCap = mapOf("SCOOTER" to 1, "MOTO" to 1, "CAR" to 2, "VAN" to 3, "PICKUP" to 4)
    private val parcelCap = mapOf(
        "ENVELOPE" to 1..4, "PIZZA" to 1..2, "BIG_PIZZA" to 1..2, "FOOD_BOX" to 1..2, "SMALL_PARCEL" to 1..4, "FRAGILE" to 1..4,
        "BIG" to 2..4, "HEAVY" to 3..4, "APPLIANCE" to 3..4, "BULK" to 4..4, "PERSON_SCOOTER" to 1..1, "PERSON_CAR" to 2..2,
    )
    private val parcelKind = mapOf(
        "PIZZA" to "food", "BIG_PIZZA" to "food", "FOOD_BOX" to "food", "FRAGILE" to "food", "PERSON_SCOOTER" to "person",
        "PERSON_CAR" to "person", "ENVELOPE" to "document", "BIG" to "big", "APPLIANCE" to "big", "HEAVY" to "heavy", "BULK" to "heavy",
    )

    internal fun fits(d: Delivery, vehicle: String?): Boolean {
        val cap = vehicleCap[vehicle?.uppercase()] ?: return true
        return cap in (parcelCap[d.parcelType] ?: 1..4)
    }

    private fun assign(d: Delivery, a: Account, name: String?) {
        d.status = "ASSIGNED"
        d.courierPhone = a.phone
        d.courierName = name?.takeIf { it.isNotBlank() } ?: a.fullName
        d.courierVehicle = a.vehicleType.takeIf { it.isNotBlank() }
        d.assignedAt = now()
        offers.values.filter { it.deliveryId == d.id && it.status == "PENDING" }.forEach { it.status = "EXPIRED" }
        d.ld?.let { ldAssigned(d) }
    }

    /** The courier account behind a step; refusals as the app classifies them. */
    internal fun courier(phone: String?): Account {
        val a = account(phone) ?: refuse(403, "Aucun compte inscrit pour ce numéro")
        if (a.role == "SENDER") refuse(409, "Ce numéro est inscrit comme expéditeur", "ROLE_EXPEDITEUR")
        if (a.status != "APPROVED") refuse(403, "Réservé aux livreurs validés")
        if (a.blockedUntil > now()) refuse(403, "Compte en pause jusqu'au ${iso(a.blockedUntil)}", "COURIER_PAUSED")
        return a
    }

    private fun deliveryRoutes() {
        on("POST", "/api/deliveries") { r ->
            if (account(r.body.text("sender_phone"))?.role == "COURIER") refuse(403, "Un compte livreur ne peut pas envoyer de colis", "ROLE_LIVREUR")
            val d = Delivery(nextId(), now())
            d.senderName = r.body.text("sender_name") ?: ""
            d.senderPhone = r.body.text("sender_phone")?.let(::norm)
            d.recipientName = r.body.text("recipient_name") ?: ""
            d.recipientPhone = r.body.text("recipient_phone") ?: ""
            d.pickupAddress = r.body.text("pickup_address") ?: ""
            d.dropoffAddress = r.body.text("dropoff_address") ?: ""
            d.parcelType = r.body.text("parcel_type")?.uppercase()?.takeIf { it in parcelCap } ?: "ENVELOPE"
            d.price = r.body.num("price")?.takeIf { it >= 0 } ?: refuse(422, "Prix invalide")
            d.referencePrice = d.price
            d.pickupLat = r.body.num("pickup_lat"); d.pickupLng = r.body.num("pickup_lng")
            d.dropoffLat = r.body.num("dropoff_lat"); d.dropoffLng = r.body.num("dropoff_lng")
            d.codAmount = r.body.num("cod_amount")?.takeIf { it > 0 }
            d.pricingMode = if (tariffs["pricing_mode"] == "OFFERS" &&
                (tariffs["offers_for_meals"] == true || parcelKind[d.parcelType] != "food")) "OFFERS" else "FIXED"
            d.mealKind = when (d.parcelType) { "PIZZA" -> "PIZZA"; "BIG_PIZZA" -> "BIG_PIZZA"; "FOOD_BOX" -> "BOX"; else -> null }
            deliveries[d.id] = d
            Answer(201, statusJson(d))
        }
        on("GET", "/api/deliveries") { r ->
            val p = norm(r.need("sender_phone"))
            deliveries.values.filter { norm(it.senderPhone) == p }.sortedByDescending { it.id }.map { d ->
                mapOf("id" to d.id, "sender_name" to d.senderName, "recipient_name" to d.recipientName,
                    "recipient_phone" to d.recipientPhone, "pickup_address" to d.pickupAddress, "dropoff_address" to d.dropoffAddress,
                    "parcel_type" to d.parcelType, "price" to d.price, "status" to d.status, "assigned_courier" to d.courierName,
                    "pickup_lat" to d.pickupLat, "pickup_lng" to d.pickupLng, "dropoff_lat" to d.dropoffLat, "dropoff_lng" to d.dropoffLng,
                    "courier_lat" to d.courierLat, "courier_lng" to d.courierLng, "created_at" to iso(d.createdAt),
                    "long_distance" to d.ld?.let { ldJson(d) })
            }
        }
        on("GET", "/api/deliveries/pending") { r ->
            val me = r.query["courier_phone"]?.let(::account)
            val viewer = me?.phone ?: r.query["courier_phone"]?.let(::norm)
            val withLd = r.query["long_distance"] == "true"
            val vehicle = r.query["vehicle"] ?: me?.vehicleType
            val prefs = me?.typePrefs?.split(',')?.map { it.trim() }?.toSet()
            val lat = r.query["lat"]?.toDoubleOrNull(); val lng = r.query["lng"]?.toDoubleOrNull()
            deliveries.values.filter { it.status == "PENDING" && (it.ld == null || withLd) && fits(it, vehicle) }
                .filter { d -> prefs == null || parcelKind[d.parcelType]?.let { it in prefs } ?: true }
                .mapNotNull { d ->
                    val dist = if (lat != null && lng != null && d.pickupLat != null && d.pickupLng != null)
                        km(lat, lng, d.pickupLat!!, d.pickupLng!!) else null
                    val radius = if (d.ld != null) ldRules.num("radius_km") else tariffs.num("area_radius_km")
                    if (dist != null && radius != null && dist > radius) null else d to dist
                }
                .sortedWith(compareBy<Pair<Delivery, Double?>> { it.second ?: Double.MAX_VALUE }.thenByDescending { it.first.id })
                .map { (d, dist) ->
                    jobJson(d, viewer).apply {
                        put("km_to_pickup", dist?.let(::round1))
                        if (d.ld != null && viewer != null) put("trip_id", tripFor(viewer, d)?.id)
                    }
                }
        }
        on("POST", "/api/deliveries/{id}/accept") { r ->
            val d = delivery(r)
            val a = courier(r.need("courier_phone"))
            if (d.status != "PENDING") {
                if (d.courierPhone == a.phone && d.live) return@on jobJson(d, a.phone)
                refuse(409, if (d.status == "CANCELLED") "Course annulée par l'expéditeur" else "Course déjà prise par un autre livreur")
            }
            if (!fits(d, a.vehicleType)) refuse(422, "Votre véhicule ne convient pas à ce colis")
            if (d.ld != null) ldTermsAcked(r.body)
            assign(d, a, r.body.text("courier_name"))
            d.ld?.let { ldAcceptTimes(it, r.body) }
            jobJson(d, a.phone)
        }
        on("POST", "/api/deliveries/{id}/transit") { r ->
            val d = delivery(r)
            when (d.status) {
                "IN_TRANSIT" -> {}
                "ASSIGNED" -> {
                    d.ld?.let { ldCode(d, it, r.body.text("code"), pickup = true) }
                    d.status = "IN_TRANSIT"; d.pickedUpAt = now()
                    foodLegMoved(d)
                }
                else -> refuse(409, "Course pas en cours (${d.status})")
            }
            jobJson(d, d.courierPhone)
        }
        on("POST", "/api/deliveries/{id}/complete") { r ->
            val d = delivery(r)
            when (d.status) {
                "DELIVERED" -> {}
                "ASSIGNED", "IN_TRANSIT" -> {
                    d.ld?.let { ldCode(d, it, r.body.text("code"), pickup = false) }
                    if (d.pickedUpAt == 0L) d.pickedUpAt = now()
                    d.status = "DELIVERED"; d.deliveredAt = now()
                    d.ld?.returnOf?.let { deliveries[it] }?.let { it.status = "RETURNED"; it.deliveredAt = now() }
                    foodLegMoved(d)
                }
                else -> refuse(409, "Course pas en cours (${d.status})")
            }
            jobJson(d, d.courierPhone)
        }
        on("POST", "/api/deliveries/{id}/withdraw") { r ->
            val d = delivery(r)
            if (d.status != "ASSIGNED") refuse(409, "Colis déjà récupéré : terminez d'abord la course")
            account(d.courierPhone)?.let { a ->
                a.withdrawals += now()
                val s = strikes(a)
                if ((s["count"] as Int) >= (s["limit"] as Int) && (s["limit"] as Int) > 0) a.blockedUntil = now() + tariff("block_hours").toLong() * 3_600_000L
            }
            d.status = "PENDING"; d.courierPhone = null; d.courierName = null; d.courierVehicle = null
            d.courierLat = null; d.courierLng = null; d.assignedAt = 0L
            d.ld?.let { it.tripId = null; it.departureAt = 0L; it.arrivalAt = 0L }
            jobJson(d, null)
        }
        on("POST", "/api/deliveries/{id}/cancel") { r ->
            val d = delivery(r)
            if (d.status == "DELIVERED" || d.status == "RETURNED") refuse(409, "Course déjà livrée")
            if (d.status != "CANCELLED") {
                d.status = "CANCELLED"
                offers.values.filter { it.deliveryId == d.id && it.status == "PENDING" }.forEach { it.status = "EXPIRED" }
                foodLegMoved(d)
            }
            statusJson(d)
        }
        on("POST", "/api/deliveries/{id}/location") { r ->
            val d = delivery(r)
            if (!d.live) refuse(409, "Course pas en cours (${d.status})")
            d.courierLat = r.body.num("lat") ?: refuse(422, "Champ manquant : lat")
            d.courierLng = r.body.num("lng") ?: refuse(422, "Champ manquant : lng")
            mapOf("ok" to true)
        }
        on("POST", "/api/deliveries/{id}/rate-courier") { r ->
            val d = delivery(r)
            val n = r.body.int("rating")?.takeIf { it in 1..5 } ?: refuse(422, "Note entre 1 et 5")
            if (d.courierPhone == null) refuse(409, "Aucun livreur à noter")
            d.courierRating = n
            mapOf("courier_rating" to courierRating(d.courierPhone))
        }
        on("POST", "/api/deliveries/{id}/rate-sender") { r ->
            val d = delivery(r)
            d.senderRating = r.body.int("rating")?.takeIf { it in 1..5 } ?: refuse(422, "Note entre 1 et 5")
            mapOf("ok" to true)
        }
        // A paired phone is known by its device header: the job's courier gets the sender's phone.
        on("GET", "/api/delivery/{id}/status") { r -> statusJson(delivery(r), deviceOf(r.header(HEADER))?.takeIf { it.confirmed && !it.revoked }?.phone) }
        // The public tracking link (the page behind it answers the delivery's status).
        on("POST", "/api/delivery/{id}/track-link") { r ->
            val d = delivery(r)
            if (d.trackToken == null) d.trackToken = token(8)
            mapOf("track_url" to "$baseUrl/t/${d.trackToken}")
        }
        on("GET", "/t/{token}") { r -> statusJson(deliveries.values.firstOrNull { it.trackToken == r.params[0] } ?: refuse(404, "Not Found")) }
        // The sender's cancellation terms: free until cancel_free_min after a courier accepts, then cancel_late_fee.
        on("GET", "/api/deliveries/{id}/cancel-quote") { r ->
            val d = delivery(r)
            // Whole seconds, as free_until says it: the fee is due from the time the app is told.
            val freeUntil = if (d.status == "ASSIGNED") (d.assignedAt + tariff("cancel_free_min").toLong() * 60_000L) / 1000 * 1000 else 0L
            mapOf("allowed" to (d.status == "PENDING" || d.status == "ASSIGNED"),
                "fee" to if (freeUntil in 1 until now()) tariff("cancel_late_fee") else 0.0,
                "free_until" to iso(freeUntil), "counts" to false)
        }

        // offers
        on("POST", "/api/deliveries/{id}/offers") { r ->
            val d = delivery(r)
            val a = courier(r.need("courier_phone"))
            if (d.status != "PENDING") refuse(409, "Course déjà prise par un autre livreur")
            if (!fits(d, a.vehicleType)) refuse(422, "Votre véhicule ne convient pas à ce colis")
            if (d.ld != null) ldTermsAcked(r.body)
            val amount = r.body.num("amount") ?: refuse(422, "Champ manquant : amount")
            val (lo, hi) = offerBounds(d)
            if (amount < lo) refuse(422, "L'offre doit dépasser ${lo.roundToLong()} DA")
            if (amount > hi) refuse(422, "Offre trop haute (max ${hi.roundToLong()} DA)")
            val mineOnJob = offers.values.filter { it.deliveryId == d.id && it.courierPhone == a.phone }
            if (d.ld != null && mineOnJob.size >= (ldRules.int("offer_max_per_courier") ?: 3)) refuse(429, "Trop d'offres sur ce colis")
            mineOnJob.filter { it.status == "PENDING" }.forEach { it.status = "EXPIRED" }
            val ttl = if (d.ld != null) (ldRules.int("offer_ttl_min") ?: 120) * 60 else tariff("offer_ttl_s").toInt()
            val o = Offer(nextId(), d.id, a.phone, r.body.text("courier_name") ?: a.fullName, amount, now(), ttl)
            d.ld?.let { ldOfferTimes(d, o, r.body) }
            offers[o.id] = o
            Answer(201, offerJson(o))
        }
        on("GET", "/api/offers/mine") { r ->
            val p = norm(r.need("courier_phone"))
            val withLd = r.query["long_distance"] == "true"
            offers.values.filter { it.courierPhone == p }.map { it.deliveryId }.distinct()
                .mapNotNull { deliveries[it] }.filter { it.ld == null || withLd }
                .sortedByDescending { it.id }.map { jobJson(it, p) }
        }
        on("GET", "/api/deliveries/{id}/offers") { r ->
            val d = delivery(r)
            senderOnly(d, r.need("sender_phone"))
            offersSnapshot(d)
        }
        on("POST", "/api/deliveries/{id}/offers/{offerId}/choose") { r ->
            val d = delivery(r)
            senderOnly(d, r.need("sender_phone"))
            choose(d, r.id(1))
            statusJson(d)
        }
        on("POST", "/api/deliveries/{id}/price") { r ->
            val d = delivery(r)
            senderOnly(d, r.need("sender_phone"))
            raise(d, r.body.num("price") ?: refuse(422, "Champ manquant : price"))
            statusJson(d)
        }

        // chat
        on("POST", "/api/deliveries/{id}/messages") { r ->
            val d = delivery(r)
            val role = r.need("role").uppercase()
            if (role != "SENDER" && role != "COURIER") refuse(422, "Rôle inconnu : $role")
            val text = r.need("text")
            val m = Message(nextId(), d.id, role, text, now())
            messages += m
            Answer(201, msgJson(m))
        }
        on("GET", "/api/deliveries/{id}/messages") { r ->
            val d = delivery(r)
            val since = r.query["since_id"]?.toLongOrNull() ?: 0L
            messages.filter { it.deliveryId == d.id && it.id > since }.map(::msgJson)
        }

        // history
        on("GET", "/api/couriers/history") { r ->
            val p = norm(r.need("phone"))
            val mine = deliveries.values.filter { it.courierPhone == p && it.status in setOf("DELIVERED", "RETURNED", "CANCELLED") }
                .sortedByDescending { maxOf(it.deliveredAt, it.assignedAt) }
            val jobs = mine.map { d ->
                linkedMapOf<String, Any?>(
                    "id" to d.id, "status" to d.status, "created_at" to iso(d.createdAt), "assigned_at" to iso(d.assignedAt),
                    "delivered_at" to iso(d.deliveredAt), "parcel_type" to d.parcelType, "pickup_address" to d.pickupAddress,
                    "dropoff_address" to d.dropoffAddress, "cod_amount" to d.codAmount,
                ).also { m ->
                    commissionKeys(d, m)
                    d.ld?.let { l ->
                        m["long_distance"] = ldJson(d); m["without_code"] = l.withoutCode
                        m["return_of"] = l.returnOf; m["return_id"] = l.returnId
                        m["returned"] = d.status == "RETURNED"; m["is_return"] = l.returnOf != null
                    }
                }
            }
            val day = 86_400_000L
            fun totals(span: Long): Map<String, Any?> {
                val done = mine.filter { it.status == "DELIVERED" && it.deliveredAt > now() - span }
                val price = done.sumOf { it.price }; val com = done.sumOf { commissionOf(it) }
                return mapOf("count" to done.size, "price" to price, "commission" to com, "net" to price - com)
            }
            mapOf("jobs" to jobs, "totals" to mapOf("today" to totals(day), "week" to totals(7 * day), "month" to totals(30 * day)))
        }
    }

    private fun msgJson(m: Message) = mapOf("id" to m.id, "sender_role" to m.role, "text" to m.text, "created_at" to iso(m.at))

    internal fun senderOnly(d: Delivery, phone: String) {
        if (d.senderPhone == null || norm(d.senderPhone) != norm(phone)) refuse(403, "Ce colis n'est pas le vôtre")
    }

    internal fun offersSnapshot(d: Delivery): MutableMap<String, Any?> {
        val (_, hi) = offerBounds(d)
        val list = offers.values.filter { it.deliveryId == d.id }.map(::expire).filter { it.status == "PENDING" }.map { o ->
            val a = account(o.courierPhone)
            linkedMapOf<String, Any?>(
                "id" to o.id, "courier_name" to o.courierName, "vehicle_type" to a?.vehicleType?.takeIf { it.isNotBlank() },
                "amount" to o.amount, "expires_in_s" to maxOf(0L, (o.at + o.ttlS * 1000L - now()) / 1000L),
                "rating" to courierRating(o.courierPhone), "certified" to (a?.backgroundChecked == true),
                "deliveries_done" to deliveries.values.count { it.courierPhone == o.courierPhone && it.status == "DELIVERED" },
                "km_to_pickup" to null,
            ).also { m -> d.ld?.let { ldOfferKeys(d, o, m) } }
        }
        @Suppress("UNCHECKED_CAST")
        val step = ((if (d.ld != null) null else tariffs.list("offer_steps")?.firstOrNull()) as? Number)?.toDouble()
        return linkedMapOf("price" to d.price, "reference_price" to d.referencePrice, "max_price" to hi,
            "price_step" to (step ?: if (d.ld != null) 200.0 else 50.0), "raise_after_min" to tariff("offer_raise_after_min").toInt(),
            "offers" to list)
    }

    internal fun choose(d: Delivery, offerId: Long) {
        val o = offers[offerId]?.takeIf { it.deliveryId == d.id } ?: refuse(404, "Offre introuvable")
        if (d.status != "PENDING") refuse(409, "Ce colis a déjà un livreur")
        if (expire(o).status != "PENDING") refuse(409, "Offre expirée")
        val a = account(o.courierPhone) ?: refuse(409, "Offre expirée")
        d.price = o.amount
        val times = o.departureAt to o.arrivalAt
        assign(d, a, o.courierName)
        o.status = "CHOSEN"
        d.ld?.let { if (times.first > 0) { it.departureAt = times.first; it.arrivalAt = times.second }; it.tripId = o.tripId ?: it.tripId }
    }

    internal fun raise(d: Delivery, price: Double) {
        if (d.status != "PENDING") refuse(409, "Ce colis a déjà un livreur")
        if (price <= d.price) refuse(422, "Le nouveau prix doit dépasser ${d.price.roundToLong()} DA")
        val (_, hi) = offerBounds(d)
        if (price > hi) refuse(422, "Offre trop haute (max ${hi.roundToLong()} DA)")
        d.price = price
    }

    // ── pairing ──────────────────────────────────────────────────────────────────────────────────────────

    private fun token(n: Int): String = ByteArray(n).also(rnd::nextBytes).joinToString("") { "%02x".format(it) }

    private fun pairingJson(p: Pairing): Map<String, Any?> {
        val old = p.oldDeviceId?.let { devices[it] }
        return linkedMapOf(
            "pairing_id" to p.id, "state" to p.state, "reason" to if (p.oldDeviceId != null) "NOUVEL_APPAREIL" else "DEFAULT",
            "check_code" to p.checkCode, "vias" to if (p.oldDeviceId != null) listOf("OLD_DEVICE", "WHATSAPP") else emptyList<String>(),
            "whatsapp" to p.waCode.takeIf { it.isNotEmpty() }?.let {
                mapOf("number" to "213500000000", "display" to "0500 00 00 00", "code" to it, "code_expires_in_s" to 600,
                    "text" to "Code $it", "url" to "https://wa.me/213500000000?text=Code%20$it")
            },
            "replaces" to p.replaces, "expires_in_s" to maxOf(0L, (p.at + 600_000L - now()) / 1000L),
            "old_device" to old?.let { mapOf("notified" to true, "label" to it.label) }, "by" to p.refusedBy,
        )
    }

    private fun pairing(r: Req): Pairing {
        val p = pairings[r.params[0]] ?: throw Refusal(404, "Jumelage inconnu", "JUMELAGE_INCONNU")
        if (p.state == "VERIFICATION" && now() > p.at + 600_000L) p.state = "EXPIRED"
        return p
    }

    private fun meDevice(r: Req): Device {
        val h = r.header(HEADER) ?: throw Refusal(401, "Appareil non jumelé", "APPAREIL_NON_JUMELE", mapOf("reason" to "ABSENT"))
        val d = deviceOf(h) ?: throw Refusal(401, "Appareil non jumelé", "APPAREIL_NON_JUMELE", mapOf("reason" to "INVALIDE"))
        if (d.revoked) throw Refusal(401, "Appareil retiré", "APPAREIL_NON_JUMELE", mapOf("reason" to "REVOQUE"))
        if (!d.confirmed) throw Refusal(401, "Appareil non jumelé", "APPAREIL_NON_JUMELE", mapOf("reason" to "NON_JUMELE"))
        return d
    }

    private fun pairingRoutes() {
        on("POST", "/api/pairing/start") { r ->
            val phone = norm(r.need("phone"))
            if (phone.length !in 9..10) throw Refusal(422, "Numéro invalide", "NUMERO_INVALIDE")
            deviceOf(r.header(HEADER))?.takeIf { it.phone == phone && it.confirmed && !it.revoked }
                ?.let { return@on mapOf("already_paired" to true, "device_id" to it.id) }
            val nonce = r.need("nonce")
            r.body.text("pairing_id")?.let { pairings[it] }?.takeIf { it.phone == phone && it.nonce == nonce && it.state in setOf("PROVEN", "VERIFICATION", "ISSUED") }
                ?.let { return@on pairingJson(it) }
            val p = Pairing(UUID.randomUUID().toString(), phone, r.body.text("role") ?: "SENDER", nonce,
                r.body.text("device_label")?.take(80) ?: "?", now())
            val old = activeDevice(phone)
            if (old != null) {
                p.state = "VERIFICATION"; p.oldDeviceId = old.id; p.replaces = true
                p.checkCode = "%02d".format(rnd.nextInt(100))
                p.waCode = "%06d".format(rnd.nextInt(1_000_000))
                val c = PairCase(cases.size + 1, p.id, 1, old.id)
                cases[c.id] = c; p.caseId = c.id
            }
            pairings[p.id] = p
            pairingJson(p)
        }
        on("GET", "/api/pairing/{id}/status") { r -> pairingJson(pairing(r)) }
        on("POST", "/api/pairing/{id}/complete") { r ->
            val p = pairing(r)
            if (r.body.text("nonce") != p.nonce) throw Refusal(403, "Jumelage d'un autre appareil", "NONCE_INVALIDE")
            when (p.state) {
                "VERIFICATION" -> throw Refusal(409, "Vérification en cours", "VERIFICATION_EN_COURS")
                "REFUSED" -> throw Refusal(403, "Jumelage refusé", "VERIFICATION_REFUSEE")
                "EXPIRED", "CANCELLED", "DONE" -> throw Refusal(404, "Jumelage inconnu", "JUMELAGE_INCONNU")
            }
            val d = p.deviceId?.let { devices[it] } ?: Device("dev-" + token(6), token(24), p.phone, p.label).also {
                devices[it.id] = it; p.deviceId = it.id; p.state = "ISSUED"
            }
            mapOf("device_id" to d.id, "secret" to d.secret)
        }
        on("POST", "/api/pairing/confirm") { r ->
            val d = deviceOf(r.header(HEADER)) ?: throw Refusal(401, "Appareil non jumelé", "APPAREIL_NON_JUMELE", mapOf("reason" to "INVALIDE"))
            if (d.revoked) throw Refusal(401, "Appareil retiré", "APPAREIL_NON_JUMELE", mapOf("reason" to "REVOQUE"))
            var replaced = false
            if (!d.confirmed) {
                devices.values.filter { it.phone == d.phone && it.id != d.id && it.confirmed && !it.revoked }.forEach { it.revoked = true; replaced = true }
                d.confirmed = true
                pairings.values.filter { it.deviceId == d.id }.forEach { it.state = "DONE" }
            }
            mapOf("device_id" to d.id, "replaced" to replaced)
        }
        on("GET", "/api/pairing/me") { r ->
            val d = meDevice(r)
            val c = cases.values.firstOrNull { it.oldDeviceId == d.id && it.answer == null }
                ?.takeIf { pairings[it.pairingId]?.state == "VERIFICATION" && now() <= pairings[it.pairingId]!!.at + 600_000L }
            val p = c?.let { pairings[it.pairingId] }
            mapOf("device_id" to d.id, "required" to true, "whatsapp" to false,
                "verification" to p?.let { mapOf("case_id" to c.id, "candidates" to listOf(mapOf("ref" to c.ref, "label" to it.label, "check_code" to it.checkCode))) })
        }
        on("POST", "/api/pairing/me/answer") { r ->
            val d = meDevice(r)
            val c = cases[r.body.int("case_id") ?: -1]?.takeIf { it.oldDeviceId == d.id } ?: throw Refusal(404, "Demande inconnue", "CAS_INCONNU")
            val p = pairings.getValue(c.pairingId)
            if (c.answer != null || p.state != "VERIFICATION") throw Refusal(409, "Demande déjà traitée", "CAS_TRAITE")
            val yes = r.need("answer").uppercase() == "YES" && (r.body.int("ref") ?: c.ref) == c.ref
            c.answer = if (yes) "YES" else "NO"
            if (yes) p.state = "PROVEN" else { p.state = "REFUSED"; p.refusedBy = "OLD_DEVICE" }
            mapOf("case_id" to c.id, "answer" to c.answer)
        }
        on("DELETE", "/api/pairing/me") { r ->
            meDevice(r).revoked = true
            mapOf("ok" to true)
        }
    }

    // ── accessors for tests that drive the other side without an endpoint of the app ─────────────────────

    /** The account's status as the admin desk sees it, or null. */
    fun accountStatus(phone: String): String? = synchronized(lock) { account(phone)?.status }

    /** The last push registration of a phone (phone, role, token, online, busy, lang), or null. */
    fun pushRegistration(phone: String): Map<String, Any?>? = synchronized(lock) { push[norm(phone)] }

    /** A WhatsApp message from [from] reached the server's number: its code proves that phone's pending new device. */
    fun whatsAppMessage(from: String, text: String): Boolean = synchronized(lock) {
        pairings.values.firstOrNull { it.state == "VERIFICATION" && it.phone == norm(from) && it.waCode.isNotEmpty() && it.waCode in text }
            ?.also { it.state = "PROVEN" } != null
    }

    /** A delivery's status, or null. */
    fun deliveryStatus(id: Long): String? = synchronized(lock) { deliveries[id]?.status }

    companion object {
        const val HEADER = "X-Delivro-Device"
    }
}

/** Runs the stand-in alone: `main(port)` (default 8080), blocks until killed. */
fun main(args: Array<String>) {
    val s = StubServer().start(args.firstOrNull()?.toIntOrNull() ?: 8080)
    println("Stand-in server on ${s.baseUrl}" + if (s.generatedPassword) " (admin password: ${s.adminPassword})" else "")
    Thread.currentThread().join()
}
