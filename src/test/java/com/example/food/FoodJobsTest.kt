package com.example.food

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
import com.example.api.FoodHistory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.time.Duration
import stubserver.advanceFoodOrder
import stubserver.editDish

/* Driving helpers: every window (dialogs are windows of their own), laid out before reading, as a frame would. */

private fun rootsOf(v: View): List<ViewRootForTest> = (v as? ViewRootForTest)?.let { listOf(it) }
    ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { rootsOf(g.getChildAt(it)) } }.orEmpty()

private fun AppDriver.all(): List<SemanticsNode> {
    val g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
    @Suppress("UNCHECKED_CAST")
    val views = (g.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(g) as List<View>).toList()
    // Only this test's activity and its dialogs: earlier tests' windows stay registered.
    fun Context.activity(): Context = (this as? android.content.ContextWrapper)?.takeIf { it !is android.app.Activity }?.baseContext?.activity() ?: this
    return views.filter { it === activity.window.decorView || it.context.activity() === activity }.flatMap(::rootsOf).flatMap { it.measureAndLayoutForTest(); it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
}

private fun SemanticsNode.tag() = config.getOrNull(SemanticsProperties.TestTag)
private fun SemanticsNode.text() = (config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text } ?: "") +
    (config.getOrNull(SemanticsProperties.EditableText)?.text ?: "")

private fun AppDriver.find(tag: String) = all().firstOrNull { it.tag() == tag }
private fun AppDriver.has(tag: String) = find(tag) != null
private fun AppDriver.screenTexts() = all().map { it.text() }.filter { it.isNotBlank() }
private fun AppDriver.textOf(tag: String): String {
    check(waitUntil { has(tag) }) { "no $tag: " + screenTexts() }
    val n = find(tag)!!
    return (listOf(n) + n.children).joinToString(" ") { it.text() }.trim()
}

private fun AppDriver.tap(tag: String) {
    check(waitUntil { has(tag) }) { "no $tag: " + screenTexts() }
    var cur: SemanticsNode? = find(tag)
    while (cur != null && cur.config.getOrNull(SemanticsActions.OnClick) == null) cur = cur.parent
    cur!!.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

private fun AppDriver.tapText(text: String) {
    check(waitUntil { screenTexts().any { text in it } }) { "no '$text': " + screenTexts() }
    var cur: SemanticsNode? = all().first { text in it.text() }
    while (cur != null && cur.config.getOrNull(SemanticsActions.OnClick) == null) cur = cur.parent
    cur!!.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

private fun AppDriver.write(tag: String, text: String) {
    check(waitUntil { has(tag) }) { "no $tag: " + screenTexts() }
    find(tag)!!.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    settle()
}

/**
 * Compose's main-thread dispatcher lives as long as the JVM; a dispatch or frame it had asked for when an
 * earlier test ended is dropped with that test's looper, and would leave it waiting forever. Start it with
 * nothing pending.
 */
private fun freshComposeDispatcher() {
    val main = androidx.compose.ui.platform.AndroidUiDispatcher.Main[kotlin.coroutines.ContinuationInterceptor]!!
    fun Any.set(name: String, v: Any) = javaClass.getDeclaredField(name).apply { isAccessible = true }.set(this, v)
    main.set("scheduledTrampolineDispatch", false); main.set("scheduledFrameDispatch", false)
}

/** From the app's start: a new sender signs up, the desk approves, the phone has a GPS fix in Algiers; the Food tab. */
private fun foodSender(phone: String): AppDriver {
    // One frame per 16 ms of app time, animations off, as on a test phone.
    freshComposeDispatcher()
    // The restaurant moves an order on only when a test says so (advanceFoodOrder), not by its clock.
    System.setProperty("stub.food.step.s", "0")
    ShadowChoreographer.setPaused(true)
    ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
    Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
    val app = AppDriver()
    app.tap("terms_agree_row"); app.tap("terms_accept_btn")
    app.tap("role_sender")
    app.write("signup_name", "Nadia Food"); app.write("signup_phone", phone); app.tap("signup_submit")
    check(app.waitUntil { app.has("sender_waiting_refresh") }) { app.screenTexts() }
    runBlocking {
        val token = AdminApi.login(AppDriver.ADMIN_PASSWORD).getOrThrow()
        val id = AdminApi.listCouriers(token).getOrThrow().first { it.phone.endsWith(phone.takeLast(9)) }.id
        AdminApi.setCourierStatus(token, id, "approve").getOrThrow()
    }
    app.tap("sender_waiting_refresh")
    val ctx = app.activity.application
    shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
        latitude = 36.7700; longitude = 3.0550; time = System.currentTimeMillis()
    })
    app.tap("tab_food")
    check(app.waitUntil { app.has("resto_casbah-pizza") }) { app.screenTexts() }
    return app
}

/** In the open menu: a Margherita with extra cheese and (found by the search) a pizza shared in halves, Margherita and 4 saisons. */
private fun AppDriver.twoDishes() {
    tap("menu_hit_101"); tap("sup_201"); tap("dish_add")
    write("menu_search", "partagée")
    tap("menu_hit_103"); tap("parfum_0_101"); tap("parfum_1_102"); tap("dish_add")
}

/** From the cart: located, quoted, ordered; the new order's id (the tracking screen is open). */
private fun AppDriver.checkout(): Long {
    tap("food_cart_open")
    check(waitUntil(20_000) { find("checkout_place")?.config?.getOrNull(SemanticsProperties.Disabled) == null }) { screenTexts() }
    val before = AppDriver.server.foodOrders.keys.toSet()
    tap("checkout_place")
    check(waitUntil { has("food_track_step") }) { screenTexts() }
    return AppDriver.server.foodOrders.keys.first { it !in before }
}

