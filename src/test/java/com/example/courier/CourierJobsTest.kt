/*
 * Runs courier scenarios from the app's start, checking both the screen and AppDriver.server. The
 * Courier helpers sign in an approved courier, book jobs as a sender and change the server's
 * tariffs. Waits for a job to reach the feed allow up to 25 s. Tests that change tariffs, such as
 * the pricing mode, cancel limit or referral credit, set them back in a finally block, because the
 * server is shared by all tests in the sandbox. The late-sync test likewise removes its ApiHttp
 * interceptor in finally.
 */
package com.example.courier

import android.provider.Settings
import com.example.AppDriver
import com.example.api.ApiHttp
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The further courier jobs, each from the app's start. */
@RunWith(RobolectricTestRunner::class)
class CourierJobsTest {

    @Test
    fun goesOfflineAndBackOnline() {
        // The server's push record is read under the same number written without the country code
        // and spaces.
        val app = Courier.approved("+213 555 10 20 31")
        val key = "0555102031"
        // The online state is checked on the server. The switch on the account tab turns it off,
        // and the offline card on the jobs tab offers the way back.
        app.expect("online on the server") { AppDriver.server.push[key]?.get("online") == true }
        app.tap("courier_tab_account")
        app.tap("courier_online_switch")
        app.expect("offline on the server") { AppDriver.server.push[key]?.get("online") == false }
        app.tap("courier_tab_jobs")
        app.expect("the offline card") { app.has("jobs_offline") }
        app.tap("go_online_btn")
        app.expect("online again") { AppDriver.server.push[key]?.get("online") == true && !app.has("jobs_offline") }
    }

