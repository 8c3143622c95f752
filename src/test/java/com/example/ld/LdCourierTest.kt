package com.example.ld

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.location.LocationManager
import androidx.compose.ui.semantics.SemanticsProperties
import com.example.AppDriver
import com.example.data.model.LdTimes
import org.robolectric.Shadows.shadowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The courier's long-distance side, from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class LdCourierTest {

    @Test
    fun announcesThenCancelsATrip() {
        framesFollowTheClock()
        val app = AppDriver()
        val phone = "0772" + (100000 + System.nanoTime() % 900000)
        app.signUpCourier(phone)
        app.tap("courier_tab_account")
        app.tap("row_trips")
        app.tap("ld_announce_toggle")
        app.tap("ld_trip_from"); app.tap("ld_trip_from_16")
        app.tap("ld_trip_to"); app.tap("ld_trip_to_31")
        app.tap("ld_trip_capacity_plus")
        app.tap("ld_announce_btn")
        val server = AppDriver.server
        assertTrue(app.waitUntil { server.trips.values.any { it.courierPhone.endsWith(phone.takeLast(9)) } })
        val trip = server.trips.values.single { it.courierPhone.endsWith(phone.takeLast(9)) }
        assertEquals(16, trip.from); assertEquals(31, trip.to); assertEquals(3, trip.capacity)
        assertTrue(trip.departureAt > server.now())
        assertTrue(app.waitUntil { app.has("ld_trip_${trip.id}") })
        app.tap("ld_trip_cancel_${trip.id}")
        app.tapText("Cancel this trip", last = true)
        assertTrue(app.waitUntil { trip.status == "CANCELLED" && !app.has("ld_trip_${trip.id}") })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun reportsAFailedAttemptARefusedPaymentAndTheReturn() {
        framesFollowTheClock()
        val app = AppDriver()
        val phone = "0773" + (100000 + System.nanoTime() % 900000)
        val sender = "0554" + (100000 + System.nanoTime() % 900000)
        app.signUpCourier(phone)
        // The courier is somewhere in Oran, with the location permission.
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.7; longitude = -0.63; time = System.currentTimeMillis() })
        // A sender books Alger → Oran (the other side); the courier accepts it in the feed with a later departure,
        // once the reminder before accepting is ticked: the terms are required, so the accept carries their acknowledgement.
        val id = org.json.JSONObject(http("POST", "/api/long-distance/bookings", """{"sender_phone":"$sender","sender_name":"Amina",
            "recipient_phone":"0661223344","recipient_name":"Karim","from_wilaya":16,"to_wilaya":31}""")).getLong("id")
        val d = AppDriver.server.deliveries[id]!!
        app.tap("courier_tab_jobs")
        check(app.waitUntil(30_000) { app.laidOut(); app.has("job_accept_$id") }) { app.allTexts().toString() }
        AppDriver.server.tariffs["contract_required"] = true
        try {
            app.tap("job_accept_$id")
            check(app.waitUntil { app.allTexts().any { "Demandez le code de ramassage" in it } }) { app.allTexts().toString() }
            app.tap("ld_departure_plus")
            val departure = app.textOf("ld_departure_value")
            assertTrue(app.find("ld_sheet_send")!!.config.contains(SemanticsProperties.Disabled))
            app.tap("ld_rappel_ok")
            app.tap("ld_sheet_send")
            assertTrue(app.waitUntil { d.status == "ASSIGNED" })
            assertEquals(departure, LdTimes.label(d.ld!!.departureAt, "en"))
        } finally { AppDriver.server.tariffs["contract_required"] = false }
        if (app.waitUntil(3_000) { app.has("accepted_pay_ok") }) app.tap("accepted_pay_ok")
        // Picked up with the parcel photo and the sender's code, then the recipient is absent.
        app.pickUp(d.ld!!.pickupCode)
        assertTrue(app.waitUntil { d.status == "IN_TRANSIT" })
        app.tap("active_ld_absent")
        assertTrue(app.waitUntil { d.ld!!.failedAttempts == 1 })
        assertEquals(35.7, d.courierLat!!, 0.0)
        // The recipient refuses to pay: the parcel goes back to the sender.
        app.tap("active_refuse"); app.tap("active_refuse_yes")
        assertTrue(app.waitUntil { d.returnReason == "RECIPIENT_REFUSED_PAYMENT" })
        app.tap("active_returned")
        assertTrue(app.waitUntil { d.status == "RETURNED" })
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun offersOnAFeedParcelWinsItAndDeliversIt() {
        framesFollowTheClock()
        val app = AppDriver()
        val phone = "0774" + (100000 + System.nanoTime() % 900000)
        val sender = "0555" + (100000 + System.nanoTime() % 900000)
        app.signUpCourier(phone)
        // The courier's paired phone announced Alger → Oran (announcing in the app is tested above); a sender books that route.
        check(app.waitUntil { com.example.pairing.PairingManager.store?.header() != null })
        http("POST", "/api/long-distance/trips", """{"courier_phone":"$phone","from_wilaya":16,"to_wilaya":31,
            "departure_at":"${java.time.Instant.now().plusSeconds(86_400)}","capacity":2}""", device = com.example.pairing.PairingManager.store?.header())
        val id = org.json.JSONObject(http("POST", "/api/long-distance/bookings", """{"sender_phone":"$sender","sender_name":"Amina",
            "recipient_phone":"0661223344","recipient_name":"Karim","from_wilaya":16,"to_wilaya":31}""")).getLong("id")
        val d = AppDriver.server.deliveries[id]!!
        // The parcel shows in the Jobs feed; the courier offers with its own departure and arrival.
        app.tap("courier_tab_jobs")
        check(app.waitUntil(30_000) { app.laidOut(); app.has("job_counter_$id") }) { app.allTexts().toString() }
        app.tap("job_counter_$id")
        app.tap("ld_arrival_plus")
        val times = app.textOf("ld_departure_value") to app.textOf("ld_arrival_value")
        check(app.waitUntil { app.allTexts().any { "Demandez le code de ramassage" in it } }) { app.allTexts().toString() }
        app.tap("ld_rappel_ok")
        app.tap("ld_sheet_send")
        assertTrue(app.waitUntil { AppDriver.server.offers.values.any { it.deliveryId == id } })
        val offer = AppDriver.server.offers.values.single { it.deliveryId == id }
        assertTrue(offer.tripId != null)
        assertEquals(times, LdTimes.label(offer.departureAt, "en") to LdTimes.label(offer.arrivalAt, "en"))
        // The sender chooses it; the won job becomes the courier's active one.
        http("POST", "/api/long-distance/bookings/$id/offers/${offer.id}/choose", """{"sender_phone":"$sender"}""")
        check(app.waitUntil(40_000) { app.laidOut(); app.has("active_picked_up") }) { app.allTexts().toString() }
        // A wrong pickup code is refused and costs a try; the right one picks the parcel up.
        val l = d.ld!!
        app.pickUp("%04d".format((l.pickupCode.toInt() + 1) % 10_000))
        assertTrue(app.waitUntil { app.has("active_ld_tries") && app.textOf("active_ld_tries").startsWith("4") })
        assertEquals("ASSIGNED", d.status)
        app.write("active_ld_code", l.pickupCode); app.tap("active_picked_up")
        assertTrue(app.waitUntil { d.status == "IN_TRANSIT" })
        assertTrue(l.photos["PICKUP"]!!.isNotEmpty())
        // Delivered with the recipient's code.
        app.write("active_ld_code", l.deliveryCode); app.tap("active_delivered")
        assertTrue(app.waitUntil { d.status == "DELIVERED" })
        assertTrue(!l.withoutCode)
    }
}

