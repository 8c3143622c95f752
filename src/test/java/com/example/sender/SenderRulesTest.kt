/*
 * Checks, without any UI, the pure functions behind the sender's Track tab and booking steps: the
 * hero card picked by order status, the payment line picked by who pays, the cancel notice picked
 * by status and server quote, and the city-reach and sign-up gate rules. Every case builds one
 * fixed order through the order and hero helpers. Expected text is built from tr strings in
 * English, filled with fmt, so the assertions follow the translation table rather than literal
 * wording.
 */
package com.example.sender

import com.example.api.DeliveryExtras
import com.example.data.model.AppConditions
import com.example.data.model.CancelQuote
import com.example.data.model.CityReach
import com.example.data.model.DeliveryRequest
import com.example.data.model.ReachState
import com.example.ui.components.fmt
import com.example.ui.screens.sender.HeroInput
import com.example.ui.screens.sender.HeroKind
import com.example.ui.screens.sender.SenderGate
import com.example.ui.screens.sender.cancelInfo
import com.example.ui.screens.sender.heroOf
import com.example.ui.screens.sender.moneyLines
import com.example.ui.screens.sender.senderGate
import com.example.ui.screens.sender.sxMoney
import com.example.ui.screens.sender.tr
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules the Track tab and the booking steps rest on (SenderLogic165, CityReach). */
class SenderRulesTest {
    private val en = "en"
    /**
     * The same Kouba Central → Ben Omar parcel at 1250 DA every time; only status, driver name and
     * courier position vary. A null courier leaves both courier coordinates null. Both ends share
     * longitude 3.09, so distances here are latitude differences only.
     */
    private fun order(status: String, driver: String? = null, courier: Pair<Double, Double>? = null) = DeliveryRequest(
        senderName = "Amina", recipientName = "Yacine Brahimi", recipientPhone = "0661223344",
        pickupAddress = "Kouba Central", dropoffAddress = "Ben Omar", packageWeightBracket = "<1kg",
        deliveryOption = "Standard", price = 1250.0, paymentMethod = "Cash", status = status, driverName = driver,
        pickupLat = 36.723, pickupLng = 3.09, dropoffLat = 36.821, dropoffLng = 3.09,
        courierLat = courier?.first, courierLng = courier?.second,
    )
    /**
     * Passes a null second argument and a clock of 0 to heroOf. The waited count is formatted
     * straight into the pending line.
     */
    private fun hero(o: DeliveryRequest, waited: Int = 0, remainingKm: Double? = null, withdrawn: Boolean = false, byMe: Boolean = false) =
        heroOf(HeroInput(o, null, en, 0L, waited, remainingKm = remainingKm, withdrawn = withdrawn, cancelledByMe = byMe))

    @Test
    fun heroFollowsTheOrderStatus() {
        // With nothing waited, the line uses the separate s0 string and no note is set.
        hero(order("PENDING")).let { assertEquals(HeroKind.PENDING, it.kind); assertEquals(tr("x_h_pend_s0", en), it.line); assertNull(it.note) }
        assertEquals(fmt(tr("x_h_pend_s", en), "7"), hero(order("PENDING"), waited = 7).line)
        // A withdrawal is checked on the note only, not on the line.
        assertEquals(tr("x_h_withdrawn", en), hero(order("PENDING"), withdrawn = true).note)
        // Courier 0.1° of latitude (≈11.1 km) from the pickup at 25 km/h: 27 min.
        hero(order("ASSIGNED", "Karim Mansouri", 36.823 to 3.09)).let {
            assertEquals(HeroKind.ASSIGNED, it.kind)
            assertEquals(fmt(tr("x_h_assg", en), "Karim").replaceFirstChar { c -> c.uppercase() }, it.title)
            // 11.1 km ÷ 25 km/h ≈ 26.6 min, shown as "27".
            assertEquals(fmt(tr("x_h_assg_s", en), "27", "Kouba Central"), it.line)
            // Progress is 1 while assigned, 2 in transit and -1 once cancelled.
            assertEquals(1, it.progress)
        }
        // With no courier position, the s0 variant names only the pickup and gives no minutes.
        assertEquals(fmt(tr("x_h_assg_s0", en), "Kouba Central"), hero(order("ASSIGNED", "Karim")).line)
        hero(order("IN_TRANSIT", "Karim"), remainingKm = 10.0).let {
            assertEquals(fmt(tr("x_h_trans", en), "Yacine"), it.title)
            // 10 km left at the same 25 km/h gives 24 min; only the presence of "24" is checked.
            assertTrue(it.line!!.contains("24"))
            assertEquals(2, it.progress)
        }
        assertEquals(fmt(tr("x_h_deliv", en), "Yacine"), hero(order("DELIVERED", "Karim")).title)
        hero(order("CANCELLED"), byMe = true).let {
            assertEquals(tr("x_h_cancel", en), it.title); assertEquals(tr("x_cx_by_me", en), it.line); assertEquals(-1, it.progress)
        }
    }