    @Test
    fun feedRingsForANewJobAndKeepsToTheVehicleAndTheRadius() {
        // The courier is placed at these coordinates. The Oran booking lies outside the pickup
        // radius, while the Kouba one is nearby.
        val algiers = 36.7700 to 3.0550
        val app = Courier.approved("+213 555 10 20 32", vehicle = "Mini-truck", at = algiers)
        app.expect("the feed loaded") { app.has("courses_tab") && !app.has("jobs_loading") }
        val bulk = Courier.book("0770 11 22 34", parcel = "BULK", pickup = "Entrepot Kouba", at = 36.7300 to 3.0800)
        val pizza = Courier.book("0770 11 22 34", parcel = "PIZZA", pickup = "Pizzeria Hydra")
        val oran = Courier.book("0770 11 22 34", parcel = "BULK", pickup = "Port d'Oran", at = 35.7100 to -0.6400)
        // The pizza and Oran checks are made only once the bulk job has arrived. They therefore
        // pass only if the feed has already left those jobs out.
        app.expect("a bulk job reaches the mini-truck", 25_000) { app.inFeed(bulk) }
        assertFalse("a pizza is not for a mini-truck", app.inFeed(pizza))
        assertFalse("Oran is out of the radius", app.inFeed(oran))
        // Robolectric's shadow NotificationManager records the posted notifications, so the
        // new-job ring is found by its title, the English c_ring_1 translation.
        val nm = shadowOf(app.activity.getSystemService(android.app.NotificationManager::class.java))
        assertTrue("new-job notification: " + nm.allNotifications.map { it.extras.getCharSequence(android.app.Notification.EXTRA_TITLE) }, nm.allNotifications.any {
            it.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)?.toString() == com.example.ui.components.Translations.get("c_ring_1", "en")
        })
        // The vehicle page: a scooter carries the pizza.
        app.tap("courier_tab_account")
        // Switching the vehicle to a scooter changes which parcels the feed accepts, and the pizza
        // then appears.
        app.tap("row_vehicle")
        app.tap("vehicle_SCOOTER")
        app.tap("courier_tab_jobs")
        app.expect("the pizza reaches the scooter", 25_000) { app.inFeed(pizza) }
    }

    @Test
    fun runsAParcelBookedOnTheSendersScreensToDelivered() {
        val sender = com.example.sender.signedUpSender()
        com.example.sender.bookParcel(sender) // Kouba Central to Ben Omar: the booking carries both map points
        val app = Courier.approved("+213 555 10 20 38", after = sender)
        // The job just booked through the sender's screens is taken as the largest key in
        // server.deliveries.
        val id = AppDriver.server.deliveries.keys.max()
        assertTrue(AppDriver.server.deliveries[id]!!.run { pickupLat != null && dropoffLat != null })
        app.expect("the booked job in the feed", 25_000) { app.inFeed(id) }
        app.tap("job_accept_$id")
        // A payment confirmation may appear after accepting. It is dismissed only if it shows
        // within 3 s.
        if (app.waitUntil(3_000) { app.has("accepted_pay_ok") }) app.tap("accepted_pay_ok")
        // The job in progress opens with its map and the pick-up step.
        app.tap("active_picked_up")
        app.expect("in transit") { Courier.status(id) == "IN_TRANSIT" }
        app.tap("active_delivered")
        app.expect("delivered") { Courier.status(id) == "DELIVERED" }
    }

    @Test
    fun counterOffersAPriceThatTheSenderChooses() {
        val app = Courier.approved("+213 555 10 20 33")
        // OFFERS mode allows counter-offers. It is on only while this job is booked, and FIXED is
        // set back even if booking fails.
        Courier.tariffs("""{"pricing_mode":"OFFERS"}""")
        val id = try { Courier.book("0770 11 22 35", price = 400.0) } finally { Courier.tariffs("""{"pricing_mode":"FIXED"}""") }
        app.expect("the job in the feed", 25_000) { app.inFeed(id) }
        app.tap("job_counter_$id")
        app.tap("offer_send")
        // Reads the offers as the sender would. The countered amount must exceed the booked 400.
        val offers = Courier.asSender { com.example.api.OffersApi.snapshot(id, "0770112235").getOrThrow() }
        assertEquals(1, offers.offers.size)
        assertTrue(offers.offers[0].amount > 400.0)
        app.expect("the waiting offer on the card") { app.has("job_offer_$id") }
        // The sender chooses it: the job becomes this courier's, in progress.
        Courier.asSender { com.example.api.OffersApi.choose(id, offers.offers[0].id, "0770112235").getOrThrow() }
        // Once chosen, the job moves to the courier's active screen, which shows its id.
        app.expect("the won job in progress", 25_000) { app.has("active_job_no") && app.sees("$id") }
        assertEquals("ASSIGNED", Courier.status(id))
    }

    @Test
    fun pickUpAndDeliveryTakenWhileTheStatusSyncAnswersLateStay() {
        val app = Courier.approved("+213 555 10 20 37")
        val id = Courier.book("0770 11 22 38")
        app.expect("the job in the feed", 25_000) { app.inFeed(id) }
        // The server answers the status sync late: its answer waits until the job is picked up and delivered.
        val asked = CountDownLatch(1); val answer = CountDownLatch(1)
        // Holds only this job's status request: it counts down asked when the request arrives,
        // then waits for answer. Every request passes on with the device header added by
        // PairingManager's decorator.
        ApiHttp.testInterceptor = Interceptor { chain ->
            if (chain.request().url.encodedPath.endsWith("/$id/status")) { asked.countDown(); answer.await() }
            chain.proceed(com.example.pairing.PairingManager.decoratorForTests().decorate(chain.request())) // the phone's device header, as sent
        }
        try {
            app.tap("job_accept_$id")
            if (app.waitUntil(3_000) { app.has("accepted_pay_ok") }) app.tap("accepted_pay_ok")
            // Waits until the status sync is in flight, then picks up and delivers while its
            // answer is still held.
            app.expect("the sync asking", 20_000) { asked.count == 0L }
            app.tap("active_picked_up")
            app.tap("active_delivered")
            app.expect("delivered") { AppDriver.server.deliveries[id]?.status == "DELIVERED" }
            // Releases the late answer. The screen must keep the delivered state rather than go
            // back to the status the sync carried.
            answer.countDown()
            app.settle(3_000)
            app.expect("the job stays delivered") { app.has("active_empty") && !app.has("active_picked_up") }
        } finally { answer.countDown(); ApiHttp.testInterceptor = null }
    }

    @Test
    fun givesBackAJobAndIsPausedAtTheStrikeLimit() {
        val app = Courier.approved("+213 555 10 20 34")
        // With a cancel limit of 1, the first job given back reaches the pause. The finally block
        // sets the limit back to 3.
        Courier.tariffs("""{"cancel_limit":1}""")
        try {
            val a = Courier.book("0770 11 22 36")
            app.expect("the job in the feed", 25_000) { app.inFeed(a) }
            app.tap("job_accept_$a")
            if (app.waitUntil(3_000) { app.has("accepted_pay_ok") }) app.tap("accepted_pay_ok")
            app.tap("active_giveback")
            app.tap("Yes, give back")
            app.expect("back in the pool") { Courier.status(a) == "PENDING" }
            app.expect("no active job") { app.has("active_empty") }
            // At the limit the server pauses the courier: the next start shows the paused band.
            val again = AppDriver()
            again.tap("courier_tab_jobs")
            again.expect("the paused band") { again.has("courier_paused_band") }
        } finally { Courier.tariffs("""{"cancel_limit":3}""") }
    }

    @Test
    fun chatsWithTheSenderReportsItsPlaceAndCancelsAPickedUpJob() {
        val app = Courier.approved("+213 555 10 20 35", at = 36.7700 to 3.0550)
        val id = Courier.book("0770 11 22 37")
        app.expect("the job in the feed", 25_000) { app.inFeed(id) }
        app.tap("job_accept_$id")
        if (app.waitUntil(3_000) { app.has("accepted_pay_ok") }) app.tap("accepted_pay_ok")
        // The route opens in the maps.
        app.tap("active_route")
        // Robolectric records the next started activity, and the route opens as an ACTION_VIEW
        // intent.
        assertEquals(android.content.Intent.ACTION_VIEW, shadowOf(app.activity.application).nextStartedActivity?.action)
        app.tap("active_chat")
        app.write("courier_chat_input", "I am at the door")
        app.tap("courier_chat_send")
        app.expect("the message on the server") {
            runBlocking { com.example.api.DeliveryChatApi.fetch(id, 0).getOrThrow() }.any { it.text == "I am at the door" }
        }
        // The sender's reply is sent straight through the API, and the chat screen must show it
        // within 20 s.
        runBlocking { com.example.api.DeliveryChatApi.send(id, "SENDER", "Coming down") }
        app.expect("the sender's answer", 20_000) { app.sees("Coming down") }
        app.tap("active_picked_up")
        app.expect("in transit") { Courier.status(id) == "IN_TRANSIT" }
        // While the parcel travels, the phone reports its place (every 15 s) for the sender's map.
        app.expect("the courier's place on the server", 120_000) { AppDriver.server.deliveries[id]?.courierLat == 36.77 }
        app.tap("active_giveback")
        // After pickup, giving back becomes a cancellation, and confirming it cancels the
        // delivery.
        app.tap("Yes, cancel")
        app.expect("cancelled") { Courier.status(id) == "CANCELLED" }
    }

    @Test
    fun asksForBackgroundAlertsShowsTheBadgeAndTakesAReferrer() {
        val referrer = "0556 99 88 77"
        // The referrer is registered and approved through the API before the new courier's app
        // starts.
        Courier.asSender { com.example.api.CourierReportApi.register(phone = referrer, fullName = "Nadia", vehicleType = "CAR", idNumber = null, dateOfBirth = null, idPhotoBase64 = null) }
        Courier.approve(referrer)
        // The referral page names the tariffs' referral credit, the amount that the server credits.
        Courier.tariffs("""{"referral_credit":300}""")
        try {
            val app = Courier.approved("+213 555 10 20 36")
            // Background alerts: asked once; Enable opens the system's battery exemption.
            app.tap("btn_bg_prompt_enable")
            // Robolectric records the next started activity, which must be the
            // battery-optimisation exemption request.
            assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(app.activity.application).nextStartedActivity?.action)
            app.tap("courier_tab_account")
            app.tap("row_cert")
            app.expect("the verified badge") { app.has("certification_done") }
            app.tap("account_back")
            app.tap("row_ref")
            app.expect("the tariffs' amount") { app.sees("You both get 300 DA") }
            app.write("referral_late_input", referrer)
            app.tap("referral_late_validate")
            app.expect("the referral taken") { app.has("referral_done") && app.sees("Nadia received 300 DA") }
            // The server's account for the referrer counts one invitation.
            assertEquals(1, AppDriver.server.account(referrer)?.invited)
        } finally { Courier.tariffs("""{"referral_credit":200}""") }
    }
}
