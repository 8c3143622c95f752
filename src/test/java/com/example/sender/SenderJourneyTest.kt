package com.example.sender

import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import com.example.AppDriver
import com.example.api.AdminApi
import com.example.api.DeliveryChatApi
import com.example.api.DeliveryReportApi
import com.example.api.DeliveryReportApi.SenderDelivery
import com.example.ui.components.fmt
import com.example.ui.screens.sender.sxMoney
import com.example.ui.screens.sender.tr
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowChoreographer

/** Nodes of every window (dialogs included), not only the activity's. */
internal fun AppDriver.allNodes(): List<SemanticsNode> {
    val g = Class.forName("android.view.WindowManagerGlobal")
    val f = g.getDeclaredField("mViews").apply { isAccessible = true }
    @Suppress("UNCHECKED_CAST")
    val views = (f.get(g.getMethod("getInstance").invoke(null)) as List<View>).toList()
    fun root(v: View): ViewRootForTest? = (v as? ViewRootForTest)
        ?: (v as? ViewGroup)?.let { vg -> (0 until vg.childCount).firstNotNullOfOrNull { root(vg.getChildAt(it)) } }
    return views.flatMap { v -> root(v)?.semanticsOwner?.getAllSemanticsNodes(mergingEnabled = false).orEmpty() }
}

/** Taps a node of any window (a dialog's button). */
internal fun AppDriver.clickAnywhere(tag: String) {
    fun find() = allNodes().firstOrNull { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
    waitUntil { find() != null }
    find()!!.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

internal fun AppDriver.has(tag: String) = nodes().any { it.config.getOrNull(SemanticsProperties.TestTag) == tag }

internal fun AppDriver.textOf(tag: String): String = node(tag).let { n ->
    n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
        ?: n.children.joinToString(" ") { c -> c.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text } ?: "" }
}

internal fun newPhone() = "05" + (10_000_000 + (Math.random() * 89_999_999).toLong())

/** The admin desk's side, through the app's own AdminApi: approves the account of [phone]. */
internal fun approve(phone: String) = runBlocking {
    val token = AdminApi.login(AppDriver.ADMIN_PASSWORD).getOrThrow()
    val id = AdminApi.listCouriers(token).getOrThrow().first { it.phone == phone }.id
    AdminApi.setCourierStatus(token, id, "approve").getOrThrow()
}

/** From the app's start: terms, role gate, the sender's sign-up screen. */
internal fun senderSignUpScreen(): AppDriver {
    // One frame per 16 ms of app time, animations off: an endless animation (the offers panel's waiting spinner)
    // can't keep one settle spinning through frames that each advance the clock.
    ShadowChoreographer.setPaused(true)
    ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16))
    Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    val app = AppDriver()
    // The terms show until accepted once (the acceptance may outlive one test in this JVM).
    app.waitUntil { app.has("terms_screen") || app.has("role_gate") }
    if (app.has("terms_screen")) { app.click("terms_agree_row"); app.click("terms_accept_btn") }
    assertTrue("role gate: ${app.texts()}", app.waitUntil { app.has("role_sender") })
    app.click("role_sender")
    assertTrue("sign-up: ${app.texts()}", app.waitUntil { app.has("signup_name") })
    return app
}

/** From the app's start: terms, role gate, sender sign-up, the admin's approval, the workspace. */
internal fun signedUpSender(name: String = "Amina Benali", phone: String = newPhone()): AppDriver {
    val app = senderSignUpScreen()
    app.type("signup_name", name)
    app.type("signup_phone", phone)
    app.click("signup_submit")
    app.node("sender_waiting_screen")
    assertTrue(app.waitUntil { AppDriver.server.accountStatus(phone) == "PENDING_REVIEW" })
    approve(phone)
    app.click("sender_waiting_refresh")
    assertTrue("workspace after approval: ${app.texts()}", app.waitUntil { app.has("send_where_root") })
    return app
}

