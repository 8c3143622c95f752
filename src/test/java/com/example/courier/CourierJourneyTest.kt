package com.example.courier

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.example.AppDriver
import com.example.api.AdminApi
import com.example.api.DeliveryReportApi
import java.time.Duration
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/* Driving helpers: every window of this app (dialogs and sheets are windows of their own), laid out before reading. */

private fun rootsOf(v: View): List<ViewRootForTest> = (v as? ViewRootForTest)?.let { listOf(it) }
    ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { rootsOf(g.getChildAt(it)) } }.orEmpty()

internal fun AppDriver.all(): List<SemanticsNode> {
    val g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
    @Suppress("UNCHECKED_CAST")
    val views = (g.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(g) as List<View>).toList()
    fun Context.activity(): Context = (this as? android.content.ContextWrapper)?.takeIf { it !is android.app.Activity }?.baseContext?.activity() ?: this
    return views.filter { it === activity.window.decorView || it.context.activity() === activity }.flatMap(::rootsOf)
        .flatMap { it.measureAndLayoutForTest(); it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
}

private fun SemanticsNode.tag() = config.getOrNull(SemanticsProperties.TestTag)
internal fun SemanticsNode.text() = (config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text } ?: "") +
    (config.getOrNull(SemanticsProperties.EditableText)?.text ?: "")

internal fun AppDriver.has(tag: String) = all().any { it.tag() == tag }
internal fun AppDriver.screenTexts() = all().map { it.text() }.filter { it.isNotBlank() }
/** Whether some text on screen holds [text] (narrow and no-break spaces read as spaces). */
internal fun AppDriver.sees(text: String) = screenTexts().any { text in it.replace('\u00a0', ' ').replace('\u202f', ' ') }

