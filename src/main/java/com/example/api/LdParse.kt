/*
 * Turns server JSON for the long-distance feature into typed models, with one LdParse function per
 * response shape. Private JSONObject extensions read optional keys so that absent or JSON-null
 * keys give null rather than org.json's fallback values. Nested wilaya objects all go through
 * wilaya(), which quote, info, booked, trip and the list parsers call for their from/to fields.
 * List parsers drop unusable entries instead of failing the whole list. booked and trip read "id"
 * with getLong and throw when it is missing, and trips and jobs catch that per entry.
 */
package com.example.api

import org.json.JSONArray
import org.json.JSONObject

// ────────────────────────────────────────────────────────────────────────────
// Long-distance: JSON parsers.
//
// Wilayas are read from nested objects through one `wilaya()` helper. Dates
// are read as String and delegated to parseIsoMillis (0 when absent).
//
// LdCodes is the only place that carries pickup_code / delivery_code.
// ────────────────────────────────────────────────────────────────────────────

// Tolerant accessors: absent or null keys give null.
private fun JSONObject.dOrNull(key: String): Double? {
    // A present but non-numeric value passes this check, and optDouble then returns NaN rather
    // than null.
    if (!has(key) || isNull(key)) return null
    return optDouble(key)
}

private fun JSONObject.lOrNull(key: String): Long? {
    // A present non-numeric value passes this check and optLong turns it into 0.
    if (!has(key) || isNull(key)) return null
    return optLong(key)
}

private fun JSONObject.iOrNull(key: String): Int? {
    // As with lOrNull, a present non-numeric value comes back as 0, not null.
    if (!has(key) || isNull(key)) return null
    return optInt(key)
}

private fun JSONObject.sOrNull(key: String): String? {
    if (!has(key) || isNull(key)) return null
    // optString turns non-string values into text. A blank result or the literal text "null" is
    // treated as absent, so "  " and "null" both give null.
    val s = optString(key)
    return s.takeIf { it.isNotBlank() && it != "null" }
}

/**
 * Dates arrive as ISO strings. An absent, JSON-null or blank key yields 0L; any other string is
 * passed to CourierJobsApi.parseIsoMillis.
 */
private fun JSONObject.ms(key: String): Long = sOrNull(key)?.let(CourierJobsApi::parseIsoMillis) ?: 0L

/**
 * Each element is read with optInt, so non-numeric entries become 0 and are dropped with the
 * non-positive ones: [200, "x", -5, 500] gives [200, 500].
 */
private fun JSONArray?.steps(): List<Int> {
    if (this == null) return emptyList()
    return (0 until length()).map { optInt(it) }.filter { it > 0 }
}

internal object LdParse {

    /**
     * A missing, zero or negative "code" means no wilaya. Missing fr/ar names become empty
     * strings, not null, while lat/lng stay null when absent.
     */
    fun wilaya(o: JSONObject?): Wilaya? {
        if (o == null) return null
        val code = o.optInt("code", 0)
        return if (code <= 0) null else Wilaya(
            code = code,
            fr = o.optString("fr"),
            ar = o.optString("ar"),
            lat = o.dOrNull("lat"),
            lng = o.dOrNull("lng"),
        )
    }

    fun rules(o: JSONObject): LdRules {
        // Flag off → neutral defaults.
        if (!o.optBoolean("enabled", false)) return LdRules(enabled = false)
        // d carries LdRules' own defaults, and each missing key falls back to the matching field.
        // offerSteps also falls back when every listed step is non-positive, e.g. [0, -1].
        // wilayasVersion, contractRequired and termsVersion do not use d.
        val d = LdRules(enabled = true)
        return LdRules(
            enabled = true,
            minPct = o.dOrNull("min_pct") ?: d.minPct,
            maxPct = o.dOrNull("max_pct") ?: d.maxPct,
            offerSteps = o.optJSONArray("offer_steps").steps().ifEmpty { d.offerSteps },
            offerTtlMin = o.iOrNull("offer_ttl_min") ?: d.offerTtlMin,
            offerMaxPerCourier = o.iOrNull("offer_max_per_courier") ?: d.offerMaxPerCourier,
            radiusKm = o.dOrNull("radius_km") ?: d.radiusKm,
            asapWindowH = o.iOrNull("asap_window_h") ?: d.asapWindowH,
            codCap = o.dOrNull("cod_cap") ?: d.codCap,
            maxAttempts = o.iOrNull("max_attempts") ?: d.maxAttempts,
            photoMaxBytes = o.iOrNull("photo_max_bytes") ?: d.photoMaxBytes,
            codeDigits = o.iOrNull("code_digits") ?: d.codeDigits,
            codeMaxTries = o.iOrNull("code_max_tries") ?: d.codeMaxTries,
            attemptGapMin = o.iOrNull("attempt_gap_min") ?: d.attemptGapMin,
            tripMaxCapacity = o.iOrNull("trip_max_capacity") ?: d.tripMaxCapacity,
            wilayasVersion = o.sOrNull("wilayas_version"),
            // Gate contrat vendeur
            contractRequired = o.optBoolean("contract_required", false),
            termsVersion = o.iOrNull("terms_version"),
        )
    }

