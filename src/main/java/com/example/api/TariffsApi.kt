/*
 * Fetches and publishes the admin's tariffs and turns the server's flat JSON tariff object into
 * RemoteTariffs. fetch reads the public endpoint and passes the body to parseTariffs, which fills
 * every field from its own key or a fixed default and reads pricing rules and conditions from that
 * same object. publish sends back only the eight base price and area fields with the admin token;
 * multipliers, pricing rules, conditions, city bound and long-distance flag are never sent. Both
 * calls go through runCatching, so refusals and malformed JSON come back as a failed Result.
 */
package com.example.api

import com.example.data.model.AppConditions
import com.example.data.model.PricingRules
import com.example.data.model.VehicleMultipliers

import org.json.JSONObject

/** The admin's tariffs, read by every app (`GET /api/tariffs`) and published from the admin desk. */
object TariffsApi {

    /**
     * A body that is not a JSON object makes the JSONObject constructor throw, which also ends up
     * as a failure.
     */
    suspend fun fetch(): Result<RemoteTariffs> = runCatching {
        val a = ApiCalls.get("/api/tariffs")
        // Turning a non-ok answer into the thrown refusal lets runCatching return it as the
        // failure.
        if (!a.ok) throw a.refusal()
        parseTariffs(JSONObject(a.body))
    }

    /** Publishes the base tariffs (the admin settings' price fields) with the admin's token. */
    suspend fun publish(adminToken: String, tariffs: RemoteTariffs): Result<Unit> = runCatching {
        // These keys are the ones parseTariffs reads, so a published value comes back unchanged on
        // the next fetch.
        val body = JSONObject()
            .put("base_price", tariffs.basePrice)
            .put("price_per_km", tariffs.pricePerKm)
            .put("included_km", tariffs.includedKm)
            .put("mult_under_1kg", tariffs.multUnder1kg)
            .put("mult_1_5kg", tariffs.mult1to5kg)
            .put("mult_5_10kg", tariffs.mult5to10kg)
            .put("mult_over_10kg", tariffs.multOver10kg)
            .put("area_radius_km", tariffs.areaRadiusKm)
        val a = ApiCalls.post("/api/admin/tariffs", body, token = adminToken)
        if (!a.ok) throw a.refusal()
    }
}

/** Tariffs as the server publishes them (one flat object, see [parseTariffs]). */
data class RemoteTariffs(
    val basePrice: Double,
    val pricePerKm: Double,
    val includedKm: Double,
    val multUnder1kg: Double,
    val mult1to5kg: Double,
    val mult5to10kg: Double,
    val multOver10kg: Double,
    val areaRadiusKm: Double,
    val multipliers: VehicleMultipliers = VehicleMultipliers(),
    val pricing: PricingRules = PricingRules(),
    val conditions: AppConditions = AppConditions(),
    val cityMaxKm: Double? = null,
    val longDistanceEnabled: Boolean? = null,
)

/**
 * Each field falls back to the default AppConditions value when its key is missing or not
 * convertible. The welcome_credit_courier key feeds welcomeCredit.
 */
fun parseConditions(o: JSONObject): AppConditions {
    val d = AppConditions()
    return AppConditions(
        cancelFreeMin = o.optInt("cancel_free_min", d.cancelFreeMin),
        cancelLateFee = o.optDouble("cancel_late_fee", d.cancelLateFee),
        welcomeCredit = o.optDouble("welcome_credit_courier", d.welcomeCredit),
        referralCredit = o.optDouble("referral_credit", d.referralCredit),
        termsVersion = o.optInt("terms_version", d.termsVersion),
        // Anti-abus annulations.
        cancelLimit = o.optInt("cancel_limit", d.cancelLimit),
        cancelPeriodDays = o.optInt("cancel_period_days", d.cancelPeriodDays),
        blockHours = o.optInt("block_hours", d.blockHours),
    )
}

/** Parse le bloc "pricing" du distributeur. */
fun parsePricingRules(o: JSONObject): PricingRules {
    val d = PricingRules()
    // Entries that are not numbers read as 0 through optInt, and the filter then drops them along
    // with negatives. For example, [30, 0, "x", 50] gives [30, 50]. If the array is absent, or
    // nothing positive is left, the default steps are used.
    val steps = o.optJSONArray("offer_steps")
        ?.let { a -> (0 until a.length()).map { a.optInt(it) } }
        ?.filter { it > 0 }
    return PricingRules(
        // Tout mode autre que OFFERS retombe sur FIXED.
        mode = if (o.optString("pricing_mode") == "OFFERS")
            "OFFERS" else "FIXED",
        minPct = o.optDouble("offer_min_pct", d.minPct),
        maxPct = o.optDouble("offer_max_pct", d.maxPct),
        steps  = steps.orEmpty().ifEmpty { d.steps },
        offerTtlS = o.optInt("offer_ttl_s", d.offerTtlS),
        raiseAfterMin = o.optInt("offer_raise_after_min", d.raiseAfterMin),
        offersForMeals = o.optBoolean("offers_for_meals", d.offersForMeals),
    )
}

/**
 * Missing keys get fixed defaults: base 150, 50 per km, and a 15 km radius. A city_max_km that is
 * present but not numeric gives NaN, which becomes null. long_distance_enabled is kept only when
 * it is a real JSON boolean, so the string "true" gives null.
 */
fun parseTariffs(o: JSONObject): RemoteTariffs =
    RemoteTariffs(
        basePrice = o.optDouble("base_price", 150.0),
        pricePerKm = o.optDouble("price_per_km", 50.0),
        includedKm = o.optDouble("included_km", 0.0),
        multUnder1kg = o.optDouble("mult_under_1kg", 1.0),
        mult1to5kg = o.optDouble("mult_1_5kg", 1.2),
        mult5to10kg = o.optDouble("mult_5_10kg", 1.5),
        multOver10kg = o.optDouble("mult_over_10kg", 2.0),
        areaRadiusKm = o.optDouble("area_radius_km", 15.0),
        multipliers = VehicleMultipliers(
            vehicleCar = o.optDouble("mult_vehicle_car", 1.0),
            vehicleVan = o.optDouble("mult_vehicle_van", 1.5),
            vehiclePickup = o.optDouble("mult_vehicle_pickup", 2.0),
            personScooter = o.optDouble("mult_person_scooter", 0.8),
        ),
        pricing = parsePricingRules(o),
        conditions = parseConditions(o),
        // Frontière ville (optionnelle). optDouble → NaN si absente/null ; on
        // mappe NaN → null.
        cityMaxKm = if (o.has("city_max_km") && !o.isNull("city_max_km"))
            o.optDouble("city_max_km").takeIf { !it.isNaN() } else null,
        longDistanceEnabled = if (o.has("long_distance_enabled") && !o.isNull("long_distance_enabled"))
            o.opt("long_distance_enabled").let { if (it is Boolean) it else null } else null,
    )
