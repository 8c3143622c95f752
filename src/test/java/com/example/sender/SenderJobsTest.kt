package com.example.sender

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.example.AppDriver
import com.example.api.ApiHttp
import com.example.api.DeliveryChatApi
import com.example.pairing.PairingManager
import com.example.ui.components.TranslationsExtra165
import com.example.ui.components.fmt
import com.example.ui.screens.sender.sxMoney
import com.example.ui.screens.sender.tr
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

private fun SemanticsNode.tag() = config.getOrNull(SemanticsProperties.TestTag)
private fun SemanticsNode.subtreeTexts(): List<String> =
    config.getOrNull(SemanticsProperties.Text)?.map { it.text }.orEmpty() + children.flatMap { it.subtreeTexts() }

/** Texts of every window (the notification centre and the account's dialogs are windows of their own). */
private fun AppDriver.allTexts() = allNodes().flatMap { it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text }.orEmpty() }

/** Taps the button (of any window) that shows [text]. */
private fun AppDriver.clickTextAnywhere(text: String) {
    waitUntil { allTexts().any { text in it } }
    var n: SemanticsNode? = allNodes().first { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> text in t.text } == true }
    while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
    n!!.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

/** The URL of the last activity the app started (WhatsApp links). */
private fun AppDriver.lastStarted(): String = shadowOf(activity).nextStartedActivity?.dataString.orEmpty()

@RunWith(RobolectricTestRunner::class)
class SenderJobsTest {

    /**
     * The offers panel on a pending parcel: raise the price one step, then take a courier's offer, the fare following
     * each; the tracking link shared; the courier called; once the free minute is over, cancelling costs the late fee,
     * told before confirming.
     */
    @Test
    fun raiseThePriceChooseAnOfferShareTheLinkAndCancelLate() {
        setTariffs("cancel_free_min" to 1, "cancel_late_fee" to 200)
        try { offersLinkAndLateCancel() } finally { setTariffs("cancel_free_min" to 5, "cancel_late_fee" to 100) }
    }

    private fun offersLinkAndLateCancel() {
        val phone = newPhone()
        val app = signedUpSender(phone = phone)
        bookParcel(app)
        assertTrue(app.waitUntil { remoteOrders(phone).isNotEmpty() })
        val order = remoteOrders(phone).single()

        // The link goes to the clipboard and answers the order's status.
        app.click("track_share_copy")
        val clip = (app.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()
        val url = Regex("https?://\\S+/t/\\w+").find(clip)!!.value
        val page = java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(java.net.URI(url)).build(),
            java.net.http.HttpResponse.BodyHandlers.ofString())
        assertEquals(200, page.statusCode())
        assertTrue(page.body(), "PENDING" in page.body())

        app.click("raise_price_btn")
        assertTrue(app.waitUntil { remoteOrders(phone).single().price == order.price + 50 })
        assertTrue(app.waitUntil(30_000) { app.textOf("track_money") == fmt(tr("x_p_price", "en"), sxMoney(order.price + 50, "en")) })

        val courier = newPhone()
        courierPost("/api/couriers/register", "phone" to courier, "full_name" to "Karim Mansouri", "vehicle_type" to "MOTO", "role" to "COURIER")
        approve(courier)
        val amount = order.price + 100
        assertEquals(201, courierPost("/api/deliveries/${order.id}/offers", "courier_phone" to courier, "courier_name" to "Karim Mansouri", "amount" to amount))
        assertTrue("offer: ${app.texts()}", app.waitUntil(20_000) { app.nodes().any { it.tag()?.startsWith("choose_offer_") == true } })
        app.click(app.nodes().first { it.tag()?.startsWith("choose_offer_") == true }.tag()!!)
        assertTrue(app.waitUntil { remoteOrders(phone).single().let { it.status == "ASSIGNED" && it.price == amount } })
        assertTrue(app.waitUntil(30_000) {
            app.textOf("track_hero_title") == fmt(tr("x_h_assg", "en"), "Karim").replaceFirstChar { it.uppercase() } })
        assertEquals(fmt(tr("x_p_price", "en"), sxMoney(amount, "en")), app.textOf("track_money"))
        app.click("track_call")
        shadowOf(app.activity).nextStartedActivity.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:$courier", it.dataString) }

        val late = fmt(tr("x_cx_late", "en"), sxMoney(200.0, "en"))
        assertTrue(app.textOf("track_cancel_info").startsWith(tr("x_cx_assg", "en").substringBefore('%')))
        assertTrue(app.waitUntil(90_000) { app.textOf("track_cancel_info") == late })
        app.click("track_cancel")
        assertTrue(app.waitUntil { app.allTexts().count { it == late } == 2 })
        app.clickAnywhere("track_cancel_confirm")
        assertTrue(app.waitUntil { AppDriver.server.deliveryStatus(order.id) == "CANCELLED" })
    }

