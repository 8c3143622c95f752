package com.example.courier

import android.Manifest
import android.app.NotificationManager
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import kotlin.coroutines.ContinuationInterceptor
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.example.AppDriver
import com.example.api.AdminApi
import com.example.api.DeliveryReportApi
import com.example.api.CourierReportApi
import com.example.api.DeliveryChatApi
import com.example.api.OffersApi
import com.example.ui.components.Translations
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// ── driving helpers: dialogs are windows of their own, so these read every window ──────────────

private fun rootOf(v: View): ViewRootForTest? = (v as? ViewRootForTest)
    ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { rootOf(g.getChildAt(it)) } }

@Suppress("UNCHECKED_CAST")
internal fun AppDriver.allNodes(): List<SemanticsNode> {
    val g = Class.forName("android.view.WindowManagerGlobal")
    val views = g.getDeclaredField("mViews").apply { isAccessible = true }.get(g.getMethod("getInstance").invoke(null)) as List<View>
    return views.toList().flatMap { v -> rootOf(v)?.semanticsOwner?.getAllSemanticsNodes(mergingEnabled = false).orEmpty() }
}

private fun SemanticsNode.text(): String =
    (config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text } ?: "") +
        (config.getOrNull(SemanticsProperties.EditableText)?.text ?: "")

