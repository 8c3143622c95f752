/*
 * Exercises the admin desk end to end through the composed UI. Small AppDriver extensions scroll
 * the desk's list, type into fields found by their label, and tap buttons found by their text.
 * Each test starts with openDesk, which walks the terms, the role gate and the PIN prompt. Login
 * then uses the admin password to unlock the server-backed actions. Results are checked on screen,
 * on AppDriver.server and through the remote APIs, and the DeliveryViewModel is read directly
 * through vm for saved settings and driver wallets that the screen does not show.
 */
package com.example.admin

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.lifecycle.ViewModelProvider
import com.example.AppDriver
import com.example.api.CourierReportApi
import com.example.api.TariffsApi
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Joins every text fragment of a node with spaces. A node without a Text property gives an empty
 * string, so comparing it with a label fails quietly instead of throwing.
 */
private fun SemanticsNode.text(): String =
    config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }.orEmpty()

/** Scrolls the desk's list until [text] is on screen (items off screen are not composed). */
internal fun AppDriver.reveal(text: String): AppDriver {
    // Finds the list again each time, because the node tree is rebuilt after every scroll. The
    // first node that has a vertical scroll range is taken as the desk's list.
    fun list() = nodes().firstOrNull { it.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null }
    if (shows(text)) return this
    // Scrolls back to the top first, so that text above the current position is also found. If
    // there is no list or no ScrollToIndex action, the safe calls do nothing.
    list()?.config?.getOrNull(SemanticsActions.ScrollToIndex)?.action?.invoke(0); settle()
    // Makes up to 60 steps of 250 pixels, about 15000 pixels in all, before giving up. settle(100)
    // lets the newly composed items appear before the next check.
    repeat(60) {
        if (shows(text)) return this
        list()?.config?.getOrNull(SemanticsActions.ScrollBy)?.action?.invoke(0f, 250f); settle(100)
    }
    // The failure message lists the texts currently on screen, so a missing label shows what was
    // visible instead.
    check(shows(text)) { "not on screen: $text in ${texts()}" }
    return this
}

/** Types into the text field whose label reads [label]. */
internal fun AppDriver.typeInto(label: String, value: String) {
    reveal(label)
    // The label's text node is usually a child of the field rather than the field itself. The
    // search therefore starts at the first node whose text equals the label and climbs through its
    // parents until one offers SetText.
    var n: SemanticsNode? = nodes().first { it.text() == label }
    while (n != null && n.config.getOrNull(SemanticsActions.SetText) == null) n = n.parent
    // If no ancestor accepts text, the !! calls throw and the test fails.
    n!!.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
    settle()
}

