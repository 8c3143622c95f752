// Stand-in for the app's server (not the real one): the long-distance (inter-wilaya) endpoints that
// com.example.api.LongDistanceApi calls, with the shapes LdParse reads: rules, wilayas, quote, bookings, offers,
// codes, photos, failed attempts and returns, courier trips.
package stubserver

import java.security.MessageDigest
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Base64
import kotlin.math.roundToLong

/** The long-distance part of a delivery. */
internal class Ld(
    val from: Int, val to: Int, val fromCommune: String?, val toCommune: String?, val roadKm: Double, val sizeClass: String,
    val weightKg: Double?, val declaredValue: Double, val desiredDate: String?, val windowStart: Long, val windowEnd: Long,
    val minPrice: Double, val maxPrice: Double,
) {
    var pickupCode = ""
    var deliveryCode = ""
    var pickupTries = 0
    var deliveryTries = 0
    var departureAt = 0L
    var arrivalAt = 0L
    var tripId: Long? = null
    var failedAttempts = 0
    var withoutCode = false
    var returnOf: Long? = null
    var returnId: Long? = null
    var codAboveCap = false
    var clientRef: String? = null
    val photos = HashMap<String, ByteArray>()
}

internal class Trip(
    val id: Long, val courierPhone: String, val courierName: String?, val vehicle: String?, val from: Int, val to: Int,
    val departureAt: Long, val capacity: Int, val note: String?,
) {
    var status = "OPEN"
}

/** The 58 wilayas: code|fr|ar|lat|lng of the chief town. */
private val WILAYAS = """
1|Adrar|أدرار|27.87|-0.29
2|Chlef|الشلف|36.16|1.33
3|Laghouat|الأغواط|33.80|2.87
4|Oum El Bouaghi|أم البواقي|35.88|7.11
5|Batna|باتنة|35.56|6.17
6|Béjaïa|بجاية|36.75|5.08
7|Biskra|بسكرة|34.85|5.73
8|Béchar|بشار|31.62|-2.22
9|Blida|البليدة|36.47|2.83
10|Bouira|البويرة|36.37|3.90
11|Tamanrasset|تمنراست|22.79|5.52
12|Tébessa|تبسة|35.40|8.12
13|Tlemcen|تلمسان|34.88|-1.32
14|Tiaret|تيارت|35.37|1.32
15|Tizi Ouzou|تيزي وزو|36.71|4.05
16|Alger|الجزائر|36.75|3.06
17|Djelfa|الجلفة|34.67|3.25
18|Jijel|جيجل|36.82|5.77
19|Sétif|سطيف|36.19|5.41
20|Saïda|سعيدة|34.83|0.15
21|Skikda|سكيكدة|36.88|6.91
22|Sidi Bel Abbès|سيدي بلعباس|35.19|-0.63
23|Annaba|عنابة|36.90|7.77
24|Guelma|قالمة|36.46|7.43
25|Constantine|قسنطينة|36.37|6.61
26|Médéa|المدية|36.26|2.75
27|Mostaganem|مستغانم|35.93|0.09
28|M'Sila|المسيلة|35.71|4.54
29|Mascara|معسكر|35.40|0.14
30|Ouargla|ورقلة|31.95|5.33
31|Oran|وهران|35.70|-0.63
32|El Bayadh|البيض|33.68|1.02
33|Illizi|إليزي|26.48|8.47
34|Bordj Bou Arréridj|برج بوعريريج|36.07|4.76
35|Boumerdès|بومرداس|36.76|3.48
36|El Tarf|الطارف|36.77|8.31
37|Tindouf|تندوف|27.67|-8.15
38|Tissemsilt|تيسمسيلت|35.61|1.81
39|El Oued|الوادي|33.37|6.87
40|Khenchela|خنشلة|35.44|7.14
41|Souk Ahras|سوق أهراس|36.29|7.95
42|Tipaza|تيبازة|36.59|2.45
43|Mila|ميلة|36.45|6.26
44|Aïn Defla|عين الدفلى|36.26|1.97
45|Naâma|النعامة|33.27|-0.31
46|Aïn Témouchent|عين تموشنت|35.30|-1.14
47|Ghardaïa|غرداية|32.49|3.67
48|Relizane|غليزان|35.74|0.56
49|Timimoun|تيميمون|29.26|0.24
50|Bordj Badji Mokhtar|برج باجي مختار|21.33|0.95
51|Ouled Djellal|أولاد جلال|34.42|5.07
52|Béni Abbès|بني عباس|30.13|-2.17
53|In Salah|عين صالح|27.20|2.47
54|In Guezzam|عين قزام|19.57|5.77
55|Touggourt|تقرت|33.10|6.06
56|Djanet|جانت|24.55|9.48
57|El M'Ghair|المغير|33.95|5.92
58|El Meniaa|المنيعة|30.58|2.88
""".trim().lines().map { it.split('|') }.associate { f ->
    f[0].toInt() to linkedMapOf<String, Any?>("code" to f[0].toInt(), "fr" to f[1], "ar" to f[2], "lat" to f[3].toDouble(), "lng" to f[4].toDouble())
}

