package com.example.pairing

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.example.AppDriver
import com.example.api.AdminApi
import com.example.api.CourierJobsApi
import com.example.api.RoleGuard
import com.example.ui.components.Translations
import com.example.ui.components.TranslationsExtra165
import com.example.ui.viewmodel.DeliveryViewModel
import com.example.util.Notifier
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

private fun en(key: String) = TranslationsExtra165.lookup(key)!!["en"]!!

/** A call straight to the stand-in, as another phone (or this one without the app's client) makes it. */
private fun raw(method: String, path: String, body: String? = null, device: String? = null): Pair<Int, JSONObject?> {
    val b = HttpRequest.newBuilder(URI(AppDriver.server.baseUrl + path)).header("Content-Type", "application/json")
        .method(method, if (body == null) HttpRequest.BodyPublishers.noBody() else HttpRequest.BodyPublishers.ofString(body))
    device?.let { b.header("X-Delivro-Device", it) }
    val r = HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString())
    return r.statusCode() to runCatching { JSONObject(r.body()) }.getOrNull()
}

private fun composeRoots(v: View): List<ViewRootForTest> = (v as? ViewRootForTest)?.let { listOf(it) }
    ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { composeRoots(g.getChildAt(it)) } }.orEmpty()

/** Every window's nodes, dialogs included (AppDriver reads the activity's window only). */
private fun everyNode(): List<SemanticsNode> = WindowManagerGlobal.getInstance().windowViews.flatMap(::composeRoots)
    .flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }

private fun SemanticsNode.text() = config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }.orEmpty()

private fun showsAnywhere(text: String) = everyNode().any { text in it.text() }

