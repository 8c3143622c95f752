package com.example.viewmodel

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import com.example.AppDriver
import com.example.api.AdminApi
import com.example.api.CourierJobsApi
import com.example.api.CourierReportApi
import com.example.api.DeliveryReportApi
import com.example.api.RoleGuard
import com.example.data.database.DeliveryDatabase
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.data.model.NotificationAlert
import com.example.data.model.ParcelType
import com.example.data.model.UserPrivacySettings
import com.example.data.repository.DeliveryRepository
import com.example.data.repository.RoomDeliveryRepository_Factory
import com.example.ui.viewmodel.DeliveryViewModel
import com.example.ui.viewmodel.DeliveryViewModel_Factory
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The view model built as the app builds it (its factory, the Room repository) on an in-memory database, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class DeliveryViewModelTest {
    private val server = AppDriver.server
    private val app: Application = RuntimeEnvironment.getApplication()
    private val db = Room.inMemoryDatabaseBuilder(app, DeliveryDatabase::class.java).build()
    private val repo: DeliveryRepository = RoomDeliveryRepository_Factory.create(
        { db.deliveryDao() }, { db.adminSettingsDao() }, { db.driverDao() }, { db.chatDao() },
        { db.userPrivacySettingsDao() }, { db.notificationDao() },
    ).get()
    private val store = ViewModelStore()
    private val alerts = mutableListOf<NotificationAlert>()

    @Before
    fun pointAtStandIn() {
        System.setProperty("delivery.api", server.baseUrl)
        RoleGuard.lockedRole = null
    }

    private fun newVm(): DeliveryViewModel {
        val factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = DeliveryViewModel_Factory.create({ app }, { repo }).get() as T
        }
        val vm = ViewModelProvider(store, factory)[DeliveryViewModel::class.java]
        // What the app's shell collects while a workspace is open.
        vm.viewModelScope.launch {
            launch { vm.allRequests.collect {} }
            launch { vm.adminSettings.collect {} }
            launch { vm.privacySettings.collect {} }
            launch { vm.latestAlert.collect { synchronized(alerts) { alerts += it } } }
        }
        return vm
    }

    @After
    fun tearDown() {
        store.clear()
        db.close()
    }

    private fun <T : Any> await(what: String, timeoutMs: Long = 15_000, get: suspend () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            runBlocking { runCatching { get() }.getOrNull() }?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun request(id: Long) = runBlocking { repo.getRequestById(id) }

    private fun alertOf(type: String, text: String) = await("alert $type '$text'") {
        synchronized(alerts) { alerts.firstOrNull { it.type == type && text in it.message } }
    }

    /** Fills the sender form: Hydra → El Biar, a small parcel. */
    private fun fillForm(vm: DeliveryViewModel, phone: String) {
        vm.senderNameInput.value = "Amina"
        vm.senderPhoneInput.value = phone
        vm.recipientNameInput.value = "Karim"
        vm.recipientPhoneInput.value = "0661000001"
        vm.setPickupLocation("Hydra", 36.746, 3.033)
        vm.setDropoffLocation("El Biar", 36.768, 3.029)
        vm.setParcelType(ParcelType.SMALL_PARCEL)
    }

    private fun book(vm: DeliveryViewModel): DeliveryRequest {
        val before = runBlocking { repo.allRequests.first() }.map { it.id }.toSet()
        vm.bookDelivery()
        return await("booked request reported") {
            repo.allRequests.first().firstOrNull { it.id !in before && it.backendId != null }
        }
    }

    @Test
    fun bookingCancellingAndCompleting() {
        val vm = newVm()
        // The tariff sync puts the stand-in's tariffs (50/km, ×1.2 for 1-5 kg) over the seeded ones (60/km, ×1.25).
        await("tariffs synced") { vm.adminSettings.value.takeIf { it.pricePerKm == 50.0 && it.multiplier1to5kg == 1.2 } }
        fillForm(vm, "0555100001")

        val booked = book(vm)
        // (150 + 50 × 2.47 km × 1.3) × 1.2 = 372.8 → 370
        assertEquals(370.0, booked.price, 0.0)
        assertEquals("PENDING", booked.status)
        assertEquals(ParcelType.SMALL_PARCEL.id, booked.parcelType)
        assertEquals("Karim", booked.recipientName)
        assertTrue(vm.senderBookings.value.contains(booked.id))
        assertNotNull(alertOf("CONFIRMED", "#${booked.id} (Hydra → El Biar)"))
        assertTrue(runBlocking { repo.allNotifications.first() }.any { it.type == "CONFIRMED" })
        // The stand-in lists it for the sender's phone.
        val listed = runBlocking { DeliveryReportApi.myDeliveries("0555100001") }.single { it.id == booked.backendId }
        assertEquals(370.0, listed.price, 0.0)

        // Completing: DELIVERED, the seeded courier 101's wallet and day total grow by the price.
        vm.acceptRequest(booked.id, 101)
        await("assigned") { request(booked.id)?.takeIf { it.status == "ASSIGNED" && it.driverId == 101L } }
        vm.completeDelivery(booked.id, "sig", "photo")
        await("delivered") { request(booked.id)?.takeIf { it.status == "DELIVERED" } }
        val driver = await("credited") { repo.getDriverById(101)?.takeIf { it.walletBalance != 4320.0 } }
        assertEquals(4320.0 + 370.0, driver.walletBalance, 0.0)
        assertEquals(1500.0 + 370.0, driver.earningsToday, 0.0)
        assertEquals("photo", request(booked.id)!!.photoBase64)
        await("counted in the ledger") { vm.earningsLedger.value.wallet.takeIf { booked.backendId in it } }

        // Cancelling by the sender: CANCELLED here and on the server, no wallet change.
        fillForm(vm, "0555100001")
        val second = book(vm)
        vm.cancelDelivery(second.id, "SENDER")
        await("cancelled") { request(second.id)?.takeIf { it.status == "CANCELLED" } }
        await("cancelled on the server") { server.deliveryStatus(second.backendId!!)?.takeIf { it == "CANCELLED" } }
        assertNotNull(alertOf("CANCELLED", "cancelled by the sender"))
        assertEquals(4320.0 + 370.0, runBlocking { repo.getDriverById(101) }!!.walletBalance, 0.0)
        // With the server out of reach the cancel stands here, and the next sync sends it.
        fillForm(vm, "0555100001")
        val third = book(vm)
        System.setProperty("delivery.api", "http://127.0.0.1:1")
        vm.cancelDelivery(third.id, "SENDER")
        await("cancelled offline") { request(third.id)?.takeIf { it.status == "CANCELLED" } }
        repeat(20) { Thread.sleep(25); shadowOf(Looper.getMainLooper()).idle() }
        System.setProperty("delivery.api", server.baseUrl)
        runBlocking { vm.syncSenderOrderStatuses() }
        assertEquals("CANCELLED", server.deliveryStatus(third.backendId!!))
        // Once DELIVERED, a cancel changes nothing.
        vm.cancelDelivery(booked.id, "SENDER")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        assertEquals("DELIVERED", request(booked.id)!!.status)
    }

    /** An approved courier on the stand-in, played through the app's API objects and the admin desk's. */
    private fun approvedCourier(phone: String, name: String) = runBlocking {
        CourierReportApi.register(phone, name, "MOTO", null, null, null)
        val token = AdminApi.login(AppDriver.ADMIN_PASSWORD).getOrThrow()
        val id = AdminApi.listCouriers(token).getOrThrow().first { it.phone == phone }.id
        AdminApi.setCourierStatus(token, id, "approve").getOrThrow()
    }

    @Test
    fun statusRankAndCancelByRole() {
        val vm = newVm()
        val sender = "0555200002"
        approvedCourier("0770200002", "Yacine")
        fillForm(vm, sender)
        val a = book(vm)
        val b = book(vm.also { fillForm(it, sender) })
        fun sync() = runBlocking { vm.syncSenderOrderStatuses() }
        // A local change, once the view model's list shows it (the sync reads that list).
        fun local(r: DeliveryRequest, change: (DeliveryRequest) -> DeliveryRequest) {
            val c = change(request(r.id)!!)
            runBlocking { repo.updateRequest(c) }
            await("local change seen") { vm.allRequests.value.firstOrNull { it == c } }
        }
        fun accept(r: DeliveryRequest) = assertTrue(runBlocking { CourierJobsApi.accept(r.backendId!!, "Yacine", "0770200002") }.getOrThrow())

        // Higher rank on the server is taken (PENDING → ASSIGNED → IN_TRANSIT), with the courier's name and an alert.
        accept(a)
        await("synced assigned") { sync(); request(a.id)?.takeIf { it.status == "ASSIGNED" } }
        assertEquals("Yacine", request(a.id)!!.driverName)
        assertNotNull(alertOf("ASSIGNED", "accepted by Yacine"))
        runBlocking { CourierJobsApi.transit(a.backendId!!) }.getOrThrow()
        sync()
        assertEquals("IN_TRANSIT", await("in transit") { request(a.id)?.takeIf { it.status == "IN_TRANSIT" } }.status)
        // A lower rank on the server does not move the local status back...
        accept(b)
        local(b) { it.copy(status = "IN_TRANSIT") }
        sync()
        assertEquals("IN_TRANSIT", request(b.id)!!.status)
        // ...except a courier giving the job back: ASSIGNED → PENDING clears the courier and warns the sender.
        local(b) { it.copy(status = "ASSIGNED") }
        runBlocking { CourierJobsApi.withdraw(b.backendId!!) }.getOrThrow()
        sync()
        val reverted = request(b.id)!!
        assertEquals("PENDING", reverted.status)
        assertNull(reverted.driverName)
        assertNotNull(alertOf("PENDING", "#${b.id} s'est désisté"))
        // An order the server no longer knows: cancelled here and remembered as deleted by support.
        val gone = runBlocking { repo.insertRequest(request(a.id)!!.copy(id = 0, backendId = 999_999, status = "PENDING")) }
        await("gone seen") { vm.allRequests.value.firstOrNull { it.id == gone } }
        sync()
        assertEquals("CANCELLED", request(gone)!!.status)
        assertTrue(gone in vm.deletedBySupport.value)

        // Cancel by role: the courier on an ASSIGNED job gives it back (withdrawn on the server, local row removed)...
        accept(b)
        local(b) { it.copy(status = "ASSIGNED") }
        vm.cancelDelivery(b.id, "COURIER")
        await("row removed") { if (request(b.id) == null) true else null }
        assertEquals("PENDING", server.deliveryStatus(b.backendId!!))
        assertNotNull(alertOf("SYSTEM", "de nouveau proposée"))
        // ...but when the server refuses the withdrawal (parcel already picked up), it is a plain cancel by the courier.
        local(a) { it.copy(status = "ASSIGNED") }
        vm.cancelDelivery(a.id, "COURIER")
        await("courier cancel") { request(a.id)?.takeIf { it.status == "CANCELLED" } }
        assertNotNull(alertOf("CANCELLED", "cancelled by the courier"))
        await("cancelled on the server") { server.deliveryStatus(a.backendId!!)?.takeIf { it == "CANCELLED" } }
    }

    @Test
    fun loopsStartedByInit() {
        // A saved sender phone: the view model registers it for push as it starts.
        app.getSharedPreferences("delivro_sender_profile", Context.MODE_PRIVATE).edit()
            .putString("sender_name", "Amina").putString("sender_phone", "0555300003").commit()
        val vm = newVm()
        // A registered courier with a parcel on board, location allowed and a GPS fix: the location loop reports it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER)
            .apply { latitude = 36.75; longitude = 3.031; time = System.currentTimeMillis() })
        approvedCourier("0770300003", "Nadir")
        val onBoard = runBlocking {
            DeliveryReportApi.report("Amina", "Karim", "1", "Hydra", "El Biar", "ENVELOPE", 200.0, senderPhoneNumber = "0555300003")!!
                .also { CourierJobsApi.accept(it, "Nadir", "0770300003"); CourierJobsApi.transit(it).getOrThrow() }
        }
        val push = await("push registration") { server.pushRegistration("0555300003") }
        assertEquals("SENDER", push["role"])
        runBlocking {
            repo.insertDriver(DriverProfile(7, "Nadir", "0770300003", "MOTO", "ONLINE", 0f, 0.0, 0.0))
            repo.updatePrivacySettings(UserPrivacySettings(registeredCourierId = 7))
            repo.insertRequest(DeliveryRequest(senderName = "Amina", recipientName = "Karim", recipientPhone = "1",
                pickupAddress = "Hydra", dropoffAddress = "El Biar", packageWeightBracket = "<1kg", deliveryOption = "Standard",
                price = 200.0, paymentMethod = "Cash On Delivery (COD)", status = "IN_TRANSIT", driverId = 7, backendId = onBoard))
        }
        // Tariff sync over the seeded settings.
        await("tariffs synced") { repo.getSettings()?.takeIf { it.pricePerKm == 50.0 } }
        // Transit simulation: a local-only job in transit moves towards the drop-off.
        val id = runBlocking {
            repo.insertRequest(DeliveryRequest(senderName = "Amina", recipientName = "Karim", recipientPhone = "1",
                pickupAddress = "Hydra", dropoffAddress = "El Biar", packageWeightBracket = "<1kg", deliveryOption = "Standard",
                price = 200.0, paymentMethod = "Cash On Delivery (COD)", status = "ASSIGNED", driverId = 101))
        }
        vm.startTransit(id)
        await("progress") { vm.transitProgress.value[id]?.takeIf { it >= 0.2f } }
        val moved = request(id)!!
        assertEquals("IN_TRANSIT", moved.status)
        assertTrue(moved.driverLat > 0.15f && moved.driverLng < 0.15f)
        // The location loop reports every 15 s.
        await("position reported", timeoutMs = 40_000) { DeliveryReportApi.status(onBoard)?.courierLat?.takeIf { it == 36.75 } }
    }
}