    @Test
    fun moneyLinesSayWhoPays() {
        val p = sxMoney(1250.0, en)
        // Thousands are grouped with no-break spaces, and the DA suffix also follows a no-break
        // space.
        assertEquals("1\u00A0250\u00A0DA", p)
        // With no extras, the plain price line is shown.
        assertEquals(fmt(tr("x_p_price", en), p), moneyLines(order("PENDING"), null, en, false).pay)
        assertEquals(fmt(tr("x_p_adv", en), p), moneyLines(order("PENDING"), DeliveryExtras(feePayer = "SENDER"), en, false).pay)
        assertEquals(fmt(tr("x_p_adv_done", en), p), moneyLines(order("IN_TRANSIT"), DeliveryExtras(feePayer = "SENDER"), en, false).pay)
        assertEquals(fmt(tr("x_p_del_nocod", en), "Yacine", p), moneyLines(order("PENDING"), DeliveryExtras(feePayer = "RECIPIENT"), en, false).pay)
        // In transit, a return reason wins over the sender's already-paid advance line.
        assertEquals(fmt(tr("x_ret_pay", en), p), moneyLines(order("IN_TRANSIT"), DeliveryExtras(feePayer = "SENDER", returnReason = "REFUS"), en, false).pay)
        // The last flag set to true replaces the pay line with x_p_ld and drops both
        // cash-on-delivery lines, even when the recipient pays.
        moneyLines(order("PENDING"), DeliveryExtras(feePayer = "RECIPIENT"), en, true).let {
            assertEquals(fmt(tr("x_p_ld", en), p), it.pay); assertNull(it.cod); assertNull(it.codSub)
        }
    }

    @Test
    fun cancelInfoFollowsStatusAndServerQuote() {
        val c = AppConditions(cancelLateFee = 150.0)
        // Fixes "now" at 1_000_000 ms and the conditions' 150 DA late fee for every case.
        fun info(s: String, q: CancelQuote? = null, ld: Boolean = false, x: DeliveryExtras? = null) = cancelInfo(order(s, "Karim"), x, q, c, ld, en, 1_000_000L)
        info("PENDING").let { assertEquals(tr("x_cx_pend", en), it.text); assertTrue(it.canCancel) }
        // A schedule time after "now" turns the pending notice into the planned one.
        info("PENDING", x = DeliveryExtras(scheduledAtMs = 5_000_000L)).let { assertEquals(tr("x_cx_plan", en), it.text); assertTrue(it.canCancel) }
        assertEquals(tr("x_cx_ld", en), info("ASSIGNED", ld = true).text)
        // An assigned order without a server quote gets the unknown text but stays cancellable.
        info("ASSIGNED").let { assertEquals(tr("x_cx_unknown", en), it.text); assertTrue(it.canCancel) }
        info("ASSIGNED", CancelQuote(allowed = false, fee = 0.0)).let { assertFalse(it.canCancel); assertTrue(it.warn) }
        // 3 min 20 s of free cancelling left; the fee after that falls back to the conditions' 150 DA.
        assertEquals(fmt(tr("x_cx_assg", en), "3", "20", sxMoney(150.0, en)),
            info("ASSIGNED", CancelQuote(allowed = true, fee = 0.0, freeUntilMs = 1_200_000L)).text)
        // freeUntilMs is already past "now", so the quote's own 200 DA fee is shown as late.
        info("ASSIGNED", CancelQuote(allowed = true, fee = 200.0, freeUntilMs = 900_000L)).let {
            assertEquals(fmt(tr("x_cx_late", en), sxMoney(200.0, en)), it.text); assertTrue(it.canCancel)
        }
        // Allowed, no fee and no free-until time gives the free text.
        assertEquals(tr("x_cx_free", en), info("ASSIGNED", CancelQuote(allowed = true, fee = 0.0)).text)
        info("IN_TRANSIT").let { assertEquals(tr("x_cx_trans", en), it.text); assertFalse(it.canCancel); assertTrue(it.warn) }
        // Delivered orders get an empty text.
        info("DELIVERED").let { assertEquals("", it.text); assertFalse(it.canCancel) }
    }

    @Test
    fun reachAndGateRules() {
        val kouba = 36.723 to 3.09; val zeralda = 36.715 to 2.842
        // A null distance limit means Ok, however far apart the points are.
        assertEquals(ReachState.Ok, CityReach.check(kouba, zeralda, null, 16, 16, true))
        // A limit of 0.0 also gives Ok, so zero is not treated as a limit.
        assertEquals(ReachState.Ok, CityReach.check(kouba, zeralda, 0.0, null, null, null))
        (CityReach.check(kouba, zeralda, 15.0, null, null, null) as ReachState.TooFar).let { assertEquals(15.0, it.maxKm, 0.0); assertTrue(it.km > 20) }
        assertFalse(CityReach.check(kouba, 36.721 to 3.096, 15.0, 16, 16, false).blocksCityForm)
        // Different area codes give OtherWilaya even within 50 km; a null last argument becomes
        // false in the result.
        assertEquals(ReachState.OtherWilaya(16, 31, false), CityReach.check(kouba, zeralda, 50.0, 16, 31, null))
        assertTrue(CityReach.check(kouba, zeralda, null, 16, 31, true).blocksCityForm)
        // A missing pickup point gives Ok.
        assertEquals(ReachState.Ok, CityReach.check(null, zeralda, 1.0, 16, 31, true))

        // Without sign-up, the gate asks for it whatever the status. NOT_FOUND waits without the
        // flag, REJECTED waits with it, and a null status opens.
        assertEquals(SenderGate.NeedsSignup, senderGate(false, "APPROVED"))
        assertEquals(SenderGate.Open, senderGate(true, "APPROVED"))
        assertEquals(SenderGate.Waiting(false), senderGate(true, "NOT_FOUND"))
        assertEquals(SenderGate.Waiting(true), senderGate(true, "REJECTED"))
        assertEquals(SenderGate.Open, senderGate(true, null))
    }
}