/** Taps the [n]-th node reading exactly [label] after the node containing [after]. */
internal fun AppDriver.tapAfter(after: String, label: String) {
    reveal(after)
    val all = nodes()
    // Only nodes at or after the first node containing [after] are searched. This way a label that
    // repeats across rows, such as Approve or Reject, resolves to the button on that row.
    val from = all.indexOfFirst { after in it.text() }
    var n: SemanticsNode? = all.drop(from).first { it.text() == label }
    // Climbs from the matched text to the nearest ancestor that holds OnClick, because the
    // button's label is a child of the clickable node.
    while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
    n!!.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

/** From the app's start: terms, the role gate's admin card, then the PIN prompt. */
internal fun openDesk(pin: String = "1234"): AppDriver = AppDriver().apply {
    // The order matters: the role gate appears only after the terms are accepted, and the admin
    // card leads to the PIN prompt.
    click("terms_agree_row"); click("terms_accept_btn")
    click("role_admin")
    typeInto("Enter 4-Digit PIN", pin)
    // With the default PIN the desk opens on its metrics. A wrong PIN leaves the prompt up with an
    // access-denied message, which wrongPinAndWrongPasswordAreRefused relies on.
    clickText("Verify")
}

/**
 * Verify is looked up after the passcode label, so the button tapped is the one that follows that
 * field rather than an earlier node with the same text.
 */
internal fun AppDriver.login(password: String = AppDriver.ADMIN_PASSWORD) {
    typeInto("Security Admin Passcode", password)
    tapAfter("Security Admin Passcode", "Verify")
}

/**
 * Goes through ViewModelProvider for the activity, which gives back the DeliveryViewModel already
 * held for it. The tests therefore read the same state the screens use.
 */
internal val AppDriver.vm: DeliveryViewModel get() = ViewModelProvider(activity)[DeliveryViewModel::class.java]

@RunWith(RobolectricTestRunner::class)
class AdminDeskTest {

    @Test
    fun deskUnlocksApprovesACourierAndPublishesTariffsASenderPrices() {
        // Registers two couriers on the server before the desk opens, so both already exist when
        // the admin's courier list loads after login.
        runBlocking {
            CourierReportApi.register("0551110001", "Karim Approve", "MOTO", null, null, null)
            CourierReportApi.register("0551110002", "Rafik Reject", "CAR", null, null, null)
        }
        val app = openDesk()
        assertTrue(app.shows("Logistics and Business Volume Metrics"))
        app.login()
        // The courier rows appear only after login succeeds, so this keeps scrolling and checking
        // until the first courier's row is composed.
        app.waitUntil { app.reveal("Karim Approve").shows("Karim Approve") }
        app.tapAfter("Karim Approve", "Approve")
        // The status is checked on the server's account record, not only on screen.
        assertTrue(app.waitUntil { AppDriver.server.accountStatus("0551110001") == "APPROVED" })
        app.tapAfter("Rafik Reject", "Reject")
        assertTrue(app.waitUntil { AppDriver.server.accountStatus("0551110002") == "REJECTED" })
        // the list reloads with the new statuses
        assertTrue(app.waitUntil { app.reveal("Rafik Reject").shows("REJECTED") })

        // These fields are filled after login, so applying the rules also publishes them to the
        // server, which the Published label and TariffsApi.fetch confirm.
        app.typeInto("Base Tariff (DA)", "800")
        app.typeInto("Fee Per Km (DA)", "65")
        app.typeInto("Km included in base tariff", "1000")
        app.reveal("Apply Automated Pricing Rules").clickText("Apply Automated Pricing Rules")
        assertTrue(app.waitUntil { app.reveal("Apply Automated Pricing Rules").shows("Published") })
        val remote = runBlocking { TariffsApi.fetch() }.getOrThrow()
        assertEquals(800.0, remote.basePrice, 0.0)
        assertEquals(65.0, remote.pricePerKm, 0.0)
        assertEquals(1000.0, remote.includedKm, 0.0)
        // A sender's price: the base tariff × the <1kg scale, the distance within the included km.
        assertEquals(800.0, app.vm.calculateCurrentPrice("", "", "<1kg", "Standard"), 0.0)
    }

    @Test
    fun wrongPinAndWrongPasswordAreRefused() {
        // A wrong PIN keeps the desk locked. The same prompt then accepts the correct PIN without
        // a restart.
        val app = openDesk("9999")
        assertTrue(app.shows("Access Denied: Incorrect Security PIN passcode."))
        assertFalse(app.shows("Logistics and Business Volume Metrics"))
        app.typeInto("Enter 4-Digit PIN", "1234")
        app.clickText("Verify")
        assertTrue(app.shows("Logistics and Business Volume Metrics"))

        // A wrong admin password shows the server's refusal text in place of unlocking the desk.
        app.login("not-the-password")
        assertTrue(app.waitUntil { app.shows("Wrong password") })
        // no token: nothing is published, only the local rules change
        app.typeInto("Base Tariff (DA)", "321")
        app.reveal("Apply Automated Pricing Rules").clickText("Apply Automated Pricing Rules")
        assertTrue(app.waitUntil { app.vm.adminSettings.value.basePrice == 321.0 })
        // With no Published label and an unchanged remote base price, the 321 change is shown to
        // have stayed in the local settings.
        assertFalse(app.shows("Published"))
        assertTrue(runBlocking { TariffsApi.fetch() }.getOrThrow().basePrice != 321.0)
    }

    @Test
    fun brandingAndPinAreSaved() {
        val app = openDesk()
        // Branding and tariffs are separate forms. Applying tariffs in between must not reset the
        // brand fields being typed, which the brand checks below confirm.
        app.typeInto("Custom Merchant/Shop Brand Name", "Colis Express")
        app.typeInto("Theme Primary Hex", "#0061A4")
        // Tariffs applied meanwhile leave the branding being typed as it is.
        app.typeInto("Base Tariff (DA)", "654")
        app.reveal("Apply Automated Pricing Rules").clickText("Apply Automated Pricing Rules")
        assertTrue(app.waitUntil { app.vm.adminSettings.value.basePrice == 654.0 })
        app.reveal("Apply White-Label Branding theme").clickText("Apply White-Label Branding theme")
        assertTrue(app.waitUntil { app.vm.adminSettings.value.brandName == "Colis Express" })
        assertEquals("#0061A4", app.vm.adminSettings.value.primaryColorHex)

        // A confirmation that does not match leaves the PIN as it was. This is checked right after
        // the click, before the matching confirmation is typed.
        app.typeInto("New PIN", "4321")
        app.typeInto("Confirm PIN", "4322")
        app.reveal("Update Manager PIN Lock").clickText("Update Manager PIN Lock")
        assertEquals("1234", app.vm.adminSettings.value.adminPin)
        app.typeInto("Confirm PIN", "4321")
        app.reveal("Update Manager PIN Lock").clickText("Update Manager PIN Lock")
        assertTrue(app.waitUntil { app.vm.adminSettings.value.adminPin == "4321" })
        // The app started again opens on the desk's PIN prompt, which now takes the new PIN only.
        val again = AppDriver()
        // The current texts are passed as the failure message, so a wrong first screen after the
        // restart shows up in the report.
        assertTrue(again.texts().toString(), again.waitUntil { again.shows("Enter 4-Digit PIN") })
        again.typeInto("Enter 4-Digit PIN", "1234"); again.clickText("Verify")
        // The old PIN is refused after the restart, so the new PIN was saved and not only held in
        // memory.
        assertTrue(again.shows("Access Denied: Incorrect Security PIN passcode."))
        again.typeInto("Enter 4-Digit PIN", "4321"); again.clickText("Verify")
        assertTrue(again.shows("Logistics and Business Volume Metrics"))
    }

    @Test
    fun payoutMovesEarningsOutOfTheWalletAndResetReseeds() {
        // Driver 101 comes from the view model's seeded data. The test waits for it before reading
        // its balance.
        val app = openDesk()
        val vm = app.vm
        app.waitUntil { vm.allDrivers.value.any { it.id == 101L } }
        // Keeps the values from before the payout. The expected wallet is the old balance minus
        // the old earnings for the day: a balance of 5000 with 1500 earned today should leave
        // 3500.
        val before = vm.allDrivers.value.first { it.id == 101L }
        app.tapAfter("Alex Driver", "Execute Bank Payout")
        assertTrue(app.waitUntil { vm.allDrivers.value.first { it.id == 101L }.earningsToday == 0.0 })
        assertEquals(before.walletBalance - before.earningsToday, vm.allDrivers.value.first { it.id == 101L }.walletBalance, 0.01)

        // The reset restores the seed, so today's earnings return to 1500 and show as 1500 DA on
        // the demo card, and no delivery requests are left.
        app.reveal("Factory Reset Simulation Logs").clickText("Factory Reset Simulation Logs")
        assertTrue(app.waitUntil { vm.allDrivers.value.first { it.id == 101L }.earningsToday == 1500.0 })
        assertTrue(app.reveal("Demo Driver A").shows("1500 DA"))
        assertTrue(vm.allRequests.value.isEmpty())
    }
}
