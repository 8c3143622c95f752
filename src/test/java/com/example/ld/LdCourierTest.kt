package com.example.ld

import com.example.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The courier's long-distance side, from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class LdCourierTest {

    @Test
    fun announcesThenCancelsATrip() {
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