/** Where, what, who, review, send: the four steps of a city parcel. */
internal fun bookParcel(app: AppDriver, recipient: String = "Yacine Brahimi", recipientPhone: String = "0661223344") {
    app.click("pickup_Kouba Central")
    app.click("dropoff_Ben Omar")
    assertTrue("what step: ${app.texts()}", app.waitUntil { app.has("send_what_root") })
    app.click("what_continue")
    app.type("who_name", recipient)
    app.type("who_phone", recipientPhone)
    app.click("who_continue")
    app.node("send_review_root")
    app.click("review_send")
}

/**
 * The courier's side over plain HTTP: once the sender's device is paired, the app's own API objects carry
 * its device header, which the server refuses on calls naming another phone.
 */
internal fun courierPost(path: String, vararg kv: Pair<String, Any>): Int {
    val req = java.net.http.HttpRequest.newBuilder(java.net.URI(AppDriver.server.baseUrl + path))
        .header("Content-Type", "application/json")
        .POST(java.net.http.HttpRequest.BodyPublishers.ofString(org.json.JSONObject(kv.toMap()).toString())).build()
    return java.net.http.HttpClient.newHttpClient().send(req, java.net.http.HttpResponse.BodyHandlers.ofString()).statusCode()
}

/** The admin desk's tariffs, through the stand-in's admin endpoint. */
internal fun setTariffs(vararg kv: Pair<String, Any>) = runBlocking {
    System.setProperty("delivery.api", AppDriver.server.baseUrl) // the app's API objects may not point at it yet
    val token = AdminApi.login(AppDriver.ADMIN_PASSWORD).getOrThrow()
    val req = java.net.http.HttpRequest.newBuilder(java.net.URI(AppDriver.server.baseUrl + "/api/admin/tariffs"))
        .header("Authorization", "Bearer $token").header("Content-Type", "application/json")
        .POST(java.net.http.HttpRequest.BodyPublishers.ofString(org.json.JSONObject(kv.toMap()).toString())).build()
    java.net.http.HttpClient.newHttpClient().send(req, java.net.http.HttpResponse.BodyHandlers.ofString())
}

internal fun remoteOrders(phone: String): List<SenderDelivery> = runBlocking { DeliveryReportApi.myDeliveries(phone) }

@RunWith(RobolectricTestRunner::class)
class SenderJourneyTest {
    private val server get() = AppDriver.server

    /** Role gate → sign-up → approval → booked parcel on the Track tab and the stand-in → cancelled. */
    @Test
    fun signUpBookTrackAndCancel() {
        val phone = newPhone()
        setTariffs("base_price" to 400.0, "price_per_km" to 0.0)
        try {
            val app = signedUpSender(phone = phone)
            bookParcel(app)
            // The price comes from the admin's tariffs: 400 DA base, no per-km part, a document (×1).
            // The review showed it; the Track tab opens on the order with its banner.
            assertTrue("track: ${app.texts()}", app.waitUntil { app.has("track_hero_title") })
            app.node("track_banner")
            assertEquals(tr("x_h_pend", "en"), app.textOf("track_hero_title"))
            assertTrue(app.waitUntil { remoteOrders(phone).size == 1 })
            val remote = remoteOrders(phone).single()
            assertEquals("Kouba Central", remote.pickupAddress)
            assertEquals("Ben Omar", remote.dropoffAddress)
            assertEquals("Yacine Brahimi", remote.recipientName)
            assertEquals("0661223344", remote.recipientPhone)
            assertEquals(400.0, remote.price, 0.0)
            assertTrue(app.shows(fmt(tr("x_p_price", "en"), sxMoney(400.0, "en"))))

            // Cancel while still pending: free, confirmed in a dialog, told to the server.
            assertEquals(tr("x_cx_pend", "en"), app.textOf("track_cancel_info"))
            app.click("track_cancel")
            app.clickAnywhere("track_cancel_confirm")
            assertTrue(app.waitUntil { server.deliveryStatus(remote.id) == "CANCELLED" })
            assertTrue(app.waitUntil { app.textOf("track_hero_title") == tr("x_h_cancel", "en") })
            assertTrue(app.shows(tr("x_cx_by_me", "en")))
            assertTrue(!app.has("track_cancel"))
        } finally {
            setTariffs("base_price" to 150.0, "price_per_km" to 50.0)
        }
    }