/** Taps the control labelled exactly [label], in whichever window it is. */
private fun AppDriver.tapAnywhere(label: String) {
    var n: SemanticsNode? = everyNode().first { it.text() == label }
    while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
    n!!.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

/** The admin approves the account of [phone]. */
private fun approve(phone: String) = runBlocking {
    val token = AdminApi.login(AppDriver.ADMIN_PASSWORD).getOrThrow()
    val me = AdminApi.listCouriers(token).getOrThrow().first { it.phone == phone }
    AdminApi.setCourierStatus(token, me.id, "approve").getOrThrow()
}

/** From the app's start: terms, the sender workspace, then the sign-up with [phone]. */
private fun signUpSender(phone: String): AppDriver = AppDriver().apply {
    click("terms_agree_row"); click("terms_accept_btn")
    click("role_sender")
    type("signup_name", "Nadia Test"); type("signup_phone", phone); click("signup_submit")
}

@RunWith(RobolectricTestRunner::class)
class PairingTest {

    @Test
    fun newDevicePairsCarriesItsHeaderAndARevocationBringsPairingBack() {
        val phone = "0661200001"
        val app = signUpSender(phone)
        assertTrue(app.waitUntil(30_000) { PairingManager.state.value is PairingState.Paired })
        val dev = AppDriver.server.activeDevice(phone)!!
        assertEquals("${dev.id}:${dev.secret}", PairingManager.store!!.header())
        // The stand-in refuses calls naming a paired phone without its device header; the app's carry it.
        assertTrue(runBlocking { CourierJobsApi.verificationStatus(phone) }.isSuccess)
        assertEquals(401, raw("GET", "/api/couriers/status?phone=$phone").first)

        // Revoked on the server: the app's next call is answered 401 APPAREIL_NON_JUMELE.
        synchronized(AppDriver.server.lock) { dev.revoked = true }
        assertTrue(runBlocking { CourierJobsApi.verificationStatus(phone) }.isFailure)
        assertTrue(PairingManager.state.value.javaClass.simpleName, app.waitUntil(30_000) { showsAnywhere(en("pair_revoked_title")) })
        app.tapAnywhere(en("pair_again"))
        assertTrue(PairingManager.state.value.javaClass.simpleName,
            app.waitUntil(45_000) { PairingManager.state.value is PairingState.Paired })
        val again = AppDriver.server.activeDevice(phone)!!
        assertNotEquals(dev.id, again.id)
        assertTrue(runBlocking { CourierJobsApi.verificationStatus(phone) }.isSuccess)
    }

    @Test
    fun aSecondPhoneSigningUpWithAPairedNumberIsProvenThroughWhatsAppAndOpensItsWorkspace() {
        val phone = "0661200002"
        // The number's first phone: signed up and paired through the stand-in's endpoints.
        raw("POST", "/api/couriers/register", """{"phone":"$phone","full_name":"Nadia Test","role":"SENDER"}""")
        val (_, start) = raw("POST", "/api/pairing/start", """{"phone":"$phone","role":"SENDER","nonce":"n-old","device_label":"Old phone"}""")
        val (_, issued) = raw("POST", "/api/pairing/${start!!.getString("pairing_id")}/complete", """{"nonce":"n-old"}""")
        val old = issued!!.getString("device_id") + ":" + issued.getString("secret")
        assertEquals(200, raw("POST", "/api/pairing/confirm", "{}", old).first)

        // The same number signed up on this phone (the account approved meanwhile): the sign-up waits for its pairing.
        // Animations are off on this phone, as on a test device: the pairing dialog's endless spinner would
        // keep Robolectric's looper from ever reaching the end of a frame.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        val app = signUpSender(phone)
        approve(phone)
        assertTrue(app.waitUntil(30_000) { PairingManager.state.value is PairingState.Verification })
        val info = (PairingManager.state.value as PairingState.Verification).info
        assertTrue(info.whatsappOffered && info.oldDeviceNotified)
        val wa = info.whatsapp!!
        assertEquals("https://wa.me/213500000000?text=Code%20${wa.code}", wa.url)
        // The user sends the prepared WhatsApp message from the phone.
        assertTrue(AppDriver.server.whatsAppMessage(phone, wa.text))
        assertTrue(app.waitUntil(30_000) { PairingManager.state.value is PairingState.Paired })
        assertTrue((PairingManager.state.value as PairingState.Paired).replaced)
        assertEquals(401, raw("GET", "/api/pairing/me", device = old).first)
        // The confirmed phone goes on into the sender workspace, without a second sign-up.
        assertTrue(app.waitUntil(60_000) { app.nodes().any { it.config.getOrNull(SemanticsProperties.TestTag) == "sx_bell" } })
    }

    @Test
    fun theRoleGuardRefusesTheOtherRolesCallsLocallyInTheAppsLanguage() {
        val app = AppDriver()
        app.click("terms_agree_row"); app.click("terms_accept_btn")
        app.click("role_sender")
        assertEquals(RoleGuard.SENDER, RoleGuard.lockedRole)
        val accepted = runBlocking { CourierJobsApi.accept(424242, "X", "0661200003") }
        assertEquals(false, accepted.getOrThrow())
        // The stand-in would have answered 404 for this unknown job: the refusal is the guard's own.
        assertEquals(Translations.get("fx_role_expediteur", "en"), CourierJobsApi.lastRefusal)
        ViewModelProvider(app.activity)[DeliveryViewModel::class.java].setLanguage("ar")
        app.waitUntil { RoleGuard.lang == "ar" }
        runBlocking { CourierJobsApi.accept(424242, "X", "0661200003") }
        assertEquals(Translations.get("fx_role_expediteur", "ar"), CourierJobsApi.lastRefusal)
    }

    @Test
    fun anAlertIsStoredRaisedOnceAndListed() {
        val phone = "0661200004"
        val app = signUpSender(phone)
        shadowOf(app.activity.application).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS)
        app.waitUntil { AppDriver.server.accountStatus(phone) != null }
        approve(phone)
        app.click("sender_waiting_refresh")
        app.node("sx_bell")
        val vm = ViewModelProvider(app.activity)[DeliveryViewModel::class.java]
        runBlocking { vm.simulateNotification("Courier on the way", "Your shipment #7 was accepted", "ASSIGNED") }
        val manager = app.activity.application.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val nm = shadowOf(manager)
        assertTrue(app.waitUntil { nm.allNotifications.isNotEmpty() })
        app.settle(1000)
        val titles = nm.allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }
        assertEquals(titles.toString(), 1, titles.count { it == "Courier on the way" })
        assertEquals(Notifier.ACCEPTED_CHANNEL, nm.allNotifications.first { it.extras.getString(Notification.EXTRA_TITLE) == "Courier on the way" }.channelId)
        assertTrue(manager.getNotificationChannel(Notifier.ACCEPTED_CHANNEL) != null)

        app.click("sx_bell")
        assertTrue(app.waitUntil { showsAnywhere("Your shipment #7 was accepted") })
    }
}