/** Communes beside each chief town: wilaya|fr|ar|daira|lat|lng. */
private val MORE_COMMUNES = """
16|Bab El Oued|باب الوادي|Bab El Oued|36.79|3.05
16|Hydra|حيدرة|Bir Mourad Raïs|36.74|3.04
16|El Harrach|الحراش|El Harrach|36.72|3.14
31|Bir El Djir|بئر الجير|Bir El Djir|35.72|-0.55
31|Es Senia|السانية|Es Senia|35.65|-0.62
25|El Khroub|الخروب|El Khroub|36.26|6.69
""".trim().lines().map { it.split('|') }

internal fun StubServer.wilaya(code: Int?): Map<String, Any?>? = code?.let { WILAYAS[it] }

private fun StubServer.nearestWilaya(lat: Double, lng: Double): Pair<Map<String, Any?>, Double> =
    WILAYAS.values.map { it to km(lat, lng, it.num("lat")!!, it.num("lng")!!) }.minByOrNull { it.second }!!

private fun communes(code: Int): List<Map<String, Any?>> {
    val w = WILAYAS[code] ?: return emptyList()
    return listOf(mapOf("fr" to w["fr"], "ar" to w["ar"], "daira" to w["fr"], "lat" to w["lat"], "lng" to w["lng"], "sure" to true)) +
        MORE_COMMUNES.filter { it[0].toInt() == code }.map {
            mapOf("fr" to it[1], "ar" to it[2], "daira" to it[3], "lat" to it[4].toDouble(), "lng" to it[5].toDouble(), "sure" to true)
        }
}

/** The long-distance rules (GET /api/long-distance/rules); `enabled` and `contract_required` follow the tariffs' long_distance_enabled and contract_required. */
internal val StubServer.ldRules: Map<String, Any?>
    get() = linkedMapOf(
        "enabled" to (tariffs["long_distance_enabled"] != false), "min_pct" to 60, "max_pct" to 150,
        "offer_steps" to listOf(200, 500, 800), "offer_ttl_min" to 120, "offer_max_per_courier" to 3, "radius_km" to 50,
        "asap_window_h" to 48, "cod_cap" to 30000, "max_attempts" to 2, "photo_max_bytes" to 1_000_000, "code_digits" to 4,
        "code_max_tries" to 5, "attempt_gap_min" to 60, "trip_max_capacity" to 20, "wilayas_version" to "58-1",
        "contract_required" to (tariffs["contract_required"] == true), "terms_version" to tariff("terms_version").toInt(),
    )

private fun round50(x: Double) = (Math.round(x / 50.0) * 50).toDouble()

private fun StubServer.code(): String = "%04d".format(rnd.nextInt(10_000))

private const val HOUR = 3_600_000L

/** Departure → arrival at 70 km/h on the road. */
private fun arrival(departure: Long, roadKm: Double) = if (departure <= 0) 0L else departure + (roadKm / 70.0 * HOUR).roundToLong()