    /**
     * Entries that are not objects, or whose code is zero or below, are dropped. The rest are
     * sorted by ascending code, and a missing array gives an empty list.
     */
    fun wilayas(o: JSONObject): List<Wilaya> =
        o.optJSONArray("wilayas")
            ?.let { a -> (0 until a.length()).mapNotNull { wilaya(a.optJSONObject(it)) } }
            ?.sortedBy { it.code } ?: emptyList()

    /**
     * A missing "communes" array gives an empty list.
     */
    fun communes(o: JSONObject): List<Commune> {
        val a = o.optJSONArray("communes") ?: return emptyList()
        return (0 until a.length()).mapNotNull { i ->
            val c = a.optJSONObject(i) ?: return@mapNotNull null
            // An entry without a usable French name is skipped. "sure" counts as true unless the
            // server sends false.
            val fr = c.sOrNull("fr") ?: return@mapNotNull null
            Commune(
                fr = fr,
                ar = c.sOrNull("ar"),
                daira = c.sOrNull("daira"),
                lat = c.dOrNull("lat"),
                lng = c.dOrNull("lng"),
                sure = c.optBoolean("sure", true),
            )
        }
    }

    /**
     * The result depends first on the nested wilaya.
     */
    fun located(o: JSONObject): LdLocated? {
        // Without a valid wilaya the whole result is null, whatever the other fields hold.
        val w = wilaya(o.optJSONObject("wilaya")) ?: return null
        return LdLocated(
            wilaya = w,
            commune = o.sOrNull("commune"),
            communeAr = o.sOrNull("commune_ar"),
            km = o.dOrNull("km"),
            sure = o.optBoolean("sure", true),
        )
    }

    // On recopie tel quel, on ne recalcule rien.
    fun quote(o: JSONObject): LdQuote = LdQuote(
        longDistance = o.optBoolean("long_distance", false),
        fromWilaya = wilaya(o.optJSONObject("from_wilaya")),
        toWilaya = wilaya(o.optJSONObject("to_wilaya")),
        fromCommune = o.sOrNull("from_commune"),
        toCommune = o.sOrNull("to_commune"),
        roadKm = o.optDouble("road_km", 0.0),
        sizeClass = o.optString("size_class", "S").ifBlank { "S" },
        referencePrice = o.optDouble("reference_price", 0.0),
        minPrice = o.optDouble("min_price", 0.0),
        maxPrice = o.optDouble("max_price", 0.0),
        offerSteps = o.optJSONArray("offer_steps").steps().ifEmpty { listOf(200, 500, 800) },
        offerTtlMin = o.optInt("offer_ttl_min", 120),
        codCap = o.optDouble("cod_cap", 0.0),
        codAboveCap = o.optBoolean("cod_above_cap", false),
        windowStartMs = o.ms("window_start"),
        windowEndMs = o.ms("window_end"),
        announcedTrips = o.optInt("announced_trips", 0),
    )

