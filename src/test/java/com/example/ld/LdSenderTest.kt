package com.example.ld

import android.content.Intent
import android.graphics.Bitmap
import com.example.AppDriver
import com.example.data.model.LdTimes
import com.example.pairing.PairingManager
import com.example.sender.setTariffs
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The sender's long-distance booking, from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class LdSenderTest {

    @Test
    fun booksAcrossWilayasWithConsentAndSeesTheCodes() {
        framesFollowTheClock()
        val app = AppDriver()
        val phone = "0551" + (100000 + System.nanoTime() % 900000)
        val id = app.bookLd(phone)
        val d = AppDriver.server.deliveries[id]!!
        assertEquals(16, d.ld!!.from); assertEquals(31, d.ld!!.to)
        assertEquals("Bab El Oued", d.ld!!.fromCommune)
        assertEquals(3.5, d.ld!!.weightKg!!, 0.0)
        assertEquals(12000.0, d.ld!!.declaredValue, 0.0)
        assertTrue(d.ld!!.desiredDate != null)
        // The Send button named the price that was booked (not a city fare).
        assertEquals(sendLabel, d.price.toLong().toString(), sendLabel.substringAfter("·").filter { it.isDigit() })
        assertEquals(d.ld!!.pickupCode, app.textOf("ld_booked_pickup_code"))
        assertEquals(d.ld!!.deliveryCode, app.textOf("ld_booked_delivery_code"))
        // The delivery code goes to the recipient by SMS, WhatsApp or the share sheet.
        val started = shadowOf(app.activity.application)
        app.tap("ld_booked_sms")
        started.nextStartedActivity.let { assertEquals(Intent.ACTION_SENDTO, it.action); assertTrue(it.getStringExtra("sms_body")!!.contains(d.ld!!.deliveryCode)) }
        app.tap("ld_booked_whatsapp")
        assertTrue(started.nextStartedActivity.dataString!!.contains(d.ld!!.deliveryCode))
        app.tap("ld_booked_share")
        started.nextStartedActivity.let { i ->
            val inner = (i.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: i)
            assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT)!!.contains(d.ld!!.deliveryCode))
        }
        app.tap("ld_booked_ok")
        assertTrue(app.waitUntil { !app.has("ld_booked_dialog") })
    }

    @Test
    fun booksCheragaToOranWithoutThePickersAtThePriceShown() {
        framesFollowTheClock()
        // With a city radius, the route is checked by the wilayas located for its points (else it were too far).
        setTariffs("city_max_km" to 40)
        try {
            val app = AppDriver()
            app.signUpSender("0557" + (100000 + System.nanoTime() % 900000))
            // The route alone, no wilaya picker opened, leads to the long-distance steps once both points are located.
            app.tap("pickup_Cheraga"); app.tap("dropoff_Oran (West)")
            check(app.waitUntil { app.has("ld_weight_input") || app.tap("where_continue").let { false } }) { app.allTexts().toString() }
            app.tap("what_continue")
            app.write("who_name", "Karim"); app.write("who_phone", "0661223344"); app.tap("who_continue")
            fun shown() = app.textOf("ld_price").filter { it.isDigit() }.toLong()
            val quote = shown()
            app.tap("ld_price_plus"); app.tap("ld_price_plus")
            // Each tap adds a step; the pay line and the booking carry the price shown.
            val price = shown()
            assertEquals(quote + 2 * com.example.data.model.LongDistance.SENDER_STEP, price)
            assertTrue(app.allTexts().toString(), app.allTexts().any { it.startsWith("Fare") && it.filter(Char::isDigit) == "$price" })
            val before = AppDriver.server.deliveries.keys.toSet()
            app.tap("review_ld_rappel_ok"); app.tap("review_send")
            check(app.waitUntil { app.has("ld_booked_dialog") }) { app.allTexts().toString() }
            assertEquals(price, AppDriver.server.deliveries.values.single { it.id !in before }.price.toLong())
        } finally { setTariffs("city_max_km" to org.json.JSONObject.NULL) }
    }

    @Test
    fun raisesThePriceThenChoosesACouriersOffer() {
        framesFollowTheClock()
        val app = AppDriver()
        val id = app.bookLd("0552" + (100000 + System.nanoTime() % 900000))
        app.tap("ld_booked_ok")
        val courier = approvedCourier("0771" + (100000 + System.nanoTime() % 900000))
        val d = AppDriver.server.deliveries[id]!!
        // The courier's offer comes from another phone (the app here is the sender's, bound to its number).
        http("POST", "/api/deliveries/$id/offers", """{"courier_phone":"$courier","courier_name":"Yacine","amount":${d.ld!!.maxPrice}}""")
        val offer = AppDriver.server.offers.values.single { it.deliveryId == id }
        app.openTrack()
        assertTrue(app.waitUntil { app.has("ld_offer_${offer.id}") })
        val before = d.price
        app.tap("ld_raise_btn")
        assertTrue(app.waitUntil { d.price > before })
        app.tap("ld_offer_choose_${offer.id}")
        app.tapText("Accept")
        assertTrue(app.waitUntil { d.status == "ASSIGNED" })
        assertEquals(d.ld!!.maxPrice, d.price, 0.0)
        assertTrue(d.courierPhone!!.endsWith(courier.takeLast(9)))
    }

    @Test
    fun tracksTheParcelAndRenewsItsCodes() {
        framesFollowTheClock()
        val app = AppDriver()
        val id = app.bookLd("0553" + (100000 + System.nanoTime() % 900000))
        app.tap("ld_booked_ok")
        val l = AppDriver.server.deliveries[id]!!.ld!!
        app.openTrack()
        assertEquals(l.pickupCode, app.textOf("ld_pickup_code"))
        assertTrue(app.textOf("ld_track_panel").isNotEmpty())
        val old = l.pickupCode to l.deliveryCode
        app.tap("ld_codes_new")
        app.tapText("Get new codes", last = true)
        assertTrue(app.waitUntil { app.textOf("ld_delivery_code") == l.deliveryCode && app.textOf("ld_pickup_code") == l.pickupCode })
        assertTrue(old != (l.pickupCode to l.deliveryCode))
    }

    @Test
    fun seesTheCouriersTimesThePhotoAndThePickupWithTheCode() {
        framesFollowTheClock()
        val app = AppDriver()
        val phone = "0555" + (100000 + System.nanoTime() % 900000)
        val id = app.bookLd(phone)
        app.tap("ld_booked_ok")
        app.openTrack()
        assertTrue(!app.has("ld_photo_PICKUP"))
        // The courier's side: an offer with its times, chosen; the parcel photo; the pickup with the sender's code.
        val courier = approvedCourier("0775" + (100000 + System.nanoTime() % 900000))
        val d = AppDriver.server.deliveries[id]!!
        val departure = java.time.Instant.now().plusSeconds(3 * 3600).truncatedTo(java.time.temporal.ChronoUnit.MINUTES)
        http("POST", "/api/deliveries/$id/offers", """{"courier_phone":"$courier","courier_name":"Yacine","amount":${d.ld!!.maxPrice},
            "departure_at":"$departure","arrival_at":"${departure.plusSeconds(6 * 3600)}"}""")
        val offer = AppDriver.server.offers.values.single { it.deliveryId == id }
        http("POST", "/api/long-distance/bookings/$id/offers/${offer.id}/choose", """{"sender_phone":"$phone"}""", device = PairingManager.store?.header())
        val jpeg = java.io.ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        http("POST", "/api/long-distance/jobs/$id/photo", """{"courier_phone":"$courier","kind":"PICKUP",
            "b64":"${java.util.Base64.getEncoder().encodeToString(jpeg)}"}""")
        http("POST", "/api/deliveries/$id/transit", """{"courier_phone":"$courier","code":"${d.ld!!.pickupCode}"}""")
        assertTrue(app.allTexts().toString(), app.waitUntil(40_000) {
            app.has("ld_photo_PICKUP") && app.allTexts().any { "picked up with your code" in it }
        })
        assertTrue(app.allTexts().any { "Departure " + LdTimes.label(departure.toEpochMilli(), "en") in it })
    }

    @Test
    fun getsTheReceivingCodeWhenTheParcelComesBack() {
        framesFollowTheClock()
        val app = AppDriver()
        val phone = "0556" + (100000 + System.nanoTime() % 900000)
        val id = app.bookLd(phone)
        app.tap("ld_booked_ok")
        // The other side: a courier's offer is chosen, the parcel picked up, the recipient absent twice.
        val courier = approvedCourier("0774" + (100000 + System.nanoTime() % 900000))
        val d = AppDriver.server.deliveries[id]!!
        http("POST", "/api/deliveries/$id/offers", """{"courier_phone":"$courier","courier_name":"Yacine","amount":${d.ld!!.maxPrice}}""")
        val offer = AppDriver.server.offers.values.single { it.deliveryId == id }
        http("POST", "/api/long-distance/bookings/$id/offers/${offer.id}/choose", """{"sender_phone":"$phone"}""", device = PairingManager.store?.header())
        http("POST", "/api/deliveries/$id/transit", """{"courier_phone":"$courier","code":"${d.ld!!.pickupCode}"}""")
        repeat(2) { http("POST", "/api/long-distance/jobs/$id/attempt", """{"courier_phone":"$courier"}""") }
        val back = AppDriver.server.deliveries[d.ld!!.returnId!!]!!
        app.openTrack()
        assertTrue(app.allTexts().toString(), app.waitUntil(30_000) { app.textOf("track_hero_title") == "Parcel coming back" })
        app.tapText("Get my receiving code")
        assertTrue(app.allTexts().toString(), app.waitUntil { app.textOf("ld_code_row") == back.ld!!.deliveryCode })
        // The sender gives the code, the courier hands the parcel back: the Track tab says it was returned.
        http("POST", "/api/deliveries/${back.id}/complete", """{"courier_phone":"$courier","code":"${back.ld!!.deliveryCode}"}""")
        assertTrue(app.allTexts().toString(), app.waitUntil(40_000) { app.textOf("track_hero_title") == "Parcel returned" })
        assertTrue(app.allTexts().toString(), app.allTexts().contains("Returned — fare to pay"))
    }
}

