/*
 * Calls each of the app's API objects directly against AppDriver.server, with no screen involved.
 * The tests cover a delivery's whole life, courier review and referral, tariff publishing, price
 * offers, chat, and the error classifiers. Before each test, the delivery.api system property is
 * pointed at the server's base URL and RoleGuard.lockedRole is reset to null, so a value left by
 * an earlier test does not carry over. The helpers approvedCourier and report build the usual
 * starting point: a registered courier approved by the admin, and a delivery reported with map
 * points. Each test uses its own phone numbers, because accounts stay on the shared server between
 * tests.
 */
package com.example.api

import com.example.AppDriver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's API objects against the server stand-in (Robolectric: the sandbox shares AppDriver.server with the app tests). */
@RunWith(RobolectricTestRunner::class)
class ApiObjectsTest {
    private val server = AppDriver.server

    @Before
    fun pointAtStandIn() {
        // The API objects read this property on each call. errorPathsAsTheClassifiersReadThem
        // relies on that when it switches to an unreachable address partway through a test, and it
        // restores the value afterwards.
        System.setProperty("delivery.api", server.baseUrl)
        RoleGuard.lockedRole = null
    }

    /**
     * Runs a suspending API call to completion on the test thread and returns its value.
     */
    private fun <T> call(block: suspend () -> T): T = runBlocking { block() }

    /**
     * Registers the courier, logs in as admin, then approves, in that order. The courier's id
     * comes from the admin list, and single fails if the phone appears there more than once.
     */
    private fun approvedCourier(phone: String, name: String) = call {
        assertEquals(RegisterResult.Registered, CourierReportApi.register(phone, name, "MOTO", "ID-$phone", "1990-01-01", null))
        val token = AdminApi.login(AppDriver.ADMIN_PASSWORD).getOrThrow()
        val id = AdminApi.listCouriers(token).getOrThrow().single { it.phone == phone }.id
        AdminApi.setCourierStatus(token, id, "approve").getOrThrow()
    }

    /**
     * Reports a delivery with both pickup and dropoff coordinates and returns its server id. The
     * !! fails the test if report returns null.
     */
    private fun report(sender: String, price: Double = 400.0): Long = call {
        DeliveryReportApi.report("Amina", "Karim", "0661000009", "Hydra", "El Biar", "SMALL_PARCEL", price,
            pickupLat = 36.746, pickupLng = 3.033, dropoffLat = 36.768, dropoffLng = 3.029, senderPhoneNumber = sender)
    }!!

    @Test
    fun deliveryReportedAcceptedCompletedAndReadBack() {
        val sender = "0555400001"
        val courier = "0770400001"
        approvedCourier(courier, "Nadir")
        val id = report(sender, 370.0)
        // The approved courier sees the new job among the pending ones, with the price and pickup
        // as reported.
        assertTrue(call { CourierJobsApi.fetchPending(courier) }.getOrThrow().any { it.id == id && it.price == 370.0 && it.pickup == "Hydra" })
        // Before any courier accepts, cancelling costs nothing.
        assertEquals(0.0, call { CourierJobsApi.cancelQuote(id) }.getOrThrow().fee, 0.0)

        assertTrue(call { CourierJobsApi.accept(id, "Nadir", courier) }.getOrThrow())
        val assigned = call { DeliveryReportApi.status(id) }!!
        assertEquals("ASSIGNED", assigned.status)
        assertEquals("Nadir", assigned.assignedCourier)
        // Cancelling is free for cancel_free_min (5) minutes after a courier accepts.
        val quote = call { CourierJobsApi.cancelQuote(id) }.getOrThrow()
        assertTrue(quote.allowed)
        assertEquals(0.0, quote.fee, 0.0)
        // The free window is measured against the current time. Right after acceptance about 300
        // seconds remain, and the range allows up to ten seconds of test time.
        assertTrue(quote.secondsFreeLeft(System.currentTimeMillis()) in 290..300)

        call { CourierJobsApi.transit(id) }.getOrThrow()
        call { CourierJobsApi.reportLocation(id, 36.75, 3.031) }.getOrThrow()
        val moving = call { DeliveryReportApi.status(id) }!!
        assertEquals("IN_TRANSIT", moving.status)
        assertEquals(36.75, moving.courierLat!!, 0.0)
        assertTrue(moving.pickedUpAtMs > 0)
        // Once the parcel is picked up, cancelling is no longer allowed.
        assertFalse(call { CourierJobsApi.cancelQuote(id) }.getOrThrow().allowed)

        call { CourierJobsApi.complete(id) }.getOrThrow()
        call { CourierJobsApi.rateCourier(id, 5) }.getOrThrow()
        val done = call { DeliveryReportApi.status(id) }!!
        assertEquals("DELIVERED", done.status)
        assertEquals(5.0, done.courierRating!!, 0.0)
        // On a price of 370, a 10 % commission is 37 and leaves 333 for the courier. The last
        // field repeats the price.
        assertEquals(CourierCommission(37.0, "Commission 10 %", 333.0, true, 370.0), done.commission)
        val listed = call { DeliveryReportApi.myDeliveries(sender) }.single { it.id == id }
        assertEquals("DELIVERED", listed.status)
        assertEquals("Nadir", listed.assignedCourier)
        assertEquals(370.0, listed.price, 0.0)

        // The public tracking link, then carried by the status.
        val link = call { DeliveryReportApi.trackLink(id) } as TrackLinkAnswer.Link
        assertTrue(link.url.startsWith(server.baseUrl))
        assertEquals(link.url, call { DeliveryReportApi.status(id) }!!.trackLink!!.url)
    }