    // Sous-objet long_distance (null s'il est absent).
    fun info(o: JSONObject?): LdInfo? {
        // A missing long_distance sub-object gives null, which booked and bookingStatus pass
        // through as their info.
        if (o == null) return null
        // Unlike quote, roadKm and sizeClass stay null when absent. maxAttempts falls back to 2,
        // the same as attempt().
        return LdInfo(
            fromWilaya = wilaya(o.optJSONObject("from_wilaya")),
            toWilaya = wilaya(o.optJSONObject("to_wilaya")),
            fromCommune = o.sOrNull("from_commune"),
            toCommune = o.sOrNull("to_commune"),
            roadKm = o.dOrNull("road_km"),
            sizeClass = o.sOrNull("size_class"),
            weightKg = o.dOrNull("weight_kg"),
            declaredValue = o.optDouble("declared_value", 0.0),
            desiredDate = o.sOrNull("desired_date"),
            windowStartMs = o.ms("window_start"), windowEndMs = o.ms("window_end"),
            departureAtMs = o.ms("departure_at"), arrivalAtMs = o.ms("arrival_at"),
            tripId = o.lOrNull("trip_id"),
            pickupPhoto = o.optBoolean("pickup_photo", false),
            deliveryPhoto = o.optBoolean("delivery_photo", false),
            failedAttempts = o.optInt("failed_attempts", 0),
            maxAttempts = o.optInt("max_attempts", 2),
            withoutCode = o.optBoolean("without_code", false),
            returnOf = o.lOrNull("return_of"), returnId = o.lOrNull("return_id"),
            codAboveCap = o.optBoolean("cod_above_cap", false),
            // Défaut true si le champ est absent ou illisible.
            pickupCodeNeeded = o.optBoolean("pickup_code_needed", true),
            deliveryCodeSet = o.optBoolean("delivery_code_set", true),
            pickupCodeTriesLeft = o.iOrNull("pickup_code_tries_left"),
            deliveryCodeTriesLeft = o.iOrNull("delivery_code_tries_left"),
            reviewStatus = o.sOrNull("review_status"),
        )
    }

    // Rappel légal : items = tableau de chaînes OU d'objets {id,text}.
    // On normalise en [LdRappelItem].
    fun rappel(o: JSONObject): LdRappel? {
        // A missing "items" key leaves arr null.
        val arr = o.optJSONArray("items")
        // The range is empty when arr is null, so arr!! is reached only with an array. An object
        // without "id" takes its 1-based position, so the third item gets "3". An object without
        // text, a blank string or any other value type is skipped.
        val items = (0 until (arr?.length() ?: 0)).mapNotNull { i ->
            when (val v = arr!!.opt(i)) {
                is JSONObject -> LdRappelItem(v.sOrNull("id") ?: (i + 1).toString(),
                    v.sOrNull("text") ?: return@mapNotNull null)
                is String -> if (v.isBlank()) null else LdRappelItem((i + 1).toString(), v)
                else -> null
            }
        }
        // With no usable items the whole reminder is null, even if title or numbers are present.
        if (items.isEmpty()) return null
        // Every key of "numbers" is kept with its double value. Non-numeric values read as NaN and
        // are filtered out, so {"a":3,"b":"x"} gives {a=3.0}.
        val nums = o.optJSONObject("numbers")?.let { n ->
            n.keys().asSequence().associateWith { n.optDouble(it) }.filterValues { !it.isNaN() }
        } ?: emptyMap()
        // role falls back to "SENDER" and termsVersion to 0 when missing.
        return LdRappel(
            role = o.sOrNull("role") ?: "SENDER",
            lang = o.sOrNull("lang"),
            termsVersion = o.iOrNull("terms_version") ?: 0,
            hash = o.sOrNull("hash"),
            title = o.sOrNull("title"),
            items = items,
            numbers = nums,
            contractRequired = o.optBoolean("contract_required", false),
        )
    }

    // Codes de retrait et de livraison.
    fun codes(o: JSONObject): LdCodes =
        LdCodes(o.sOrNull("pickup_code"), o.sOrNull("delivery_code"))

    // On RECOPIE la réponse du serveur (aucun calcul local).
    fun booked(o: JSONObject): LdBooked = LdBooked(
        id = o.getLong("id"),
        status = o.optString("status", "PENDING"),
        price = o.optDouble("price", 0.0),
        referencePrice = o.dOrNull("reference_price"),
        minPrice = o.dOrNull("min_price"),
        maxPrice = o.dOrNull("max_price"),
        codes = codes(o),
        info = info(o.optJSONObject("long_distance")),
        trackLink = parseTrackLink(o),
    )