    /**
     * A courier's number is refused at sign-up with the server's reason, after the phone has paired to it; the refusal
     * drops that pairing, so another number's sign-up waits, support on WhatsApp.
     */
    @Test
    fun signUpRefusedThenWaitingWithSupport() {
        val courier = newPhone()
        courierPost("/api/couriers/register", "phone" to courier, "full_name" to "Karim Mansouri", "vehicle_type" to "MOTO", "role" to "COURIER")
        val app = senderSignUpScreen()
        // The refusal answers once the phone is paired to the refused number.
        ApiHttp.testInterceptor = Interceptor { chain ->
            if (chain.request().url.encodedPath == "/api/couriers/register") repeat(400) { if (AppDriver.server.activeDevice(courier) == null) Thread.sleep(50) }
            chain.proceed(PairingManager.decoratorForTests().decorate(chain.request()))
        }
        try {
            app.type("signup_name", "Karim Mansouri"); app.type("signup_phone", courier)
            app.click("signup_submit")
            assertTrue(app.waitUntil { app.has("signup_refusal") })
        } finally { ApiHttp.testInterceptor = null }
        assertEquals(TranslationsExtra165.lookup("fx_role_livreur")!!["en"], app.textOf("signup_refusal"))
        // The form comes back empty (it left the composition while the request ran).
        val phone = newPhone()
        app.type("signup_name", "Karim Mansouri"); app.type("signup_phone", phone)
        app.click("signup_submit")
        app.node("sender_waiting_screen")
        assertTrue(app.waitUntil { AppDriver.server.accountStatus(phone) == "PENDING_REVIEW" })
        app.click("sender_waiting_whatsapp")
        assertTrue(app.lastStarted().startsWith("https://wa.me/"))
    }

    /** Alerts switched off, a ride for three (car only) and its courier's messages, then the bell's notification centre and the account screen. */
    @Test
    fun personRideNotificationsAndAccount() {
        val phone = newPhone()
        val app = signedUpSender(phone = phone)
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        app.click("sx_account"); app.click("account_notif"); app.click("tab_send")
        app.click("svc_transport")
        // Another tab and back: the send form is still a ride.
        app.click("tab_track"); app.click("tab_send")
        app.click("pickup_Kouba Central")
        app.click("dropoff_Ben Omar")
        app.node("send_person_root")
        app.click("person_nb_plus"); app.click("person_nb_plus")
        assertEquals("3", app.textOf("person_nb_value"))
        assertTrue(app.shows(tr("x_tp_car_only", "en")))
        assertTrue(!app.has("person_veh_scooter"))
        app.click("person_continue")
        val fare = app.textOf("who_fare")
        app.type("who_name", "Lina Cherif"); app.type("who_phone", "0770112233")
        app.click("who_continue")
        assertEquals(fare, app.textOf("review_price"))
        app.click("review_send")
        assertTrue("track: ${app.texts()}", app.waitUntil { app.has("track_hero_title") })
        assertTrue(app.waitUntil { remoteOrders(phone).isNotEmpty() })
        remoteOrders(phone).single().let {
            assertEquals("PERSON_CAR", it.parcelType)
            assertEquals(fare, sxMoney(it.price, "en"))
            assertEquals("Lina Cherif", it.recipientName)
        }

        // The bell: the booking's alerts (none posted as a system notification), marked read, the badge gone.
        assertTrue(app.waitUntil { app.node("sx_bell").subtreeTexts().any { it.isNotBlank() } })
        app.click("sx_bell")
        assertTrue(app.waitUntil { app.allTexts().any { "Order confirmed" in it } })
        assertEquals(emptyList<Notification>(), shadowOf(app.activity.getSystemService(NotificationManager::class.java)).allNotifications)
        app.clickAnywhere("mark_all_read_btn")
        app.clickAnywhere("dismiss_notif_center")
        assertTrue(app.waitUntil { app.node("sx_bell").subtreeTexts().none { it.isNotBlank() } })

        // A courier takes the ride and writes twice: both messages show in the chat, and neither is posted.
        val id = remoteOrders(phone).single().id
        val courier = newPhone()
        courierPost("/api/couriers/register", "phone" to courier, "full_name" to "Karim Mansouri", "vehicle_type" to "CAR", "role" to "COURIER")
        approve(courier)
        assertEquals(200, courierPost("/api/deliveries/$id/accept", "courier_name" to "Karim Mansouri", "courier_phone" to courier))
        assertTrue(app.waitUntil(30_000) { app.has("track_chat") })
        for (m in listOf("J'arrive", "Je suis devant")) {
            runBlocking { DeliveryChatApi.send(id, "COURIER", m).getOrThrow() }
            assertTrue(app.waitUntil(20_000) { app.shows(m) })
        }
        assertEquals(emptyList<Notification>(), shadowOf(app.activity.getSystemService(NotificationManager::class.java)).allNotifications)

        // The account: history count, help on WhatsApp, privacy, language, become a courier.
        app.click("sx_account")
        app.node("account_root")
        assertTrue(app.shows(fmt(tr("x_ac_hist_s", "en"), "1", "0")))
        app.click("account_help")
        assertTrue(app.lastStarted().startsWith("https://wa.me/213"))
        fun privPhone() = app.node("account_priv_phone").config.getOrNull(SemanticsProperties.ToggleableState)
        val before = privPhone()
        app.click("account_priv_phone")
        assertTrue(app.waitUntil { privPhone() != before })
        app.click("account_become")
        app.clickTextAnywhere(tr("x_become_wa", "en"))
        assertTrue(app.lastStarted().startsWith("https://wa.me/"))
        app.click("account_lang_fr")
        assertTrue(app.waitUntil { app.shows(tr("x_ac_title", "fr")) })
        app.click("account_history")
        assertTrue(app.waitUntil { app.has("track_search") })
    }
}