/** What the review step's Send button said at the last booking. */
var sendLabel = ""

/** Signs a sender up and books Alger → Oran through the send flow; the server's id of the booking. */
fun AppDriver.bookLd(phone: String): Long {
    signUpSender(phone)
    tap("ld_open_pickers")
    tap("ld_from_wilaya"); tap("ld_from_wilaya_16")
    tap("ld_to_wilaya"); tap("ld_to_wilaya_31")
    write("ld_from_commune", "Bab"); tap("ld_from_commune_suggestion")
    write("ld_to_commune", "Es Senia")
    tap("pickup_Hydra"); tap("dropoff_El Biar")
    check(waitUntil { has("send_what_root") }) { allTexts().toString() }
    write("ld_weight_input", "3.5"); write("ld_declared_input", "12000"); tap("ld_desired_1")
    tap("what_continue")
    write("who_name", "Karim"); write("who_phone", "0661223344"); tap("who_continue")
    check(waitUntil { has("ld_price_plus") }) { allTexts().toString() }
    val before = AppDriver.server.deliveries.keys.toSet()
    tap("ld_price_plus")
    tap("review_ld_rappel_ok")
    sendLabel = textOf("review_send")
    tap("review_send")
    check(waitUntil { has("ld_booked_dialog") }) { allTexts().toString() }
    return AppDriver.server.deliveries.keys.first { it !in before }
}

/** Signs a sender up from the app's start; the admin approves it and the send flow opens. */
fun AppDriver.signUpSender(phone: String) {
    tap("terms_agree_row"); tap("terms_accept_btn"); tap("role_sender")
    write("signup_name", "Amina"); write("signup_phone", phone); tap("signup_submit")
    check(waitUntil { has("sender_waiting_refresh") }) { allTexts().toString() }
    approve(phone); tap("sender_waiting_refresh")
    check(waitUntil { has("send_where_root") }) { allTexts().toString() }
}

/** A booking opens the Track tab on its order: the long-distance panel shows. */
fun AppDriver.openTrack() {
    check(waitUntil { has("ld_track_panel") }) { allTexts().toString() }
}

/** A courier account registered and approved on the stand-in (the admin's side); its phone. */
fun approvedCourier(phone: String): String {
    http("POST", "/api/couriers/register", """{"phone":"$phone","full_name":"Yacine","vehicle_type":"CAR","role":"COURIER"}""")
    approve(phone)
    return phone
}