    /**
     * Unlike booked, price here is null when absent instead of 0.0. The long_distance sub-object
     * and the track link are read the same way as in booked.
     */
    fun bookingStatus(o: JSONObject): LdBookingStatus = LdBookingStatus(
        status = o.optString("status", "PENDING"),
        assignedCourier = o.sOrNull("assigned_courier"),
        // Position du livreur (null si absente).
        courierLat = o.dOrNull("courier_lat"),
        courierLng = o.dOrNull("courier_lng"),
        // Note du livreur : champ absent → null, pas 0.
        courierRating = o.dOrNull("courier_rating"),
        price = o.dOrNull("price"),
        info = info(o.optJSONObject("long_distance")),
        trackLink = parseTrackLink(o),
    )

    /**
     * Builds a snapshot of a delivery's price bounds and its list of courier offers.
     */
    fun offers(o: JSONObject): LdOffersSnapshot {
        // A missing "offers" array becomes an empty one, so the offer list comes out empty.
        val arr = o.optJSONArray("offers") ?: JSONArray()
        return LdOffersSnapshot(
            deliveryId = o.optLong("delivery_id"),
            status = o.optString("status", "PENDING"),
            price = o.optDouble("price", 0.0),
            referencePrice = o.dOrNull("reference_price"),
            senderPrice = o.dOrNull("sender_price"),
            minPrice = o.dOrNull("min_price"),
            maxPrice = o.dOrNull("max_price"),
            priceStep = o.optInt("price_step", 200).takeIf { it > 0 } ?: 200,
            offerTtlMin = o.optInt("offer_ttl_min", 120),
            createdAtMs = o.ms("created_at"),
            offers = (0 until arr.length()).mapNotNull { i ->
                val off = arr.optJSONObject(i) ?: return@mapNotNull null
                // optLong gives 0 for a missing or non-numeric id, so such offers are skipped
                // along with negative ids.
                val id = off.optLong("id").takeIf { it > 0 } ?: return@mapNotNull null
                // courierName uses optString, so a missing name is an empty string, while the
                // enriched fields below stay null or false when absent.
                LdOffer(
                    id = id,
                    courierName = off.optString("courier_name"),
                    vehicleType = off.sOrNull("vehicle_type"),
                    amount = off.optDouble("amount", 0.0),
                    expiresInS = off.optInt("expires_in_s", 0),
                    departureAtMs = off.ms("departure_at"),
                    arrivalAtMs = off.ms("arrival_at"),
                    inWindow = off.optBoolean("in_window", false),
                    // Champs enrichis, éventuellement absents
                    rating = off.dOrNull("rating"),
                    certified = off.optBoolean("certified", false),
                    deliveriesDone = off.optInt("deliveries_done", 0),
                    kmToPickup = off.dOrNull("km_to_pickup"),
                    hasTrip = off.optBoolean("has_trip", false),
                )
            },
        )
    }

    // Annonce de trajet livreur, recopiée telle quelle.
    fun trip(o: JSONObject): LdTrip = LdTrip(
        id = o.getLong("id"),
        fromWilaya = wilaya(o.optJSONObject("from_wilaya")),
        toWilaya = wilaya(o.optJSONObject("to_wilaya")),
        departureAtMs = o.ms("departure_at"),
        capacity = o.optInt("capacity", 1),
        taken = o.optInt("taken", 0),
        status = o.optString("status", "OPEN"),
        note = o.sOrNull("note"),
    )

    /**
     * Each entry goes through trip() inside runCatching, so an entry whose "id" is missing makes
     * getLong throw and only that entry is dropped.
     */
    fun trips(arr: JSONArray): List<LdTrip> =
        (0 until arr.length()).mapNotNull { i -> arr.optJSONObject(i)?.let { runCatching { trip(it) }.getOrNull() } }

    /**
     * attempts defaults to 0 and maxAttempts to 2. returnId and returnPrice stay null when the
     * server omits them.
     */
    fun attempt(o: JSONObject): LdAttemptResult = LdAttemptResult(
        returned = o.optBoolean("returned", false),
        attempts = o.optInt("attempts", 0),
        maxAttempts = o.optInt("max_attempts", 2),
        returnId = o.lOrNull("return_id"),
        // Prix du retour, null si absent
        returnPrice = o.dOrNull("return_price"),
    )

    /**
     * Non-object entries are skipped. Any exception thrown by parseNetworkJob drops only that
     * entry, not the list.
     */
    fun jobs(arr: JSONArray): List<NetworkJob> =
        (0 until arr.length()).mapNotNull { i ->
            arr.optJSONObject(i)?.let { runCatching { parseNetworkJob(it) }.getOrNull() }
        }
}