internal fun StubServer.ldJson(d: Delivery): Map<String, Any?> {
    val l = d.ld!!
    return linkedMapOf(
        "from_wilaya" to wilaya(l.from), "to_wilaya" to wilaya(l.to), "from_commune" to l.fromCommune, "to_commune" to l.toCommune,
        "road_km" to l.roadKm, "size_class" to l.sizeClass, "weight_kg" to l.weightKg, "declared_value" to l.declaredValue,
        "desired_date" to l.desiredDate, "window_start" to iso(l.windowStart), "window_end" to iso(l.windowEnd),
        "departure_at" to iso(l.departureAt), "arrival_at" to iso(l.arrivalAt), "trip_id" to l.tripId,
        "pickup_photo" to ("PICKUP" in l.photos), "delivery_photo" to ("DELIVERY" in l.photos),
        "failed_attempts" to l.failedAttempts, "max_attempts" to (ldRules.int("max_attempts") ?: 2), "without_code" to l.withoutCode,
        "return_of" to l.returnOf, "return_id" to l.returnId, "cod_above_cap" to l.codAboveCap,
        "pickup_code_needed" to (l.returnOf == null), "delivery_code_set" to l.deliveryCode.isNotEmpty(),
        "pickup_code_tries_left" to l.pickupTries, "delivery_code_tries_left" to l.deliveryTries, "review_status" to null,
    )
}

/** The courier's open trip on this parcel's route, with room left. */
internal fun StubServer.tripFor(courierPhone: String, d: Delivery): Trip? {
    val l = d.ld ?: return null
    return trips.values.firstOrNull { t ->
        t.courierPhone == courierPhone && t.status == "OPEN" && t.from == l.from && t.to == l.to && taken(t) < t.capacity
    }
}

private fun StubServer.taken(t: Trip) = deliveries.values.count { it.ld?.tripId == t.id && it.status != "CANCELLED" && it.status != "PENDING" }

private fun StubServer.tripJson(t: Trip): Map<String, Any?> {
    val n = taken(t)
    if (t.status == "OPEN" && n >= t.capacity) t.status = "FULL"
    if (t.status == "FULL" && n < t.capacity) t.status = "OPEN"
    return linkedMapOf("id" to t.id, "from_wilaya" to wilaya(t.from), "to_wilaya" to wilaya(t.to), "departure_at" to iso(t.departureAt),
        "capacity" to t.capacity, "taken" to n, "status" to t.status, "note" to t.note, "courier_name" to t.courierName,
        "vehicle_type" to t.vehicle)
}

/** A long-distance job given to a courier rides on the courier's trip for that route, if any. */
internal fun StubServer.ldAssigned(d: Delivery) {
    val l = d.ld ?: return
    val t = tripFor(d.courierPhone ?: return, d) ?: return
    l.tripId = t.id
    l.departureAt = t.departureAt
    l.arrivalAt = arrival(t.departureAt, l.roadKm)
    tripJson(t)
}

/** With contract_required on, a long-distance booking, accept or offer carries the acknowledgement of the current terms. */
internal fun StubServer.ldTermsAcked(body: Map<String, Any?>) {
    if (ldRules["contract_required"] != true) return
    if (body.bool("terms_ack") != true) refuse(428, "Acceptez d'abord les conditions", "LD_TERMS_REQUIRED")
    if ((body.int("terms_ack_version") ?: 0) < (ldRules.int("terms_version") ?: 0)) refuse(428, "Conditions mises à jour", "LD_TERMS_OUTDATED")
}

/** The departure/arrival a courier chose on accepting a long-distance parcel (without them, its trip's times stay). */
internal fun ldAcceptTimes(l: Ld, body: Map<String, Any?>) {
    val dep = parseIso(body.text("departure_at")) ?: return
    l.departureAt = dep
    l.arrivalAt = parseIso(body.text("arrival_at")) ?: arrival(dep, l.roadKm)
}

/** A courier's offer on a long-distance parcel: departure/arrival as sent, else from the courier's trip. */
internal fun StubServer.ldOfferTimes(d: Delivery, o: Offer, body: Map<String, Any?>) {
    val t = tripFor(o.courierPhone, d)
    o.tripId = t?.id
    o.departureAt = parseIso(body.text("departure_at")) ?: t?.departureAt ?: 0L
    o.arrivalAt = parseIso(body.text("arrival_at")) ?: arrival(o.departureAt, d.ld!!.roadKm)
}