    @Test
    fun courierRegistrationReviewAndReferral() {
        val first = "0770500001"
        val second = "0770500002"
        // A phone the server does not know reads as NOT_FOUND rather than as a failure.
        assertEquals("NOT_FOUND", call { CourierJobsApi.verificationStatus(first) }.getOrThrow().status)
        assertEquals(RegisterResult.Registered, call { CourierReportApi.register(first, "Nadir", "MOTO", null, null, null) })
        val pending = call { CourierJobsApi.verificationStatus(first) }.getOrThrow()
        assertEquals("PENDING_REVIEW", pending.status)
        assertFalse(pending.verified)
        val token = call { AdminApi.login(AppDriver.ADMIN_PASSWORD) }.getOrThrow()
        val listed = call { AdminApi.listCouriers(token) }.getOrThrow().single { it.phone == first }
        assertEquals("PENDING_REVIEW", listed.status)
        call { AdminApi.setCourierStatus(token, listed.id, "approve") }.getOrThrow()
        val approved = call { CourierJobsApi.verificationStatus(first) }.getOrThrow()
        assertEquals("APPROVED", approved.status)
        assertTrue(approved.verified)
        // Approval credits the courier's account with 500.
        assertEquals(500.0, approved.credit, 0.0)

        // A later courier names the first by its referral code; the first is credited.
        call { CourierReportApi.register(second, "Sofiane", "CAR", null, null, null) }
        // The second courier has just registered, so it is still within the time in which a
        // referrer may be named late.
        assertTrue(call { CourierJobsApi.verificationStatus(second) }.getOrThrow().offersLateReferral(System.currentTimeMillis()))
        val answer = call { CourierReferralApi.claim(second, approved.referralCode!!) }
        assertEquals(ReferralAnswer.Accepted("Nadir", true, "Parrainage enregistré"), answer)
        val referrer = call { CourierJobsApi.verificationStatus(first) }.getOrThrow()
        assertEquals(1, referrer.invited)
        // The referrer's credit rises from 500 to 700 and one invitation is counted.
        assertEquals(700.0, referrer.credit, 0.0)
        // A second claim for the same courier is refused once a referrer is recorded.
        assertEquals(ReferralAnswer.Refused("Un parrain est déjà enregistré"), call { CourierReferralApi.claim(second, first) })
    }