    /**
     * A courier (played over the stand-in's HTTP endpoints) accepts, withdraws and takes it again, nears the pickup,
     * chats, picks up and delivers; the sender follows it all on the Track tab, rates, edits and resends.
     */
    @Test
    fun trackChatAndRateWhileACourierWorks() {
        val phone = newPhone()
        val app = signedUpSender(phone = phone)
        bookParcel(app, recipient = "Sofiane Haddad")
        assertTrue(app.waitUntil { remoteOrders(phone).isNotEmpty() })
        val id = remoteOrders(phone).single().id

        val courier = newPhone()
        courierPost("/api/couriers/register", "phone" to courier, "full_name" to "Karim Mansouri", "vehicle_type" to "MOTO", "role" to "COURIER")
        approve(courier)
        assertEquals(200, courierPost("/api/deliveries/$id/accept", "courier_name" to "Karim Mansouri", "courier_phone" to courier))
        assertTrue("assigned: ${app.texts()}", app.waitUntil(30_000) {
            app.textOf("track_hero_title") == fmt(tr("x_h_assg", "en"), "Karim").replaceFirstChar { it.uppercase() } })
        // The courier withdraws: the order is pending again, with the notice; then he takes it again.
        assertEquals(200, courierPost("/api/deliveries/$id/withdraw"))
        assertTrue(app.waitUntil(30_000) { app.shows(tr("x_h_withdrawn", "en")) })
        assertEquals(200, courierPost("/api/deliveries/$id/accept", "courier_name" to "Karim Mansouri", "courier_phone" to courier))
        assertTrue(app.waitUntil(30_000) { app.textOf("track_hero_title").startsWith("Karim") })
        // The courier's position comes with the sync: at the pickup, the hero says he is a minute away.
        assertEquals(200, courierPost("/api/deliveries/$id/location", "lat" to 36.723, "lng" to 3.09))
        assertTrue(app.waitUntil(30_000) { app.shows(fmt(tr("x_h_assg_s", "en"), "1", "Kouba Central")) })

        // Chat both ways.
        runBlocking { DeliveryChatApi.send(id, "COURIER", "J'arrive dans 5 minutes").getOrThrow() }
        assertTrue(app.waitUntil(20_000) { app.shows("J'arrive dans 5 minutes") })
        app.type("track_chat_input", "Merci, je suis devant")
        app.click("track_chat_send")
        assertTrue(app.waitUntil { runBlocking { DeliveryChatApi.fetch(id, 0).getOrThrow() }.any { it.text == "Merci, je suis devant" && it.senderRole == "SENDER" } })

        assertEquals(200, courierPost("/api/deliveries/$id/transit"))
        assertTrue(app.waitUntil(30_000) { app.textOf("track_hero_title") == fmt(tr("x_h_trans", "en"), "Sofiane") })
        assertEquals(tr("x_cx_trans", "en"), app.textOf("track_cancel_info"))
        assertTrue(!app.has("track_cancel"))

        assertEquals(200, courierPost("/api/deliveries/$id/complete"))
        assertTrue(app.waitUntil(30_000) { app.textOf("track_hero_title") == fmt(tr("x_h_deliv", "en"), "Sofiane") })
        // The server's timing reaches the hero: delivered right after the pickup, on time.
        assertTrue(app.waitUntil { app.shows(fmt(tr("x_h_deliv_s", "en"), "0")) })
        app.click("track_star_4")
        app.click("track_rate_send")
        assertTrue(app.waitUntil { runBlocking { DeliveryReportApi.status(id) }?.courierRating == 4.0 })
        app.node("track_rated")

        // Edit opens the send form on the order's route; resend goes straight to the review with its recipient.
        app.click("track_edit")
        assertEquals("Kouba Central", app.textOf("where_pickup"))
        app.click("tab_track")
        app.click("track_resend")
        app.node("send_review_root")
        assertTrue(app.shows("Sofiane Haddad"))
        app.click("review_send")
        assertTrue(app.waitUntil { remoteOrders(phone).let { o -> o.size == 2 && o.all { it.recipientName == "Sofiane Haddad" } } })
    }
}
