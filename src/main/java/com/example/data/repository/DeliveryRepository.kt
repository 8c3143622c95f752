/*
 * Declares the one data-access contract for deliveries, drivers, admin settings, privacy settings,
 * notifications and per-delivery chat. Members come in two shapes. Flow-returning members are
 * collected to observe data. Suspend functions do one-shot reads and writes and must be called
 * from a coroutine.
 */
package com.example.data.repository

import com.example.data.model.AdminSettings
import com.example.data.model.ChatMessage
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.data.model.NotificationAlert
import com.example.data.model.UserPrivacySettings
import kotlinx.coroutines.flow.Flow

/**
 * Callers depend only on this interface, and the implementation is supplied through injection.
 */
interface DeliveryRepository {
    val allRequests: Flow<List<DeliveryRequest>>
    fun getRequestsByStatus(status: String): Flow<List<DeliveryRequest>>
    fun getRequestsForDriver(driverId: Long): Flow<List<DeliveryRequest>>
    /**
     * Flow counterpart of getRequestById, for callers that observe one request rather than read it
     * once; its element is nullable, so collectors must handle a missing request.
     */
    fun getRequestByIdFlow(id: Long): Flow<DeliveryRequest?>
    suspend fun getRequestById(id: Long): DeliveryRequest?
    suspend fun getRequestByBackendId(backendId: Long): DeliveryRequest?
    suspend fun getRatedDeliveriesForDriver(driverId: Long): List<DeliveryRequest>
    suspend fun insertRequest(request: DeliveryRequest): Long
    suspend fun updateRequest(request: DeliveryRequest)
    suspend fun deleteRequest(request: DeliveryRequest)
    suspend fun clearRequests()

    val allDrivers: Flow<List<DriverProfile>>
    suspend fun insertDriver(driver: DriverProfile)
    suspend fun updateDriver(driver: DriverProfile)
    suspend fun getDriverById(id: Long): DriverProfile?

    val adminSettings: Flow<AdminSettings?>
    suspend fun updateSettings(settings: AdminSettings)
    suspend fun getSettings(): AdminSettings?

    val privacySettings: Flow<UserPrivacySettings?>
    suspend fun updatePrivacySettings(settings: UserPrivacySettings)
    suspend fun getPrivacySettings(): UserPrivacySettings?

    val allNotifications: Flow<List<NotificationAlert>>
    suspend fun insertNotification(notification: NotificationAlert): Long
    suspend fun markNotificationAsRead(id: Long)
    suspend fun markAllNotificationsAsRead()
    suspend fun deleteNotification(id: Long)
    suspend fun clearAllNotifications()

    fun getChatMessages(deliveryId: Long): Flow<List<ChatMessage>>
    suspend fun insertChatMessage(message: ChatMessage): Long
    /**
     * The result is nullable, so callers must handle the case where no value is returned for the
     * delivery.
     */
    suspend fun maxChatRemoteId(deliveryId: Long): Long?
    suspend fun hasChatRemoteMessage(remoteId: Long): Boolean

    suspend fun seedDatabaseWithDefaults()
}