@RunWith(RobolectricTestRunner::class)
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
class FoodJobsTest {

    @Test
    fun browsesRestaurantsAndMenusAndSearchesADish() {
        val app = foodSender("0550100001")
        assertTrue(app.has("resto_bahia-grill"))
        app.tap("resto_casbah-pizza")
        // The menu opens on its first family; another family's chip shows its dishes.
        check(app.waitUntil { app.has("menu_hit_101") }) { app.screenTexts() }
        assertTrue(!app.has("menu_hit_110"))
        app.tapText("Boissons")
        assertTrue(app.waitUntil { app.has("menu_hit_110") && !app.has("menu_hit_101") })
        // A dish is found by a word of its description, accents and case aside.
        app.write("menu_search", "OIGNONS")
        assertTrue(app.waitUntil { app.has("menu_hit_104") })
        assertEquals(listOf("menu_hit_104"), app.all().mapNotNull { it.tag() }.filter { it.matches(Regex("menu_hit_\\d+")) })
        app.write("menu_search", "couscous")
        assertTrue(app.waitUntil { app.has("menu_search_empty") })
    }

    @Test
    fun ordersTwoDishesSeesItMoveOnAndReordersIt() {
        val phone = "0550100002"
        val app = foodSender(phone)
        app.tap("resto_casbah-pizza")
        app.twoDishes()
        val id = app.checkout()
        // The stand-in priced the lines from the menu: (700 + 150) + average of 700 and 900.
        val order = AppDriver.server.foodOrders[id]!!
        assertEquals(850.0 + 800.0, order.subtotal, 0.0)
        assertEquals(FoodHistory.find(app.activity, phone, id)?.lines?.map { it.idProduit }, listOf(101, 103))
        assertTrue(app.textOf("food_track_step"), app.textOf("food_track_step").isNotBlank())
        val first = app.textOf("food_track_step")
        // The restaurant accepts: the tracking screen moves on by itself.
        AppDriver.server.advanceFoodOrder(id)
        assertTrue(app.waitUntil(30_000) { app.textOf("food_track_step") != first })
        // The Track tab lists it with its step.
        app.tap("food_back")
        app.tap("tab_track")
        assertTrue(app.waitUntil(40_000) { app.has("food_order_$id") })
        // Order it again from the restaurant's menu: the same two dishes are back in the cart.
        app.tap("tab_food")
        app.tap("resto_casbah-pizza")
        app.tap("reorder_card_0")
        app.tap("reorder_notice_ok")
        check(app.waitUntil { app.has("checkout_place") }) { app.screenTexts() }
        val texts = app.screenTexts()
        assertTrue(texts.toString(), texts.any { "Pizza Margherita" in it } && texts.any { "Pizza partagée" in it })
    }

    @Test
    fun cancelsANewOrderFromTheTrackTab() {
        val app = foodSender("0550100003")
        app.tap("resto_casbah-pizza")
        app.tap("menu_hit_101"); app.tap("dish_add")
        val id = app.checkout()
        app.tap("food_back")
        app.tap("tab_track")
        check(app.waitUntil(40_000) { app.has("food_order_$id") }) { app.screenTexts() }
        app.tap("food_order_$id")
        app.tap("food_cancel")
        assertTrue(app.waitUntil { AppDriver.server.foodOrders[id]!!.status == "CANCELLED" })
        assertTrue(app.screenTexts().toString(), app.waitUntil { app.screenTexts().any { "Order cancelled." in it } && !app.has("food_cancel") })
        // The Finished list filters and searches the meals as it does the parcels.
        app.tap("food_back"); app.tap("tab_track"); app.tap("track_seg_done")
        assertTrue(app.waitUntil(40_000) { app.has("food_order_$id") })
        app.tap("track_filter_1")
        assertTrue(!app.has("food_order_$id"))
        app.tap("track_filter_2"); app.write("track_search", "margherita")
        assertTrue(app.has("food_order_$id"))
        app.write("track_search", "Bahia")
        assertTrue(!app.has("food_order_$id"))
    }

    @Test
    fun reordersWithNoticesForAnUnavailableDishAndChangedPrices() {
        val app = foodSender("0550100004")
        app.tap("resto_casbah-pizza")
        app.tap("menu_hit_101"); app.tap("sup_201"); app.tap("dish_add")
        app.write("menu_search", "thon"); app.tap("menu_hit_104"); app.tap("dish_add")
        app.checkout()
        // Since then the restaurant ran out of Thon and the Margherita costs more.
        val server = AppDriver.server
        val price = server.editDish("casbah-pizza", 101, "prix", 800.0)
        val available = server.editDish("casbah-pizza", 104, "disponible", false)
        try {
            app.tap("food_back")
            app.tap("resto_casbah-pizza")
            // A drink already in the cart: the reorder asks whether to add to it or replace it.
            app.tapText("Boissons"); app.tap("menu_hit_110"); app.tap("dish_add")
            app.tap("reorder_card_0")
            app.tap("reorder_add")
            assertTrue(app.textOf("reorder_unavailable"), "Pizza Thon" in app.textOf("reorder_unavailable"))
            assertTrue(app.has("reorder_prices"))
            app.tap("reorder_notice_ok")
            check(app.waitUntil { app.has("checkout_place") }) { app.screenTexts() }
            val texts = app.screenTexts()
            assertTrue(texts.toString(), texts.any { "Coca" in it } && texts.any { "Margherita" in it } && texts.none { "Thon" in it })
        } finally {
            server.editDish("casbah-pizza", 101, "prix", price); server.editDish("casbah-pizza", 104, "disponible", available)
        }
    }
}