internal fun AppDriver.tapDesc(desc: String) {
    waitUntil { allNodes().any { desc in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() } }
    var cur: SemanticsNode? = allNodes().first { desc in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
    while (cur != null && cur.config.getOrNull(SemanticsActions.OnClick) == null) cur = cur.parent
    cur!!.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

internal fun AppDriver.anyShows(text: String) = allNodes().any { text in it.text() }
internal fun AppDriver.hasTag(tag: String) = allNodes().any { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

/** Taps the node (in any window) with this tag or text, or its nearest ancestor that takes taps. */
internal fun AppDriver.tapAny(tagOrText: String) {
    fun find() = allNodes().firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tagOrText }
        ?: allNodes().firstOrNull { tagOrText in it.text() }
    waitUntil { find() != null }
    var cur: SemanticsNode? = find() ?: error("nothing shows $tagOrText")
    while (cur != null && cur.config.getOrNull(SemanticsActions.OnClick) == null) cur = cur.parent
    cur!!.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

/** Prints what every window shows (for a failing step). */
internal fun AppDriver.dump(why: String) = println("== $why: " + allNodes().map { it.text() }.filter { it.isNotBlank() } +
    " size=" + activity.window.decorView.let { "${it.width}x${it.height}" } + " tab=" +
    allNodes().firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == "courses_tab" }?.boundsInRoot +
    " tags=" + allNodes().mapNotNull { n -> n.config.getOrNull(SemanticsProperties.TestTag)?.let { "$it@${n.boundsInRoot.top.toInt()}" } })

/**
 * Robolectric empties the main looper between tests while Compose's UI dispatcher (a static) may still
 * count on work it posted there: without this, the second app started in one JVM never recomposes.
 */
internal fun freshUiDispatcher() {
    val c = AndroidUiDispatcher::class.java
    (c.getDeclaredField("currentThread").apply { isAccessible = true }.get(null) as ThreadLocal<*>).remove()
    val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    for (f in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")) c.getDeclaredField(f).apply { isAccessible = true }.setBoolean(main, false)
}

internal object Courier {
    /** The admin approves this phone's account, as the admin desk does, through AdminApi. */
    fun approve(phone: String, action: String = "approve") = runBlocking {
        val token = AdminApi.login(AppDriver.ADMIN_PASSWORD).getOrThrow()
        val digits = phone.filter { it.isDigit() }.takeLast(9)
        val c = AdminApi.listCouriers(token).getOrThrow().first { it.phone.endsWith(digits) }
        AdminApi.setCourierStatus(token, c.id, action).getOrThrow()
    }

    /** Sets the server's tariffs as the admin desk publishes them. */
    fun tariffs(json: String) {
        val token = runBlocking { AdminApi.login(AppDriver.ADMIN_PASSWORD).getOrThrow() }
        HttpClient.newHttpClient().send(
            HttpRequest.newBuilder(URI(AppDriver.server.baseUrl + "/api/admin/tariffs")).header("Authorization", "Bearer $token")
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build(),
            HttpResponse.BodyHandlers.ofString(),
        )
    }

    fun registered(phone: String) = runBlocking {
        val token = AdminApi.login(AppDriver.ADMIN_PASSWORD).getOrThrow()
        AdminApi.listCouriers(token).getOrThrow().any { it.phone.endsWith(phone.filter { c -> c.isDigit() }.takeLast(9)) }
    }

    /** A sender's city delivery booked on the stand-in (the app's sender API is locked while it is a courier). */
    fun book(senderPhone: String, price: Double = 600.0, pickup: String = "Rue Didouche 3", parcel: String = "ENVELOPE"): Long {
        val body = """{"sender_name":"Samia","sender_phone":"$senderPhone","recipient_name":"Yacine","recipient_phone":"0661000000",
            "pickup_address":"$pickup","dropoff_address":"Bab Ezzouar","parcel_type":"$parcel","price":$price}"""
        val r = HttpClient.newHttpClient().send(
            HttpRequest.newBuilder(URI(AppDriver.server.baseUrl + "/api/deliveries")).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body)).build(),
            HttpResponse.BodyHandlers.ofString(),
        )
        return org.json.JSONObject(r.body()).getLong("id")
    }

    fun status(id: Long) = runBlocking { DeliveryReportApi.status(id)?.status }

    /** From the app's start: terms, the courier workspace, sign-up; returns on the approval gate. */
    fun signUp(phone: String, name: String = "Karim Benali", vehicle: String? = null): AppDriver {
        // Animations off, as on a test phone: the Jobs tab's endless pulse would otherwise keep the looper busy.
        android.provider.Settings.Global.putFloat(
            org.robolectric.RuntimeEnvironment.getApplication().contentResolver, android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        freshUiDispatcher()
        val app = AppDriver()
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        try { steps(app, phone, name, vehicle) } catch (e: Throwable) { app.dump("sign-up"); throw e }
        return app
    }

    private fun steps(app: AppDriver, phone: String, name: String, vehicle: String?) {
        // The server's conditions may replace the terms while they are ticked: tick again then.
        repeat(3) {
            if (app.hasTag("terms_screen")) { app.click("terms_agree_row"); app.click("terms_accept_btn") }
        }
        app.click("role_courier")
        app.type("signup_phone_input", phone)
        app.click("signup_phone_continue")
        app.type("signup_name_input", name)
        vehicle?.let { app.clickText(it) }
        app.click("signup_finish")
        assertTrue("registered on the server", app.waitUntil { registered(phone) })
    }

    /** Signs up, is approved by the admin, and waits for the poll to open the courier tabs. */
    fun approved(phone: String, vehicle: String? = null): AppDriver {
        val app = signUp(phone, vehicle = vehicle)
        approve(phone)
        app.settle(1_000)
        if (app.shows("Check again")) app.clickText("Check again") else app.dump("gate")
        assertTrue("tabs shown after approval", app.waitUntil(40_000) { app.hasTag("courier_tab_bar") })
        return app
    }
}

@RunWith(RobolectricTestRunner::class)
class CourierJourneyTest {

    @Test
    fun signsUpIsApprovedSeesABookedJobAcceptsPicksUpAndDelivers() {
        val phone = "+213 555 10 20 30"
        val app = Courier.signUp(phone)
        // Gate: pending until the admin approves; the poll lets the courier in.
        assertTrue(app.waitUntil(5_000) { !app.hasTag("courier_tab_bar") && app.texts().isNotEmpty() })
        Courier.approve(phone)
        // The gate polls the server every 30 s.
        assertTrue(app.waitUntil(45_000) { app.hasTag("courier_tab_bar") }.also { if (!it) app.dump("gate") })

        val id = Courier.book("0770 11 22 33")
        assertTrue("job in the feed", app.waitUntil(25_000) { app.hasTag("job_accept_$id") }.also { if (!it) app.dump("feed") })
        app.click("job_accept_$id")
        app.waitUntil(3_000) { app.hasTag("accepted_pay_ok") }
        if (app.hasTag("accepted_pay_ok")) app.tapAny("accepted_pay_ok")
        assertEquals("ASSIGNED", Courier.status(id))

        app.tapAny("active_picked_up")
        assertTrue(app.waitUntil(5_000) { Courier.status(id) == "IN_TRANSIT" })
        app.tapAny("active_delivered")
        assertTrue("the sender's side reads it delivered", app.waitUntil(5_000) { Courier.status(id) == "DELIVERED" })

        // Rate the sender (the dialog that follows the delivery).
        app.tapDesc("4")
        app.tapAny("Save rating")
        assertTrue(app.waitUntil(5_000) { AppDriver.server.deliveries[id]?.senderRating == 4 })

        // Earnings: the price less the server's 10 % commission; the job is in the history; reset.
        app.click("courier_tab_account")
        assertTrue(app.waitUntil(5_000) { app.texts().any { "540" in it } }
            .also { if (!it) app.dump("earned") })
        app.click("row_history")
        assertTrue(app.waitUntil(3_000) { app.anyShows("Rue Didouche 3") })
        app.click("account_back")
        app.click("earned_card")
        app.click("reset_earnings_btn")
        app.tapAny("reset_dialog_yes")
        assertTrue(app.waitUntil(3_000) { app.allNodes().none { n -> n.text().contains("540") } }.also { if (!it) app.dump("reset") })
    }

    @Test
    fun goesOfflineAndBackOnline() {
        val phone = "+213 555 10 20 31"
        val app = Courier.approved(phone)
        val key = "0555102031"
        assertTrue(app.waitUntil(5_000) { AppDriver.server.push[key]?.get("online") == true })
        app.click("courier_tab_account")
        app.click("courier_online_switch")
        assertTrue(app.waitUntil(5_000) { AppDriver.server.push[key]?.get("online") == false })
        app.click("courier_tab_jobs")
        assertTrue(app.waitUntil(5_000) { app.hasTag("jobs_offline") }.also { if (!it) app.dump("offline") })
        app.tapAny("go_online_btn")
        assertTrue(app.waitUntil(5_000) { AppDriver.server.push[key]?.get("online") == true && !app.hasTag("jobs_offline") })
    }

    @Test
    fun feedRingsForANewJobAndKeepsToTheVehicle() {
        val app = Courier.approved("+213 555 10 20 32", vehicle = "Mini-truck")
        assertTrue(app.waitUntil(15_000) { app.hasTag("jobs_empty") || app.hasTag("courses_tab") && !app.hasTag("jobs_loading") })
        val bulk = Courier.book("0770 11 22 34", parcel = "BULK", pickup = "Entrepot Rouiba")
        val pizza = Courier.book("0770 11 22 34", parcel = "PIZZA", pickup = "Pizzeria Hydra")
        assertTrue("a bulk job reaches the mini-truck", app.waitUntil(25_000) { app.hasTag("job_accept_$bulk") }.also { if (!it) app.dump("feed") })
        assertFalse("a pizza is not for a mini-truck", app.hasTag("job_accept_$pizza"))
        val nm = shadowOf(app.activity.getSystemService(NotificationManager::class.java))
        assertTrue("new-job notification", nm.allNotifications.any {
            it.extras.getCharSequence("title")?.toString() == Translations.get("c_ring_1", "en")
        })
    }

    @Test
    fun counterOffersAPrice() {
        val app = Courier.approved("+213 555 10 20 33")
        Courier.tariffs("""{"pricing_mode":"OFFERS"}""")
        val id = try { Courier.book("0770 11 22 35", price = 400.0) } finally { Courier.tariffs("""{"pricing_mode":"FIXED"}""") }
        assertTrue(app.waitUntil(25_000) { app.hasTag("job_counter_$id") }.also { if (!it) app.dump("counter") })
        app.click("job_counter_$id")
        app.tapAny("offer_send")
        val offers = runBlocking { OffersApi.snapshot(id, "0770112235").getOrThrow() }
        assertEquals(1, offers.offers.size)
        assertTrue(offers.offers[0].amount > 400.0)
        assertTrue(app.waitUntil(5_000) { app.hasTag("job_offer_$id") })
    }

    @Test
    fun givesBackAJobCancelsAPickedUpOneAndIsPausedAtTheStrikeLimit() {
        val app = Courier.approved("+213 555 10 20 34")
        Courier.tariffs("""{"cancel_limit":1}""")
        try {
            val a = Courier.book("0770 11 22 36")
            assertTrue(app.waitUntil(25_000) { app.hasTag("job_accept_$a") })
            app.click("job_accept_$a")
            if (app.waitUntil(3_000) { app.hasTag("accepted_pay_ok") }) app.tapAny("accepted_pay_ok")
            app.tapAny("active_giveback")
            app.tapAny("Yes, give back")
            assertTrue(app.waitUntil(5_000) { Courier.status(a) == "PENDING" })
            assertTrue(app.waitUntil(5_000) { app.hasTag("active_empty") })
        } finally { Courier.tariffs("""{"cancel_limit":3}""") }

        // At the limit the server pauses the courier: the next start shows the paused band.
        val again = AppDriver()
        assertTrue(again.waitUntil(10_000) { again.hasTag("courier_tab_bar") })
        again.click("courier_tab_jobs")
        assertTrue(again.waitUntil(5_000) { again.hasTag("courier_paused_band") }.also { if (!it) again.dump("paused") })
    }

    @Test
    fun cancelsAPickedUpJobAndChatsWithTheSender() {
        val app = Courier.approved("+213 555 10 20 35")
        val id = Courier.book("0770 11 22 37")
        assertTrue(app.waitUntil(25_000) { app.hasTag("job_accept_$id") })
        app.click("job_accept_$id")
        if (app.waitUntil(3_000) { app.hasTag("accepted_pay_ok") }) app.tapAny("accepted_pay_ok")

        app.click("active_chat")
        app.type("courier_chat_input", "I am at the door")
        app.click("courier_chat_send")
        assertTrue(app.waitUntil(5_000) {
            runBlocking { DeliveryChatApi.fetch(id, 0).getOrThrow() }.any { it.text == "I am at the door" }
        })
        runBlocking { DeliveryChatApi.send(id, "SENDER", "Coming down") }
        assertTrue(app.waitUntil(10_000) { app.anyShows("Coming down") })

        app.click("active_picked_up")
        assertTrue(app.waitUntil(5_000) { Courier.status(id) == "IN_TRANSIT" })
        app.tapAny("active_giveback")
        app.tapAny("Yes, cancel")
        assertTrue(app.waitUntil(5_000) { Courier.status(id) == "CANCELLED" })
    }

    @Test
    fun accountShowsTheBadgeTakesAReferrerAndAsksForBackgroundAlerts() {
        val referrer = "0556 99 88 77"
        runBlocking { CourierReportApi.register(phone = referrer, fullName = "Nadia", vehicleType = "CAR", idNumber = null, dateOfBirth = null, idPhotoBase64 = null) }
        Courier.approve(referrer)
        val app = Courier.approved("+213 555 10 20 36")

        // Background alerts: asked once, Enable opens the system's battery exemption.
        app.tapAny("btn_bg_prompt_enable")
        val started = shadowOf(app.activity.application).nextStartedActivity
        assertEquals(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started?.action)
        app.tapAny("Not now")

        app.click("courier_tab_account")
        app.click("row_cert")
        app.node("certification_done")
        app.click("account_back")
        app.click("row_ref")
        app.type("referral_late_input", referrer)
        app.click("referral_late_validate")
        assertTrue(app.waitUntil(5_000) { app.hasTag("referral_done") }.also { if (!it) app.dump("referral") })
        assertEquals(1, AppDriver.server.account(referrer)?.invited)
    }
}