/** Lays the compose roots out, as a frame would, so a tab's lazy list shows its items. */
private fun AppDriver.laidOut() {
    fun roots(v: android.view.View): List<androidx.compose.ui.platform.ViewRootForTest> =
        (v as? androidx.compose.ui.platform.ViewRootForTest)?.let { listOf(it) }
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { roots(g.getChildAt(it)) } }.orEmpty()
    roots(activity.window.decorView).forEach { it.measureAndLayoutForTest() }
}

/** At pickup: the parcel photo (the camera writes its shot into the app's file), then [code] entered. */
private fun AppDriver.pickUp(code: String) {
    if (!has("active_ld_photo_done")) {
        // FileProvider keeps the paths of the first test's data directory (a static map); each test has its own.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        tap("active_ld_photo")
        val asked = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .first { it.intent.action == android.provider.MediaStore.ACTION_IMAGE_CAPTURE }
        java.io.File(activity.cacheDir, "id_captures/id_capture.jpg").outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent())
        check(waitUntil { has("active_ld_photo_done") }) { allTexts().toString() }
    }
    write("active_ld_code", code)
    tap("active_picked_up")
}

/** Signs a courier (car) up through the app; the admin approves; the courier tabs show. */
fun AppDriver.signUpCourier(phone: String) {
    tap("terms_agree_row"); tap("terms_accept_btn"); tap("role_courier")
    write("signup_phone_input", phone); tap("signup_phone_continue")
    write("signup_name_input", "Yacine"); tapText("Car"); tap("signup_finish")
    check(waitUntil { allTexts().any { "Check again" in it } }) { allTexts().toString() }
    approve(phone)
    tapText("Check again")
    check(waitUntil { has("courier_tab_bar") }) { allTexts().toString() }
}