    @Test
    fun tariffsPublishedThenFetched() {
        val token = call { AdminApi.login(AppDriver.ADMIN_PASSWORD) }.getOrThrow()
        val before = call { TariffsApi.fetch() }.getOrThrow()
        // The original tariffs are published again in finally. Other tests on the shared server
        // therefore see them unchanged, even if an assertion fails here.
        try {
            call { TariffsApi.publish(token, before.copy(basePrice = 180.0, pricePerKm = 55.0, mult5to10kg = 1.7)) }.getOrThrow()
            val after = call { TariffsApi.fetch() }.getOrThrow()
            assertEquals(180.0, after.basePrice, 0.0)
            assertEquals(55.0, after.pricePerKm, 0.0)
            assertEquals(1.7, after.mult5to10kg, 0.0)
            // Only the fields given new values in copy change. The conditions and the
            // long-distance flag come back as they were.
            assertEquals(before.conditions, after.conditions)
            assertEquals(true, after.longDistanceEnabled)
            assertEquals(5, after.conditions.cancelFreeMin)
        } finally {
            call { TariffsApi.publish(token, before) }
        }
        // Without the admin's token the server refuses and nothing changes.
        val refused = call { TariffsApi.publish("not-a-token", before.copy(basePrice = 1.0)) }.exceptionOrNull()
        // The refusal comes as an ApiRefusal inside the Result, carrying HTTP code 401.
        assertEquals(401, (refused as ApiRefusal).refusal.httpCode)
        assertEquals(before.basePrice, call { TariffsApi.fetch() }.getOrThrow().basePrice, 0.0)
    }

    @Test
    fun offersMadeSeenRaisedAndChosen() {
        val sender = "0555600001"
        val courier = "0770600001"
        approvedCourier(courier, "Walid")
        val id = report(sender, 400.0)
        val offer = call { OffersApi.make(id, "Walid", courier, 500.0) }.getOrThrow()
        assertEquals(500.0, offer.amount, 0.0)
        assertTrue(offer.waiting)
        // netOf(0.0) on a 500 offer gives 450, the offer minus a 10 % commission.
        assertEquals(450.0, offer.commission!!.netOf(0.0), 0.0)
        val snap = call { OffersApi.snapshot(id, sender) }.getOrThrow()
        assertEquals(400.0, snap.price, 0.0)
        // The snapshot's ceiling here is 800, against a reported price of 400.
        assertEquals(800.0, snap.maxPrice!!, 0.0)
        assertEquals(listOf(offer.id to "Walid"), snap.offers.map { it.id to it.courierName })
        assertEquals(offer.id, call { OffersApi.mine(courier) }.getOrThrow().single { it.job.id == id }.offer.id)

        // Raising the price sets the delivery's price to 450. Choosing the 500 offer afterwards
        // replaces it with the offer's amount and assigns the courier.
        call { OffersApi.raise(id, sender, 450.0) }.getOrThrow()
        assertEquals(450.0, call { DeliveryReportApi.status(id) }!!.price!!, 0.0)
        call { OffersApi.choose(id, offer.id, sender) }.getOrThrow()
        val chosen = call { DeliveryReportApi.status(id) }!!
        assertEquals("ASSIGNED", chosen.status)
        assertEquals("Walid", chosen.assignedCourier)
        assertEquals(500.0, chosen.price!!, 0.0)
        assertEquals("CHOSEN", call { OffersApi.mine(courier) }.getOrThrow().single { it.job.id == id }.offer.status)
    }

    @Test
    fun chatSentAndFetchedSinceAnId() {
        val id = report("0555700001")
        // send returns the stored message, so the fetched list can be compared with these two
        // values directly.
        val first = call { DeliveryChatApi.send(id, "SENDER", "Bonjour, c'est fragile") }.getOrThrow()
        val second = call { DeliveryChatApi.send(id, "COURIER", "Bien reçu") }.getOrThrow()
        assertEquals(
            listOf(first, second),
            call { DeliveryChatApi.fetch(id, 0) }.getOrThrow(),
        )
        // Fetching from the first message's id returns only the messages after it, so the id works
        // as an exclusive lower bound.
        assertEquals(DeliveryChatApi.Message(second.id, "COURIER", "Bien reçu"), call { DeliveryChatApi.fetch(id, first.id) }.getOrThrow().single())
    }

