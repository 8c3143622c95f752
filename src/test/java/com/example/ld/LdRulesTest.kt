package com.example.ld

import com.example.api.LdError
import com.example.api.LdError.Kind
import com.example.api.LdParse
import com.example.data.model.LdCode
import com.example.data.model.LdPrice
import com.example.data.model.LongDistance
import com.example.data.model.ParcelType
import com.example.data.model.VehicleType
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The long-distance parsers, error classification, rules and code checks the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class LdRulesTest {

    @Test
    fun parsesTheServersAnswersTolerantly() {
        // Rules: off gives neutral defaults; on keeps sent values and falls back where a key is absent or null.
        LdParse.rules(JSONObject("""{"enabled":false,"max_attempts":9}""")).let { assertFalse(it.enabled); assertEquals(2, it.maxAttempts) }
        val r = LdParse.rules(JSONObject("""{"enabled":true,"max_attempts":null,"code_max_tries":7,"offer_steps":[200,"x",-5,500],
            "wilayas_version":"null","terms_version":3,"contract_required":true}"""))
        assertEquals(2, r.maxAttempts); assertEquals(7, r.codeMaxTries); assertEquals(listOf(200, 500), r.offerSteps)
        assertNull(r.wilayasVersion); assertEquals(3, r.termsVersion); assertTrue(r.contractRequired)
        assertEquals(listOf(200, 500, 800), LdParse.rules(JSONObject("""{"enabled":true,"offer_steps":[]}""")).offerSteps)
        // Wilayas sorted by code, those without a valid code dropped.
        val ws = LdParse.wilayas(JSONObject("""{"wilayas":[{"code":31,"fr":"Oran","ar":"وهران"},{"code":0,"fr":"X"},{"fr":"Y"},{"code":16,"fr":"Alger","ar":"الجزائر"}]}"""))
        assertEquals(listOf(16, 31), ws.map { it.code })
        // Rappel: strings and objects mixed, blanks and text-less objects skipped; nothing usable gives null.
        val rap = LdParse.rappel(JSONObject("""{"items":["a"," ",{"id":"r3","text":"c"},{"id":"r4"}],"numbers":{"price":1500,"bad":"x"},"hash":"h1","terms_version":2}"""))!!
        assertEquals(listOf("1" to "a", "r3" to "c"), rap.items.map { it.id to it.text })
        assertEquals(mapOf("price" to 1500.0), rap.numbers)
        assertEquals(2, rap.ack().version); assertEquals("h1", rap.ack().hash); assertEquals("SENDER", rap.role)
        assertNull(LdParse.rappel(JSONObject("""{"items":[" ",{"id":"x"}]}""")))
        // Codes: blank or "null" is no code.
        val c = LdParse.codes(JSONObject("""{"pickup_code":"","delivery_code":"0042"}"""))
        assertNull(c.pickup); assertEquals("0042", c.delivery)
        // Offers: an offer without a positive id is skipped; a zero step falls back to 200; dates read as ms.
        val o = LdParse.offers(JSONObject("""{"status":"PENDING","price":1500,"price_step":0,"offers":[{"amount":9},
            {"id":7,"courier_name":"Yacine","amount":1600,"expires_in_s":300,"departure_at":"2030-01-02T08:00:00Z","has_trip":true}]}"""))
        assertEquals(listOf(7L), o.offers.map { it.id }); assertEquals(200, o.priceStep)
        assertEquals(java.time.Instant.parse("2030-01-02T08:00:00Z").toEpochMilli(), o.offers[0].departureAtMs)
        assertTrue(o.offers[0].hasTrip); assertNull(o.offers[0].rating)
        // Info: absent sub-object is null; pickup code needed by default; absent dates are 0.
        assertNull(LdParse.info(null))
        val i = LdParse.info(JSONObject("""{"return_id":55,"failed_attempts":1}"""))!!
        assertTrue(i.pickupCodeNeeded); assertEquals(55L, i.returnId); assertNull(i.returnOf); assertEquals(0L, i.departureAtMs)
        // Trips: one without an id is dropped, the others kept.
        assertEquals(listOf(3L), LdParse.trips(JSONArray("""[{"capacity":2},{"id":3,"from_wilaya":{"code":16},"to_wilaya":{"code":31}}]""")).map { it.id })
        // Attempt: the return fare and id when the parcel goes back.
        val a = LdParse.attempt(JSONObject("""{"returned":true,"attempts":2,"max_attempts":2,"return_id":90,"return_price":700}"""))
        assertTrue(a.returned); assertEquals(90L, a.returnId); assertEquals(700.0, a.returnPrice!!, 0.0)
    }

    @Test
    fun classifiesTheServersRefusals() {
        assertEquals(Kind.NETWORK, LdError.from(-1, "Trop de codes faux").kind)
        // The server's code wins over any text.
        assertEquals(Kind.TERMS_REQUIRED, LdError.from(428, "Code incorrect", "LD_TERMS_REQUIRED").kind)
        assertEquals(Kind.ROLE_LIVREUR, LdError.from(403, "x", "ROLE_LIVREUR").kind)
        // The lock and missing-code texts win over "incorrect"; only a wrong code keeps its tries.
        assertEquals(Kind.CODE_LOCKED, LdError.from(423, "Trop de codes faux : code incorrect").kind)
        assertEquals(Kind.CODE_MISSING, LdError.from(409, "Pas encore de code pour ce colis").kind)
        val wrong = LdError.from(422, "Code incorrect, encore 2 essais")
        assertEquals(Kind.WRONG_CODE, wrong.kind); assertEquals(2, wrong.triesLeft)
        assertNull(LdError.from(422, "Offre trop haute, encore 2 essais").triesLeft)
        assertEquals(Kind.OFFER_BOUNDS, LdError.from(422, "Le prix doit dépasser 900 DA").kind)
        assertEquals(Kind.TAKEN, LdError.from(409, "Course déjà prise par un autre livreur").kind)
        assertEquals(Kind.TIME, LdError.from(422, "La date souhaitée est passée").kind)
        assertEquals(Kind.SAME_WILAYA, LdError.from(422, "Départ et arrivée dans la même wilaya").kind)
        assertEquals(Kind.CLOSED, LdError.from(403, "Le service longue distance n'est pas encore ouvert").kind)
        assertEquals(Kind.NOT_COURIER, LdError.from(403, "Réservé aux livreurs validés").kind)
        assertEquals(Kind.EXPIRED, LdError.from(409, "Offre expirée").kind)
        // Statuses decide only when no text matched.
        assertEquals(Kind.PHOTO_INVALID, LdError.from(413, "trop lourd").kind)
        assertEquals(Kind.TOO_MANY, LdError.from(429, "Trop d'offres sur ce colis").kind)
        assertEquals(Kind.OTHER, LdError.from(500, "  ").kind); assertNull(LdError.from(500, "  ").detail)
        // The body's detail (string or validation array) feeds the same rules; non-JSON gives no detail.
        assertEquals(Kind.TAKEN, LdError.fromResponse(409, """{"detail":"Ce colis a déjà un livreur"}""").kind)
        assertEquals("Champ requis", LdError.detailOf("""{"detail":[{"msg":"Champ requis"}]}"""))
        assertNull(LdError.detailOf("<html>502</html>"))
        assertEquals(Kind.TERMS_OUTDATED, LdError.fromResponse(428, """{"detail":"Conditions mises à jour","code":"LD_TERMS_OUTDATED"}""").kind)
    }

    @Test
    fun routePriceAndCodeRules() {
        // A route is long distance only between two distinct valid wilayas.
        assertTrue(LongDistance.isLongDistance(16, 31))
        assertFalse(LongDistance.isLongDistance(16, 16)); assertFalse(LongDistance.isLongDistance(16, null))
        assertFalse(LongDistance.isLongDistance(0, 31)); assertFalse(LongDistance.isLongDistance(16, 100))
        // Weight: comma decimal, unit text dropped, out of (0, 2000] refused.
        assertEquals(12.5, LongDistance.weightKg("12,5 kg")!!, 0.0)
        assertNull(LongDistance.weightKg("0")); assertNull(LongDistance.weightKg("2001")); assertNull(LongDistance.weightKg("1.2.3"))
        // Size: the larger of the type hint and the weight class.
        assertEquals("L", LongDistance.sizeClass(ParcelType.HEAVY, 3.0))
        assertEquals("L", LongDistance.sizeClass(ParcelType.SMALL_PARCEL, 20.0))
        assertEquals("S", LongDistance.sizeClass(ParcelType.SMALL_PARCEL, null))
        // Courier eligibility: certification first, then the vehicle.
        assertEquals(LongDistance.CourierBlock.NOT_CERTIFIED, LongDistance.courierBlock(false, VehicleType.SCOOTER))
        assertEquals(LongDistance.CourierBlock.VEHICLE, LongDistance.courierBlock(true, VehicleType.SCOOTER))
        assertNull(LongDistance.courierBlock(true, VehicleType.CAR))
        // Sender price: steps stay inside the quote's bounds, raise targets stop at the ceiling.
        assertEquals(1000.0, LdPrice.step(950.0, -100, 1000.0, 2000.0), 0.0)
        assertEquals(2000.0, LdPrice.step(1950.0, 100, 1000.0, 2000.0), 0.0)
        assertFalse(LdPrice.canLower(1050.0, 100, 1000.0)); assertTrue(LdPrice.canRaise(1900.0, 100, 2000.0))
        assertEquals(1500.0, LdPrice.keepInQuote(null, 1500.0, 900.0, 2250.0), 0.0)
        assertEquals(1010.0, LdPrice.raiseTarget(1000.0, 5, 1030.0)!!, 0.0)
        assertEquals(1005.0, LdPrice.raiseTarget(1000.0, 5, 1005.0)!!, 0.0)
        assertNull(LdPrice.raiseTarget(1000.0, 200, 1000.0))
        // Handover code: ASCII digits kept (Arabic-Indic ones converted), four make a full code.
        assertEquals("1234", LdCode.clean("12-34-5"))
        assertEquals("0123", LdCode.clean("٠١٢٣"))
        assertTrue(LdCode.ready("0042")); assertFalse(LdCode.ready("042")); assertFalse(LdCode.ready("12a4"))
    }
}