internal fun StubServer.ldOfferKeys(d: Delivery, o: Offer, m: MutableMap<String, Any?>) {
    val l = d.ld!!
    m["departure_at"] = iso(o.departureAt)
    m["arrival_at"] = iso(o.arrivalAt)
    m["in_window"] = o.departureAt > 0 && o.departureAt in l.windowStart..l.windowEnd
    m["has_trip"] = o.tripId != null
}

/** A handoff code, checked when the step carries one; a delivery without a code is recorded as such. */
internal fun StubServer.ldCode(d: Delivery, l: Ld, code: String?, pickup: Boolean) {
    if (code == null) {
        if (!pickup) l.withoutCode = true
        return
    }
    val want = if (pickup) l.pickupCode else l.deliveryCode
    if (want.isEmpty()) refuse(409, "Pas encore de code pour ce colis")
    val left = if (pickup) l.pickupTries else l.deliveryTries
    if (left <= 0) refuse(423, "Trop de codes faux : l'expéditeur doit générer un nouveau code")
    if (code.trim() == want) return
    if (pickup) l.pickupTries-- else l.deliveryTries--
    val remaining = left - 1
    if (remaining <= 0) refuse(423, "Trop de codes faux : l'expéditeur doit générer un nouveau code")
    refuse(422, "Code incorrect, encore $remaining essai" + if (remaining > 1) "s" else "")
}

private class Quote(val body: Map<String, Any?>, val from: Int, val to: Int, val fromCommune: String?, val toCommune: String?,
    val roadKm: Double, val size: String, val ref: Double, val min: Double, val max: Double, val start: Long, val end: Long,
    val cod: Double, val aboveCap: Boolean)

private fun StubServer.quote(b: Map<String, Any?>): Quote {
    if (tariffs["long_distance_enabled"] == false) refuse(403, "Le service longue distance n'est pas encore ouvert")
    val pLat = b.num("pickup_lat"); val pLng = b.num("pickup_lng")
    val dLat = b.num("dropoff_lat"); val dLng = b.num("dropoff_lng")
    val from = b.int("from_wilaya")?.takeIf { it in WILAYAS } ?: if (pLat != null && pLng != null) nearestWilaya(pLat, pLng).first["code"] as Int
        else refuse(422, "Wilaya de départ manquante")
    val to = b.int("to_wilaya")?.takeIf { it in WILAYAS } ?: if (dLat != null && dLng != null) nearestWilaya(dLat, dLng).first["code"] as Int
        else refuse(422, "Wilaya d'arrivée manquante")
    val wf = WILAYAS.getValue(from); val wt = WILAYAS.getValue(to)
    val road = Math.round(km(pLat ?: wf.num("lat")!!, pLng ?: wf.num("lng")!!, dLat ?: wt.num("lat")!!, dLng ?: wt.num("lng")!!) * 1.25).toDouble()
    val weight = b.num("weight_kg")?.takeIf { it > 0 }
    val size = when {
        weight != null -> when { weight < 5 -> "S"; weight < 15 -> "M"; weight < 30 -> "L"; else -> "XL" }
        else -> when (b.text("parcel_type")) { "BIG" -> "M"; "HEAVY", "APPLIANCE" -> "L"; "BULK" -> "XL"; else -> "S" }
    }
    val ref = round50((500 + road * 6) * mapOf("S" to 1.0, "M" to 1.5, "L" to 2.2, "XL" to 3.0).getValue(size))
    val rules = ldRules
    val (start, end) = b.text("desired_date")?.let { s ->
        val day = runCatching { LocalDate.parse(s) }.getOrNull() ?: refuse(422, "La date souhaitée est illisible")
        val t0 = day.atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli()
        if (t0 + 24 * HOUR < now()) refuse(422, "La date souhaitée est passée")
        maxOf(t0, now()) to t0 + 24 * HOUR
    } ?: (now() to now() + (rules.int("asap_window_h") ?: 48) * HOUR)
    val cod = b.num("cod_amount")?.coerceAtLeast(0.0) ?: 0.0
    val cap = rules.num("cod_cap") ?: 0.0
    return Quote(b, from, to, b.text("from_commune")?.take(80), b.text("to_commune")?.take(80), road, size, ref,
        round50(ref * rules.num("min_pct")!! / 100), round50(ref * rules.num("max_pct")!! / 100), start, end, cod, cap > 0 && cod > cap)
}