/** Taps the node with this tag (or, failing that, showing this text), or its nearest ancestor that takes taps. */
internal fun AppDriver.tap(tagOrText: String) {
    fun find() = all().let { ns -> ns.firstOrNull { it.tag() == tagOrText } ?: ns.firstOrNull { tagOrText in it.text() } }
    check(waitUntil { find() != null }) { "no $tagOrText: " + screenTexts() }
    fun SemanticsNode.clickable(): SemanticsNode? = takeIf { config.getOrNull(SemanticsActions.OnClick) != null }
        ?: children.firstNotNullOfOrNull { it.clickable() }
    var cur: SemanticsNode? = find()!!.let { it.clickable() ?: it }
    while (cur != null && cur.config.getOrNull(SemanticsActions.OnClick) == null) cur = cur.parent
    cur!!.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

/** Whether the Jobs list holds the city job [id]; scrolls it into view when it does. */
internal fun AppDriver.inFeed(id: Long): Boolean {
    val list = all().firstOrNull { it.config.getOrNull(SemanticsProperties.IndexForKey) != null } ?: return false
    val i = list.config[SemanticsProperties.IndexForKey]("c$id")
    if (i < 0) return false
    list.config[SemanticsActions.ScrollToIndex].action!!.invoke(i)
    settle()
    return true
}

/** Taps the node described as [desc] (an icon), or its nearest ancestor that takes taps. */
internal fun AppDriver.tapDesc(desc: String) {
    fun find() = all().firstOrNull { desc in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
    check(waitUntil { find() != null }) { "no icon $desc: " + screenTexts() }
    var cur: SemanticsNode? = find()
    while (cur != null && cur.config.getOrNull(SemanticsActions.OnClick) == null) cur = cur.parent
    cur!!.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

internal fun AppDriver.write(tag: String, text: String) {
    check(waitUntil { has(tag) }) { "no $tag: " + screenTexts() }
    all().first { it.tag() == tag }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    settle()
}

internal fun AppDriver.expect(what: String, timeoutMs: Long = 15_000, cond: () -> Boolean) =
    check(waitUntil(timeoutMs, cond)) { "$what: " + screenTexts() }

internal object Courier {
    /** The admin approves this phone's account, as the admin desk does, through AdminApi. */
    fun approve(phone: String) = runBlocking {
        val token = AdminApi.login(AppDriver.ADMIN_PASSWORD).getOrThrow()
        val c = AdminApi.listCouriers(token).getOrThrow().first { it.phone.endsWith(phone.filter(Char::isDigit).takeLast(9)) }
        AdminApi.setCourierStatus(token, c.id, "approve").getOrThrow()
    }

    /** A sender's city delivery, booked on the server through the sender's API object. */
    fun book(senderPhone: String, price: Double = 600.0, pickup: String = "Rue Didouche 3", parcel: String = "ENVELOPE", at: Pair<Double, Double>? = null): Long =
        asSender { DeliveryReportApi.report("Samia", "Yacine", "0661000000", pickup, "Bab Ezzouar", parcel, price,
            pickupLat = at?.first, pickupLng = at?.second, senderPhoneNumber = senderPhone) }!!

    /** Set on the threads of a call that [asSender] makes. */
    private val playingSender = ThreadLocal<Boolean>()

    /** A call of another phone (the sender's): this phone's courier lock and its device header do not apply to it. */
    fun <T> asSender(call: suspend () -> T): T {
        val guard = com.example.api.RoleGuard.lockedRole
        com.example.api.RoleGuard.lockedRole = null
        // The app's own calls meanwhile keep this phone's header; only the sender's go out without it.
        com.example.api.ApiHttp.testInterceptor = okhttp3.Interceptor { c ->
            c.proceed(if (playingSender.get() == true) c.request() else com.example.pairing.PairingManager.decoratorForTests().decorate(c.request()))
        }
        return try { runBlocking(playingSender.asContextElement(true)) { call() } }
        finally { com.example.api.RoleGuard.lockedRole = guard; com.example.api.ApiHttp.testInterceptor = null }
    }

    /** Another phone: this app's data wiped, as a new phone's would be. */
    fun wipe(old: AppDriver) {
        val ctx = old.activity.application
        old.activity.finish(); old.settle()
        // The Application keeps its repository (and so the database): empty it, as a new phone's would be.
        Thread { com.example.data.database.DeliveryDatabase.getDatabase(ctx).clearAllTables() }.apply { start(); join() }
        java.io.File(ctx.dataDir, "shared_prefs").listFiles()?.forEach { ctx.getSharedPreferences(it.name.removeSuffix(".xml"), 0).edit().clear().commit() }
    }

    /** Another phone: this app's data wiped, then a sender signs up from the start and is approved. */
    fun otherPhone(old: AppDriver, phone: String): AppDriver {
        wipe(old)
        val app = AppDriver()
        app.tap("terms_agree_row"); app.tap("terms_accept_btn")
        app.tap("role_sender")
        app.write("signup_name", "Samia"); app.write("signup_phone", phone); app.tap("signup_submit")
        app.expect("the sender's approval gate") { app.has("sender_waiting_refresh") }
        approve(phone)
        app.tap("sender_waiting_refresh")
        app.expect("the sender's tabs") { app.has("tab_track") }
        return app
    }

    /** Sets the server's tariffs as the admin desk publishes them. */
    fun tariffs(json: String) {
        val token = runBlocking { AdminApi.login(AppDriver.ADMIN_PASSWORD).getOrThrow() }
        java.net.http.HttpClient.newHttpClient().send(
            java.net.http.HttpRequest.newBuilder(java.net.URI(AppDriver.server.baseUrl + "/api/admin/tariffs")).header("Authorization", "Bearer $token")
                .header("Content-Type", "application/json").POST(java.net.http.HttpRequest.BodyPublishers.ofString(json)).build(),
            java.net.http.HttpResponse.BodyHandlers.ofString(),
        )
    }

    fun status(id: Long) = runBlocking { DeliveryReportApi.status(id)?.status }

    /** From the app's start: terms, the courier workspace, sign-up, approval by the admin; returns on the Jobs tab. */
    fun approved(phone: String, name: String = "Karim Benali", vehicle: String? = null, at: Pair<Double, Double>? = null, idPhoto: Boolean = false, after: AppDriver? = null): AppDriver {
        after?.let(::wipe) // the courier's phone is another than [after]'s
        // One frame per 16 ms of app time and animations off, as on a test phone (the Jobs tab pulses without end).
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        val app = AppDriver()
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        at?.let { (lat, lng) -> // the phone's GPS has a fix there
            shadowOf(app.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            val lm = app.activity.getSystemService(LocationManager::class.java)
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng; time = System.currentTimeMillis() })
        }
        app.tap("terms_agree_row"); app.tap("terms_accept_btn")
        app.tap("role_courier")
        app.write("signup_phone_input", phone); app.tap("signup_phone_continue")
        app.write("signup_name_input", name)
        vehicle?.let { app.tap(it) }
        if (idPhoto) { // the camera writes its photo into the file the app named, and answers OK
            app.tap("signup_id_photo")
            val asked = shadowOf(app.activity).nextStartedActivityForResult
            val shot = java.io.File(app.activity.cacheDir, "id_captures/id_capture.jpg")
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, shot.outputStream())
            shadowOf(app.activity).receiveResult(asked.intent, android.app.Activity.RESULT_OK, android.content.Intent())
            app.expect("the ID photo taken") { app.sees("\u2705") }
        }
        app.tap("signup_finish")
        app.expect("the approval gate") { app.sees("Check again") }
        approve(phone)
        app.tap("Check again")
        app.expect("the courier tabs", 40_000) { app.has("courier_tab_bar") }
        return app
    }
}

@RunWith(RobolectricTestRunner::class)
class CourierJourneyTest {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun signsUpIsApprovedSeesABookedJobAcceptsPicksUpAndDelivers() {
        val app = Courier.approved("+213 555 10 20 30", idPhoto = true)
        assertTrue("the ID photo sent with the sign-up", AppDriver.server.account("+213 555 10 20 30")?.idPhoto != null)
        val id = Courier.book("0770 11 22 33")
        app.expect("the booked job in the feed", 25_000) { app.inFeed(id) && app.has("job_accept_$id") }
        app.tap("job_accept_$id")
        if (app.waitUntil(3_000) { app.has("accepted_pay_ok") }) app.tap("accepted_pay_ok")
        assertEquals("ASSIGNED", Courier.status(id))
        // Once the sync has read the job from the server, the job in progress shows the net (10 % commission) and the recipient.
        app.expect("the net of the job and its recipient") {
            app.has("active_earn") && app.all().first { it.tag() == "active_earn" }.text().contains("540") && app.sees("Yacine · Bab Ezzouar")
        }
        // The phone is paired, so the server hands the courier the sender's phone: Call dials it.
        app.tap("active_call")
        assertEquals("tel:0770112233", shadowOf(app.activity.application).nextStartedActivity?.dataString)
        app.tap("active_picked_up")
        app.expect("in transit") { Courier.status(id) == "IN_TRANSIT" }
        app.tap("active_delivered")
        app.expect("delivered") { Courier.status(id) == "DELIVERED" }

        // Rate the sender (the dialog that follows the delivery).
        app.tapDesc("4")
        app.tap("Save rating")
        app.expect("the sender's rating on the server") { AppDriver.server.deliveries[id]?.senderRating == 4 }
        // Earnings: the price less the server's commission; the job in the history; the wallet reset.
        app.tap("courier_tab_account")
        app.expect("earned 540") { app.sees("540") }
        app.expect("the server's totals on the history row") { app.sees("1 today · 540 DA over 7 days") }
        app.tap("row_history")
        app.expect("the job in the history") { app.sees("Rue Didouche 3") }
        app.tap("account_back")
        app.tap("earned_card")
        app.expect("the wallet") { app.sees("Wallet Balance: 540 DA") }
        app.tap("reset_earnings_btn")
        app.tap("reset_dialog_yes")
        app.expect("the wallet reset") { app.sees("Wallet Balance: 0 DA") }

        // The next delivery's rating opens with no star picked: Save waits for one.
        val next = Courier.book("0770 11 22 33")
        app.tap("courier_tab_jobs")
        app.expect("the next job in the feed", 25_000) { app.inFeed(next) && app.has("job_accept_$next") }
        app.tap("job_accept_$next")
        if (app.waitUntil(3_000) { app.has("accepted_pay_ok") }) app.tap("accepted_pay_ok")
        app.tap("active_picked_up")
        app.expect("the next job in transit") { Courier.status(next) == "IN_TRANSIT" }
        // Delivered while the server is out of reach: the next sync sends the completion.
        System.setProperty("delivery.api", "http://127.0.0.1:1")
        app.tap("active_delivered")
        app.expect("the rating of the next delivery") { app.sees("Save rating") }
        app.settle(1_000)
        System.setProperty("delivery.api", AppDriver.server.baseUrl)
        app.expect("the next delivery on the server", 20_000) { Courier.status(next) == "DELIVERED" }
        var save = app.all().first { it.text() == "Save rating" }
        while (save.config.getOrNull(SemanticsActions.OnClick) == null) save = save.parent!!
        assertTrue("Save enabled before a star is picked", save.config.contains(SemanticsProperties.Disabled))

        // The sender's phone: its Track tab reads the order delivered.
        val sender = Courier.otherPhone(app, "0770 11 22 33")
        sender.tap("tab_track")
        sender.tap("Finished")
        sender.tap("Yacine")
        sender.expect("delivered on the Track tab", 20_000) { sender.sees("Delivered to Yacine") }
    }
}
