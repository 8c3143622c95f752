/*
 * Implements the repository contract over six injected DAOs. Every member except
 * seedDatabaseWithDefaults forwards to exactly one DAO call, so query and write behaviour is
 * decided by the DAOs. Each Flow property is read from its DAO once, when the repository is built,
 * and that same Flow object is handed to every collector. seedDatabaseWithDefaults checks admin
 * settings, drivers and privacy settings independently and fills only the groups that are empty. A
 * repeat call therefore inserts nothing once those rows exist.
 */
package com.example.data.repository

import com.example.data.dao.AdminSettingsDao
import com.example.data.dao.ChatDao
import com.example.data.dao.DeliveryDao
import com.example.data.dao.DriverDao
import com.example.data.dao.NotificationDao
import com.example.data.dao.UserPrivacySettingsDao
import com.example.data.model.AdminSettings
import com.example.data.model.ChatMessage
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.data.model.NotificationAlert
import com.example.data.model.UserPrivacySettings
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull

class RoomDeliveryRepository @Inject constructor(
    private val deliveryDao: DeliveryDao,
    private val adminSettingsDao: AdminSettingsDao,
    private val driverDao: DriverDao,
    private val chatDao: ChatDao,
    private val userPrivacySettingsDao: UserPrivacySettingsDao,
    private val notificationDao: NotificationDao
) : DeliveryRepository {

    /**
     * This initializer runs once at construction, so every collector of allRequests shares one
     * Flow instance instead of getting a new query object per access.
     */
    override val allRequests: Flow<List<DeliveryRequest>> = deliveryDao.getAllRequests()
    override fun getRequestsByStatus(status: String): Flow<List<DeliveryRequest>> = deliveryDao.getRequestsByStatus(status)
    override fun getRequestsForDriver(driverId: Long): Flow<List<DeliveryRequest>> = deliveryDao.getRequestsForDriver(driverId)
    override fun getRequestByIdFlow(id: Long): Flow<DeliveryRequest?> = deliveryDao.getRequestByIdFlow(id)
    override suspend fun getRequestById(id: Long): DeliveryRequest? = deliveryDao.getRequestById(id)
    override suspend fun getRequestByBackendId(backendId: Long): DeliveryRequest? = deliveryDao.getRequestByBackendId(backendId)
    override suspend fun getRatedDeliveriesForDriver(driverId: Long): List<DeliveryRequest> = deliveryDao.getRatedDeliveriesForDriver(driverId)
    override suspend fun insertRequest(request: DeliveryRequest): Long = deliveryDao.insertRequest(request)
    override suspend fun updateRequest(request: DeliveryRequest) = deliveryDao.updateRequest(request)
    override suspend fun deleteRequest(request: DeliveryRequest) = deliveryDao.deleteRequest(request)
    override suspend fun clearRequests() = deliveryDao.clearAllRequests()

    override val allDrivers: Flow<List<DriverProfile>> = driverDao.getAllDrivers()
    override suspend fun insertDriver(driver: DriverProfile) = driverDao.insertDriver(driver)
    override suspend fun updateDriver(driver: DriverProfile) = driverDao.updateDriver(driver)
    override suspend fun getDriverById(id: Long): DriverProfile? = driverDao.getDriverById(id)

    override val adminSettings: Flow<AdminSettings?> = adminSettingsDao.getSettingsFlow()
    /**
     * Both updateSettings and updatePrivacySettings delegate to the DAO's insert call, not an
     * update call. Whether an existing row is overwritten or rejected depends on how that insert
     * handles conflicts.
     */
    override suspend fun updateSettings(settings: AdminSettings) = adminSettingsDao.insertSettings(settings)
    override suspend fun getSettings(): AdminSettings? = adminSettingsDao.getSettings()

    override val privacySettings: Flow<UserPrivacySettings?> = userPrivacySettingsDao.getPrivacySettingsFlow()
    override suspend fun updatePrivacySettings(settings: UserPrivacySettings) = userPrivacySettingsDao.insertPrivacySettings(settings)
    override suspend fun getPrivacySettings(): UserPrivacySettings? = userPrivacySettingsDao.getPrivacySettings()

    override val allNotifications: Flow<List<NotificationAlert>> = notificationDao.getAllNotifications()
    override suspend fun insertNotification(notification: NotificationAlert): Long = notificationDao.insertNotification(notification)
    override suspend fun markNotificationAsRead(id: Long) = notificationDao.markAsRead(id)
    override suspend fun markAllNotificationsAsRead() = notificationDao.markAllAsRead()
    override suspend fun deleteNotification(id: Long) = notificationDao.deleteNotification(id)
    override suspend fun clearAllNotifications() = notificationDao.clearAllNotifications()

    /**
     * Messages are fetched per delivery, so each chat screen collects its own Flow keyed by
     * deliveryId.
     */
    override fun getChatMessages(deliveryId: Long): Flow<List<ChatMessage>> =
        chatDao.getChatMessages(deliveryId)

    override suspend fun insertChatMessage(message: ChatMessage): Long =
        chatDao.insertChatMessage(message)

    override suspend fun maxChatRemoteId(deliveryId: Long): Long? =
        chatDao.maxRemoteId(deliveryId)

    override suspend fun hasChatRemoteMessage(remoteId: Long): Boolean =
        chatDao.hasRemoteMessage(remoteId)

    // Inserts default admin settings, sample drivers and privacy settings where none exist yet.
    override suspend fun seedDatabaseWithDefaults() {
        // Each of the three groups has its own existence check. For example, if settings exist but
        // the driver table is empty, only the drivers are seeded.
        val existingSettings = adminSettingsDao.getSettings()
        if (existingSettings == null) {
            // The seeded row uses the fixed id 1. It carries the base price, the per-km price,
            // four multipliers whose name suffixes give the weight band each applies to, and the
            // brand name and colour fields.
            adminSettingsDao.insertSettings(
                AdminSettings(
                    id = 1,
                    basePrice = 150.0,
                    pricePerKm = 60.0,
                    multiplierUnder1kg = 1.0,
                    multiplier1to5kg = 1.25,
                    multiplier5to10kg = 1.6,
                    multiplierOver10kg = 2.1,
                    brandName = "Delivro by Acme Works",
                    primaryColorHex = "#6750A4",
                    secondaryColorHex = "#21005D"
                )
            )
        }

        // firstOrNull takes only the first emission of the driver Flow and then stops collecting,
        // so this call returns instead of suspending for later updates. It yields null if the Flow
        // completes without emitting.
        val existingDrivers = driverDao.getAllDrivers().firstOrNull()
        // isNullOrEmpty covers both a missing emission and an empty list. Driver seeding is
        // all-or-nothing: if even one driver exists, none of the three sample drivers are
        // inserted.
        if (existingDrivers.isNullOrEmpty()) {
            // The sample drivers get the fixed ids 101, 102 and 103. The emptiness guard above is
            // what stops a later call from inserting these ids again.
            driverDao.insertDriver(
                DriverProfile(
                    id = 101,
                    name = "Alex Driver",
                    phone = "+000 555 01 01 01",
                    vehicleType = "Motorcycle",
                    status = "ONLINE",
                    rating = 4.8f,
                    earningsToday = 1500.0,
                    walletBalance = 4320.0
                )
            )
            driverDao.insertDriver(
                DriverProfile(
                    id = 102,
                    name = "Sam Courier",
                    phone = "+000 555 02 02 02",
                    vehicleType = "Car",
                    status = "ONLINE",
                    rating = 4.9f,
                    earningsToday = 2800.0,
                    walletBalance = 8750.0
                )
            )
            // This third sample driver is seeded OFFLINE with zero earnings today, unlike the two
            // ONLINE drivers above.
            driverDao.insertDriver(
                DriverProfile(
                    id = 103,
                    name = "Jordan Rider",
                    phone = "+000 555 03 03 03",
                    vehicleType = "Van",
                    status = "OFFLINE",
                    rating = 4.7f,
                    earningsToday = 0.0,
                    walletBalance = 12500.0
                )
            )
        }

        // Privacy settings are checked apart from the other groups and seeded from the model's
        // default constructor values, so no field is set explicitly here.
        val existingPrivacy = userPrivacySettingsDao.getPrivacySettings()
        if (existingPrivacy == null) {
            userPrivacySettingsDao.insertPrivacySettings(
                UserPrivacySettings()
            )
        }
    }
}