private fun StubServer.ldStatus(d: Delivery): Map<String, Any?> = linkedMapOf(
    "id" to d.id, "status" to d.status, "assigned_courier" to d.courierName, "courier_lat" to d.courierLat, "courier_lng" to d.courierLng,
    "courier_rating" to courierRating(d.courierPhone), "price" to d.price, "long_distance" to ldJson(d), "track_url" to null,
)

private fun StubServer.booking(r: Req): Delivery = deliveries[r.id()]?.takeIf { it.ld != null } ?: refuse(404, "Colis introuvable")

private fun StubServer.assignedTo(d: Delivery, phone: String?) {
    if (d.courierPhone == null || d.courierPhone != norm(phone)) refuse(404, "Ce colis est confié à un autre livreur")
}

private val RAPPEL = mapOf(
    "SENDER" to listOf(
        "Remettez le colis au livreur seulement contre votre code de ramassage.",
        "Donnez le code de livraison au destinataire : le livreur le lui demande.",
        "Après {max_attempts} tentatives manquées, le colis vous revient ; le retour est payant.",
        "Les objets interdits ou mal emballés sont refusés.",
    ),
    "COURIER" to listOf(
        "Demandez le code de ramassage à l'expéditeur avant de prendre le colis.",
        "Livrez au destinataire contre le code de livraison.",
        "Notez chaque tentative manquée avec votre position ; après {max_attempts}, rapportez le colis.",
        "Une commission de {commission_pct} % est retenue sur le prix.",
    ),
)

