/*
 * Checks the courier rules as plain functions, with no Android runtime: a job's step and the
 * active jobs, who pays and what is collected, net estimates from commission text, the feed filter
 * by vehicle and radius, earnings after commissions, one-shot step commissions, and parsing of the
 * history answer. Each test builds its inputs inline and asserts on what the rule objects return.
 * Only stepCommissionsAreTakenOnce depends on state that StepCommissions keeps between calls,
 * keyed by delivery id 77.
 */
package com.example.courier

import com.example.api.CourierCommission
import com.example.api.CourierFeedRules
import com.example.api.CourierHistoryParse
import com.example.api.CourierPeriodTotals
import com.example.api.DeliveryExtras
import com.example.api.NetworkJob
import com.example.api.StepCommissions
import com.example.api.canBeCarriedBy
import com.example.data.model.DeliveryRequest
import com.example.data.model.VehicleType
import com.example.data.repository.CourierEarningsLedger
import com.example.ui.components.courier.CourierTab
import com.example.ui.components.courierEarningsShown
import com.example.ui.screens.courier.CourierRules
import com.example.ui.screens.courier.CourierRules.FeePayer
import com.example.ui.screens.courier.CourierRules.Step
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class CourierRulesTest {

    /**
     * Only id, status and driver vary between jobs; every other field is fixed filler.
     */
    private fun req(id: Long, status: String, driver: Long?) = DeliveryRequest(
        id = id, senderName = "S", recipientName = "R", recipientPhone = "", pickupAddress = "a", dropoffAddress = "b",
        packageWeightBracket = "", deliveryOption = "Standard", price = 100.0, paymentMethod = "", status = status, driverId = driver,
    )

    @Test
    fun stepsActiveJobsAndTheStartTab() {
        assertEquals(Step.PICKUP, CourierRules.stepOf("ASSIGNED", returning = false))
        assertEquals(Step.DELIVER, CourierRules.stepOf("IN_TRANSIT", returning = false))
        assertEquals(Step.RETURN, CourierRules.stepOf("IN_TRANSIT", returning = true))
        assertEquals(Step.DONE, CourierRules.stepOf("DELIVERED", returning = true))
        assertEquals(Step.CANCELLED, CourierRules.stepOf("CANCELLED", returning = false))
        // The RETURN step is numbered 2.
        assertEquals(2, Step.RETURN.number)

        val reqs = listOf(req(5, "IN_TRANSIT", 1), req(2, "ASSIGNED", 1), req(3, "DELIVERED", 1), req(4, "ASSIGNED", 9), req(6, "PENDING", 1))
        // Driver 1 owns jobs 5 (IN_TRANSIT), 2 (ASSIGNED), 3 (DELIVERED) and 6 (PENDING); job 4 is
        // driver 9's. Only 2 and 5 are kept, and they come out as 2 then 5 although 5 comes first
        // in the input.
        assertEquals(listOf(2L, 5L), CourierRules.activeJobs(reqs, 1).map { it.id })
        // startTab takes a count of active jobs: 1 opens ACTIVE and 0 opens JOBS.
        assertEquals(CourierTab.ACTIVE, CourierRules.startTab(1))
        assertEquals(CourierTab.JOBS, CourierRules.startTab(0))
    }

    @Test
    fun whoPaysAndWhatIsCollected() {
        val rcpt = CourierRules.collectPlan(500.0, 2000.0, DeliveryExtras(feePayer = "RECIPIENT"))
        assertEquals(FeePayer.RECIPIENT, rcpt.payer)
        // The recipient pays the 500 fare and the 2000 cash on delivery at the door, so 2500 is
        // collected there and nothing at pickup.
        assertEquals(2500.0, rcpt.atDelivery, 0.0)
        assertNull(rcpt.atPickup)
        assertTrue(rcpt.splitsMoney)

        val sender = CourierRules.collectPlan(500.0, null, DeliveryExtras(feePayer = "SENDER"))
        // The sender pays the 500 fare at pickup, nothing is collected at delivery, and no
        // card/cash pill is shown for "en".
        assertEquals(500.0, sender.atPickup!!, 0.0)
        assertFalse(sender.collectsAtDelivery)
        assertNull(CourierRules.cardCashPill(sender, "en"))

        // A negative fare, a negative cash amount and no extras give an UNKNOWN payer, a fare
        // clamped to 0 and no cash on delivery.
        val negative = CourierRules.collectPlan(-5.0, -1.0, null)
        assertEquals(FeePayer.UNKNOWN, negative.payer)
        assertEquals(0.0, negative.fare, 0.0)
        assertFalse(negative.hasCod)
    }

    @Test
    fun estimatedNetReadsOnlyPlainPercentages() {
        // The comma decimal and the space before % are both read: 1250 × (1 − 0.075) = 1156.25. A
        // commission with a fixed part, or no commission at all, gives null.
        assertEquals(1156.25, CourierRules.estimatedNet(1250.0, "7,5 %")!!, 1e-9)
        assertEquals(900.0, CourierRules.estimatedNet(1000.0, "10%")!!, 1e-9)
        assertNull(CourierRules.estimatedNet(1000.0, "10% + 50"))
        assertNull(CourierRules.estimatedNet(1000.0, null))
    }

    @Test
    fun feedShowsJobsTheVehicleCarriesInsideTheRadiusOldestFirst() {
        val algiers = 36.75 to 3.06
        val near = NetworkJob(id = 1, parcelType = "ENVELOPE", pickupLat = 36.76, pickupLng = 3.07, createdAtMs = 2_000)
        val far = NetworkJob(id = 2, parcelType = "ENVELOPE", pickupLat = 35.70, pickupLng = -0.63, createdAtMs = 1_000)
        val unknownPlace = NetworkJob(id = 3, parcelType = "ENVELOPE", createdAtMs = 0)
        val older = NetworkJob(id = 4, parcelType = "ENVELOPE", createdAtMs = 500)
        val bulky = NetworkJob(id = 5, parcelType = "BULK", createdAtMs = 100)

        // far is outside 15 km and bulky does not fit a SCOOTER. Jobs 3 and 4 have no pickup
        // position and still pass. The expected order is 4, 1, 3, so job 3, whose createdAtMs is
        // 0, comes last and not first.
        assertEquals(listOf(4L, 1L, 3L), CourierFeedRules.visible(listOf(near, far, unknownPlace, older, bulky), VehicleType.SCOOTER, algiers, 15.0).map { it.id })
        // Without a courier position nothing is out of zone.
        assertTrue(CourierFeedRules.inZone(far, null, 1.0))
        // A pickup exactly on the radius is inside.
        val d = com.example.ui.util.haversineKm(algiers.first, algiers.second, 36.76, 3.07)
        // d is the exact distance to near's pickup: a radius of d keeps it, and a radius 1 m
        // shorter drops it.
        assertTrue(CourierFeedRules.inZone(near, algiers, d))
        assertFalse(CourierFeedRules.inZone(near, algiers, d - 0.001))
        // A BULK parcel fits a PICKUP but not a VAN.
        assertTrue(bulky.canBeCarriedBy(VehicleType.PICKUP))
        assertFalse(bulky.canBeCarriedBy(VehicleType.VAN))
    }

    @Test
    fun earningsTakeTheKnownCommissionsOff() {
        // Today holds 10, 11 and 12, but commissions are known only for 10 and 11: 150 + 200 =
        // 350. That gives 3000 − 350 = 2650 today and 5000 − 350 = 4650 in the wallet, which holds
        // 10 and 11.
        val comm = mapOf(10L to CourierCommission(amount = 150.0), 11L to CourierCommission(amount = 200.0))
        val ledger = CourierEarningsLedger(today = setOf(10L, 11L, 12L), wallet = setOf(10L, 11L))
        val shown = courierEarningsShown(3000.0, 5000.0, ledger, comm, null)
        assertEquals(2650.0, shown.earnedToday, 0.0)
        assertEquals(4650.0, shown.wallet, 0.0)
        assertEquals(350.0, shown.commissionToday!!, 0.0)

        // No known commission today: the server's totals when they count deliveries, else the gross figure.
        val server = CourierPeriodTotals(count = 2, price = 1200.0, commission = 120.0, net = 1080.0)
        // The ledger is empty, so no commission is known and the server's count of 2 makes its net
        // of 1080 the figure shown.
        assertEquals(1080.0, courierEarningsShown(1200.0, 0.0, CourierEarningsLedger(), comm, server).earnedToday, 0.0)
        val gross = courierEarningsShown(1200.0, 300.0, CourierEarningsLedger(), comm, server.copy(count = 0))
        assertEquals(1200.0, gross.earnedToday, 0.0)
        assertNull(gross.commissionToday)

        // With only an amount, the net is the given price less it: 1000 − 100 = 900. A stored net
        // of 870 wins over everything. A stored price with no net gives 2000 − 100 = 1900, and the
        // 1000 passed in is ignored.
        assertEquals(900.0, CourierCommission(amount = 100.0).netOf(1000.0), 0.0)
        assertEquals(870.0, CourierCommission(amount = 100.0, net = 870.0, price = 2000.0).netOf(1000.0), 0.0)
        assertEquals(1900.0, CourierCommission(amount = 100.0, price = 2000.0).netOf(1000.0), 0.0)
    }

    @Test
    fun stepCommissionsAreTakenOnce() {
        // Only the first body carries a commission; the unparsable body and the commission-less
        // body after it leave that record in place.
        StepCommissions.record(77, """{"courier_commission": 60, "courier_net": 540, "commission_final": true}""")
        StepCommissions.record(77, "not json")
        StepCommissions.record(77, """{"price": 600}""")
        val c = StepCommissions.take(77)!!
        assertEquals(60.0, c.amount, 0.0)
        assertEquals(540.0, c.net!!, 0.0)
        assertTrue(c.final)
        assertNull(StepCommissions.take(77))
    }

    @Test
    fun historyAnswerReadsJobsAndPeriodTotals() {
        val a = CourierHistoryParse.answer(
            """{"jobs":[{"id":5,"price":600,"courier_commission":60,"courier_net":540,"status":"delivered"},
                        {"id":0,"price":1},"x",{"id":6,"status":"returned"},{"id":7,"return_id":3,"long_distance":true}],
               "totals":{"day":{"n":2,"gross":1200,"commission":120},"7d":{"price":5},"semaine":{"count":3.9,"price":900,"net":800}}}"""
        )
        // The entry with id 0 and the bare string "x" are dropped.
        assertEquals(listOf(5L, 6L, 7L), a.jobs.map { it.id })
        // The job's status is upper-cased.
        assertEquals("DELIVERED", a.jobs[0].status)
        assertEquals(540.0, a.jobs[0].net!!, 0.0)
        assertFalse(a.jobs[0].returned)
        // A "returned" status marks job 6 returned, and a return_id does the same for job 7.
        assertTrue(a.jobs[1].returned)
        assertTrue(a.jobs[2].returned)
        // Day totals are read from "n" and "gross", and the net is derived as 1200 − 120 = 1080.
        // For the week, a count of 3.9 becomes 3 and a missing commission reads as 0.
        assertEquals(CourierPeriodTotals(2, 1200.0, 120.0, 1080.0), a.today)
        // A period without a count is skipped for the next key.
        assertEquals(CourierPeriodTotals(3, 900.0, 0.0, 800.0), a.week)
        // No month key is present, so there are no month totals.
        assertNull(a.month)
        // A bare array is the jobs list.
        assertEquals(1, CourierHistoryParse.answer(""" [{"id":9}]""").jobs.size)
    }
}