    @Test
    fun errorPathsAsTheClassifiersReadThem() {
        val sender = "0555800001"
        val courier = "0770800001"
        val id = report(sender)
        // A real refusal: ApiRefusal carrying the server's code and detail, not an outage.
        val notYet = call { CourierJobsApi.transit(id) }.exceptionOrNull()!!
        assertEquals(ServerRefusal(409, "Course pas en cours (PENDING)"), notYet.serverRefusal)
        assertFalse(notYet.isOffline())
        // accept by a courier not yet approved: a refusal, its detail kept.
        call { CourierReportApi.register(courier, "Hakim", "MOTO", null, null, null) }
        // For a refusal, accept returns false instead of failing, and it keeps the server's detail
        // in CourierJobsApi.lastRefusal.
        assertFalse(call { CourierJobsApi.accept(id, "Hakim", courier) }.getOrThrow())
        assertEquals("Réservé aux livreurs validés", CourierJobsApi.lastRefusal)
        // A sender's phone may not register as a courier: the role conflict code.
        call { CourierReportApi.register(sender, "Amina", "—", null, null, null, role = "SENDER") }
        val roleRefusal = (call { CourierReportApi.register(sender, "Amina", "MOTO", null, null, null) } as RegisterResult.Refused).refusal
        assertTrue(roleRefusal.isRoleExpediteur && roleRefusal.isRoleConflict)
        // Three jobs given back in the period pause the courier: COURIER_PAUSED.
        val paused = "0770800002"
        approvedCourier(paused, "Farid")
        // Each accept followed by withdraw counts as one job given back. Three of them reach the
        // strike limit, and the courier is paused.
        repeat(3) {
            val job = report(sender)
            assertTrue(call { CourierJobsApi.accept(job, "Farid", paused) }.getOrThrow())
            call { CourierJobsApi.withdraw(job) }.getOrThrow()
        }
        // The pause shows up on the courier's next action, here making an offer, as a refusal that
        // isCourierPaused recognises.
        val pausedRefusal = call { OffersApi.make(id, "Farid", paused, 400.0) }.exceptionOrNull()!!.serverRefusal!!
        assertTrue(pausedRefusal.isCourierPaused)
        val strikes = call { CourierJobsApi.verificationStatus(paused) }.getOrThrow().strikes!!
        assertEquals(3, strikes.count)
        assertTrue(strikes.blocked)
        // An id the server doesn't know: gone for the status poll, a refusal for the track link.
        assertTrue(call { DeliveryReportApi.status(999_999) }!!.deleted)
        assertEquals(TrackLinkAnswer.Refused(404, DELIVERY_NOT_FOUND), call { DeliveryReportApi.trackLink(999_999) })
        // The classifier maps 410 to Gone. A 404 whose body is only the generic Not Found detail
        // counts as NoAnswer, not as a deleted delivery.
        assertEquals(DeliveryLookup.Gone, classifyDeliveryResponse(410, null))
        assertEquals(DeliveryLookup.NoAnswer, classifyDeliveryResponse(404, "{\"detail\":\"Not Found\"}"))
        assertEquals(ReferralAnswer.Refused("Parrain introuvable"), call { CourierReferralApi.claim(courier, "0000") })
        assertEquals("Wrong password", call { AdminApi.login("nope") }.exceptionOrNull()!!.message)
        // No server at all: offline, as each object reports it.
        System.setProperty("delivery.api", "http://127.0.0.1:1")
        try {
            // Each API object reports the outage in its own shape: a Failed result with offline
            // set, an exception that isOffline recognises, NoAnswer, or an ApiOffline exception.
            assertEquals(RegisterResult.Failed(offline = true), call { CourierReportApi.register(courier, "Hakim", "MOTO", null, null, null) })
            assertTrue(call { TariffsApi.fetch() }.exceptionOrNull()!!.isOffline())
            assertEquals(TrackLinkAnswer.NoAnswer, call { DeliveryReportApi.trackLink(id) })
            assertEquals(ReferralAnswer.NoAnswer, call { CourierReferralApi.claim(courier, "0000") })
            assertNotNull(call { CourierJobsApi.fetchPending() }.exceptionOrNull() as? ApiOffline)
        } finally {
            System.setProperty("delivery.api", server.baseUrl)
        }
    }
}