internal fun StubServer.longDistanceRoutes() {
    on("GET", "/api/long-distance/rules") { ldRules }
    on("GET", "/api/long-distance/wilayas") { mapOf("wilayas" to WILAYAS.values.toList()) }
    on("GET", "/api/long-distance/wilayas/{code}/communes") { r ->
        val c = r.params[0].toIntOrNull()?.takeIf { it in WILAYAS } ?: refuse(404, "Wilaya inconnue")
        mapOf("communes" to communes(c))
    }
    on("GET", "/api/long-distance/locate") { r ->
        val lat = r.query["lat"]?.toDoubleOrNull() ?: refuse(422, "Champ manquant : lat")
        val lng = r.query["lng"]?.toDoubleOrNull() ?: refuse(422, "Champ manquant : lng")
        val (w, dist) = nearestWilaya(lat, lng)
        val c = communes(w["code"] as Int).minByOrNull { km(lat, lng, it.num("lat")!!, it.num("lng")!!) }
        mapOf("wilaya" to w, "commune" to c?.get("fr"), "commune_ar" to c?.get("ar"), "km" to round1(dist), "sure" to (dist < 40))
    }
    on("GET", "/api/long-distance/rappel") { r ->
        val role = r.query["role"]?.uppercase()?.takeIf { it in RAPPEL } ?: "SENDER"
        val numbers = linkedMapOf<String, Any?>("max_attempts" to (ldRules.int("max_attempts") ?: 2), "commission_pct" to commissionPct)
        r.query["price"]?.toDoubleOrNull()?.let { numbers["price"] = it; numbers["commission"] = Math.round(it * commissionPct / 100.0) }
        val items = RAPPEL.getValue(role).mapIndexed { i, t ->
            mapOf("id" to "r${i + 1}", "text" to numbers.entries.fold(t) { s, (k, v) -> s.replace("{$k}", (v as Number).toLong().toString()) })
        }
        val hash = MessageDigest.getInstance("SHA-256").digest(items.joinToString("\n") { it["text"].toString() }.toByteArray())
            .joinToString("") { "%02x".format(it) }.take(16)
        mapOf("items" to items, "numbers" to numbers, "role" to role, "lang" to (r.query["lang"] ?: "fr"),
            "terms_version" to ldRules["terms_version"], "hash" to hash, "title" to "Rappel avant l'envoi",
            "contract_required" to ldRules["contract_required"])
    }
    on("POST", "/api/long-distance/quote") { r ->
        val q = quote(r.body)
        val announced = trips.values.count { it.status == "OPEN" && it.from == q.from && it.to == q.to && it.departureAt in q.start..q.end }
        linkedMapOf("long_distance" to (q.from != q.to), "from_wilaya" to wilaya(q.from), "to_wilaya" to wilaya(q.to),
            "from_commune" to q.fromCommune, "to_commune" to q.toCommune, "road_km" to q.roadKm, "size_class" to q.size,
            "reference_price" to q.ref, "min_price" to q.min, "max_price" to q.max, "offer_steps" to ldRules["offer_steps"],
            "offer_ttl_min" to ldRules["offer_ttl_min"], "cod_cap" to ldRules["cod_cap"], "cod_above_cap" to q.aboveCap,
            "window_start" to iso(q.start), "window_end" to iso(q.end), "announced_trips" to announced)
    }
    on("POST", "/api/long-distance/bookings") { r ->
        val b = r.body
        val ref = b.text("client_ref")?.takeIf { it.startsWith("APP-") }
        ref?.let { c -> deliveries.values.firstOrNull { it.ld?.clientRef == c } }?.let { return@on booked(it) }
        val q = quote(b)
        if (account(b.text("sender_phone"))?.role == "COURIER") refuse(403, "Un compte livreur ne peut pas envoyer de colis", "ROLE_LIVREUR")
        if (q.from == q.to) refuse(422, "Départ et arrivée dans la même wilaya : commandez une course en ville")
        ldTermsAcked(b)
        val price = b.num("price") ?: q.ref
        if (price < q.min) refuse(422, "Le prix doit dépasser ${q.min.roundToLong()} DA")
        if (price > q.max) refuse(422, "Offre trop haute (max ${q.max.roundToLong()} DA)")
        val d = Delivery(nextId(), now())
        d.senderName = b.text("sender_name")?.take(120) ?: ""
        d.senderPhone = norm(r.need("sender_phone"))
        d.recipientName = b.text("recipient_name")?.take(120) ?: ""
        d.recipientPhone = r.need("recipient_phone").take(32)
        d.pickupAddress = b.text("pickup_address")?.take(200) ?: q.fromCommune ?: WILAYAS.getValue(q.from)["fr"].toString()
        d.dropoffAddress = b.text("dropoff_address")?.take(200) ?: q.toCommune ?: WILAYAS.getValue(q.to)["fr"].toString()
        d.parcelType = b.text("parcel_type") ?: "SMALL_PARCEL"
        d.price = price; d.referencePrice = q.ref; d.pricingMode = "OFFERS"
        d.pickupLat = b.num("pickup_lat"); d.pickupLng = b.num("pickup_lng"); d.dropoffLat = b.num("dropoff_lat"); d.dropoffLng = b.num("dropoff_lng")
        d.codAmount = q.cod.takeIf { it > 0 }
        d.fragile = b.bool("fragile") == true
        val l = Ld(q.from, q.to, q.fromCommune, q.toCommune, q.roadKm, q.size, b.num("weight_kg"), b.num("declared_value") ?: 0.0,
            b.text("desired_date"), q.start, q.end, q.min, q.max)
        l.codAboveCap = q.aboveCap; l.clientRef = ref
        l.pickupCode = code(); l.deliveryCode = code()
        l.pickupTries = ldRules.int("code_max_tries")!!; l.deliveryTries = l.pickupTries
        d.ld = l
        deliveries[d.id] = d
        Answer(201, booked(d))
    }
    on("GET", "/api/long-distance/bookings/{id}") { r ->
        val d = booking(r); senderOnly(d, r.need("phone")); ldStatus(d)
    }
    on("GET", "/api/long-distance/bookings/{id}/offers") { r ->
        val d = booking(r); senderOnly(d, r.need("phone"))
        offersSnapshot(d).apply {
            put("delivery_id", d.id); put("status", d.status); put("sender_price", d.price); put("min_price", d.ld!!.minPrice)
            put("price_step", 200); put("offer_ttl_min", ldRules["offer_ttl_min"]); put("created_at", iso(d.createdAt))
        }
    }
    on("POST", "/api/long-distance/bookings/{id}/offers/{offerId}/choose") { r ->
        val d = booking(r); senderOnly(d, r.need("sender_phone")); choose(d, r.id(1)); ldStatus(d)
    }
    on("POST", "/api/long-distance/bookings/{id}/price") { r ->
        val d = booking(r); senderOnly(d, r.need("sender_phone"))
        raise(d, r.body.num("price") ?: refuse(422, "Champ manquant : price")); ldStatus(d)
    }
    on("POST", "/api/long-distance/bookings/{id}/codes") { r ->
        val d = booking(r); senderOnly(d, r.need("sender_phone"))
        val l = d.ld!!
        if (d.status == "DELIVERED" || d.status == "CANCELLED" || d.status == "RETURNED") refuse(409, "Colis déjà livré")
        val which = r.body.text("which")?.uppercase() ?: "BOTH"
        if (which == "BOTH" || which == "PICKUP") {
            if (d.pickedUpAt > 0 || l.returnOf != null) refuse(409, "Colis déjà récupéré : seul le code de livraison peut changer")
            l.pickupCode = code(); l.pickupTries = ldRules.int("code_max_tries")!!
        }
        if (which == "BOTH" || which == "DELIVERY") { l.deliveryCode = code(); l.deliveryTries = ldRules.int("code_max_tries")!! }
        mapOf("pickup_code" to l.pickupCode.takeIf { l.returnOf == null }, "delivery_code" to l.deliveryCode)
    }
    on("GET", "/api/long-distance/bookings/{id}/photo/{kind}") { r ->
        val d = booking(r)
        val p = norm(r.need("phone"))
        if (p != norm(d.senderPhone) && p != d.courierPhone) refuse(403, "Ce colis n'est pas le vôtre")
        Bytes(d.ld!!.photos[r.params[1].uppercase()] ?: refuse(404, "Aucune image pour ce colis"), "image/jpeg")
    }
    // The courier's parcel photo (base-64 JPEG), read back by GET …/photo/{KIND}.
    on("POST", "/api/long-distance/jobs/{id}/photo") { r ->
        val d = booking(r)
        assignedTo(d, r.need("courier_phone"))
        d.ld!!.photos[r.need("kind").uppercase()] = Base64.getDecoder().decode(r.need("b64"))
        ldJson(d)
    }
    on("POST", "/api/long-distance/jobs/{id}/attempt") { r ->
        val d = booking(r)
        assignedTo(d, r.need("courier_phone"))
        if (d.status != "IN_TRANSIT") refuse(409, "Récupérez d'abord le colis")
        val l = d.ld!!
        val max = ldRules.int("max_attempts") ?: 2
        if (l.returnId != null) refuse(409, "Le colis est déjà en retour")
        l.failedAttempts++
        d.courierLat = r.body.num("lat") ?: d.courierLat; d.courierLng = r.body.num("lng") ?: d.courierLng
        var back: Delivery? = null
        if (l.failedAttempts >= max) {
            back = Delivery(nextId(), now()).apply {
                senderName = d.recipientName; senderPhone = d.senderPhone
                recipientName = d.senderName; recipientPhone = d.senderPhone ?: ""
                pickupAddress = d.dropoffAddress; dropoffAddress = d.pickupAddress; parcelType = d.parcelType
                pickupLat = d.dropoffLat; pickupLng = d.dropoffLng; dropoffLat = d.pickupLat; dropoffLng = d.pickupLng
                price = round50(d.referencePrice * 0.5); referencePrice = price
                status = "IN_TRANSIT"; courierPhone = d.courierPhone; courierName = d.courierName; courierVehicle = d.courierVehicle
                assignedAt = now(); pickedUpAt = now()
                ld = Ld(l.to, l.from, l.toCommune, l.fromCommune, l.roadKm, l.sizeClass, l.weightKg, l.declaredValue, null,
                    now(), now() + (ldRules.int("asap_window_h") ?: 48) * HOUR, price, price).also {
                    it.returnOf = d.id; it.deliveryCode = code(); it.deliveryTries = ldRules.int("code_max_tries")!!
                }
            }
            deliveries[back.id] = back
            l.returnId = back.id
            d.returningAt = now(); d.returnReason = "RECIPIENT_ABSENT"
        }
        mapOf("returned" to (back != null), "attempts" to l.failedAttempts, "max_attempts" to max, "return_id" to back?.id,
            "return_price" to back?.price, "note" to r.body.text("note")?.take(200))
    }
    on("POST", "/api/long-distance/trips") { r ->
        val a = courier(r.need("courier_phone"))
        val from = r.body.int("from_wilaya")?.takeIf { it in WILAYAS } ?: refuse(422, "Wilaya de départ inconnue")
        val to = r.body.int("to_wilaya")?.takeIf { it in WILAYAS } ?: refuse(422, "Wilaya d'arrivée inconnue")
        if (from == to) refuse(422, "Départ et arrivée dans la même wilaya")
        val dep = parseIso(r.body.text("departure_at")) ?: refuse(422, "Heure de départ illisible")
        if (dep < now()) refuse(422, "Heure de départ déjà passée")
        val cap = r.body.int("capacity") ?: 1
        val maxCap = ldRules.int("trip_max_capacity") ?: 20
        if (cap !in 1..maxCap) refuse(422, "Capacité entre 1 et $maxCap colis")
        val t = Trip(nextId(), a.phone, r.body.text("courier_name") ?: a.fullName, r.body.text("vehicle_type") ?: a.vehicleType,
            from, to, dep, cap, r.body.text("note")?.take(200))
        trips[t.id] = t
        Answer(201, tripJson(t))
    }
    on("GET", "/api/long-distance/trips") { r ->
        val p = norm(r.need("phone"))
        trips.values.filter { it.courierPhone == p }.sortedByDescending { it.departureAt }.map { tripJson(it) }
    }
    on("POST", "/api/long-distance/trips/{id}/cancel") { r ->
        val t = trips[r.id()] ?: refuse(404, "Trajet introuvable")
        if (t.courierPhone != norm(r.need("courier_phone"))) refuse(403, "Ce trajet n'est pas le vôtre")
        t.status = "CANCELLED"
        tripJson(t)
    }
    // A parcel the recipient won't pay for goes back to the sender (city or long distance).
    on("POST", "/api/deliveries/{id}/refus-paiement") { r ->
        val d = delivery(r)
        assignedTo(d, r.need("courier_phone"))
        if (d.status != "IN_TRANSIT") refuse(409, "Récupérez d'abord le colis")
        d.returningAt = now(); d.returnReason = "RECIPIENT_REFUSED_PAYMENT"
        r.body.num("lat")?.let { d.courierLat = it }; r.body.num("lng")?.let { d.courierLng = it }
        jobJson(d, d.courierPhone)
    }
    on("POST", "/api/deliveries/{id}/retour-rendu") { r ->
        val d = delivery(r)
        assignedTo(d, r.need("courier_phone"))
        if (d.returningAt == 0L || d.status != "IN_TRANSIT") refuse(409, "Aucun retour en cours pour ce colis")
        d.status = "RETURNED"; d.deliveredAt = now(); d.returnPaid = r.body.bool("paid") == true
        d.ld?.returnId?.let { deliveries[it] }?.takeIf { it.live }?.let { it.status = "DELIVERED"; it.deliveredAt = now() }
        jobJson(d, d.courierPhone)
    }
}

private fun StubServer.booked(d: Delivery): Map<String, Any?> {
    val l = d.ld!!
    return linkedMapOf("id" to d.id, "status" to d.status, "price" to d.price, "reference_price" to d.referencePrice,
        "min_price" to l.minPrice, "max_price" to l.maxPrice, "pickup_code" to l.pickupCode, "delivery_code" to l.deliveryCode,
        "long_distance" to ldJson(d), "track_url" to null)
}
