package com.example.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.api.DeliveryChatApi
import com.example.data.model.ChatMessage
import com.example.data.model.DriverProfile
import com.example.data.model.UserPrivacySettings
import com.example.data.repository.DeliveryRepository
import com.example.push.PushRegistrar
import com.example.util.NotificationSound
import com.example.util.Notifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class DeliveryViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: DeliveryRepository

    fun registerCourier(
        phone: String,
        fullName: String,
        idNumber: String? = null,
        dateOfBirth: String? = null,
        vehicleType: String,
        idPhotoBase64: String? = null
    ) {
        viewModelScope.launch {
            // The local driver id doubles as the registration timestamp
            val driverId = System.currentTimeMillis()
            // The driver row is written first, so the settings saved next refer to an existing
            // profile id.
            repository.insertDriver(
                DriverProfile(
                    driverId, fullName, phone, vehicleType, "ONLINE",
                    0.0f, 0.0, 0.0, true, false, idPhotoBase64, idNumber, dateOfBirth
                )
            )
            // If no settings are stored yet, defaults are created and linked to the new driver id.
            val settings = repository.getPrivacySettings() ?: UserPrivacySettings()
            repository.updatePrivacySettings(settings.copy(driverId = driverId))
            PushRegistrar.register(getApplication<Application>(), "COURIER", phone, true)
            // Remote registration runs in its own child coroutine
            launch {
                registerCourierRemote(phone, fullName, vehicleType, idNumber, dateOfBirth, idPhotoBase64)
            }
        }
    }

    fun chatMessagesFor(deliveryId: Long): Flow<List<ChatMessage>> =
        repository.getChatMessages(deliveryId)

    fun syncNetworkChat(deliveryId: Long, ownRole: String) {
        viewModelScope.launch {
            val request = repository.getRequestById(deliveryId) ?: return@launch
            // Without a local request or a backend id, the sync ends without any request or error.
            val backendId = request.backendId ?: return@launch
            val lastRemoteId = repository.maxChatRemoteId(deliveryId)
            // Re-fetch a small overlap window before the newest known remote message
            val sinceId = ((lastRemoteId ?: 0L) - 20L).coerceAtLeast(0L)
            DeliveryChatApi.fetch(backendId, sinceId).onSuccess { messages ->
                for (remote in messages) {
                    // The overlap window brings back messages already stored, so any remote id
                    // seen before is skipped to avoid inserting duplicates.
                    if (repository.hasChatRemoteMessage(remote.id)) continue
                    // Any sender role other than "SENDER", including unknown ones, is stored as
                    // COURIER.
                    val role = if (remote.senderRole == "SENDER") "CLIENT" else "COURIER"
                    repository.insertChatMessage(
                        ChatMessage(
                            requestId = deliveryId,
                            senderRole = role,
                            senderName = if (role == "CLIENT") "Sender" else request.driverName ?: "Courier",
                            text = remote.text,
                            remoteId = remote.id
                        )
                    )
                    // Notify only for the other party's messages, and not on the first sync
                    if (role != ownRole && lastRemoteId != null) {
                        // Any language other than "fr" or "ar" gets the English title.
                        val language = privacySettings.value.language
                        val title = if (role == "CLIENT") {
                            when (language) {
                                "fr" -> "\ud83d\udcac Message de l'exp\u00e9diteur"
                                "ar" -> "\ud83d\udcac \u0631\u0633\u0627\u0644\u0629 \u0645\u0646 \u0627\u0644\u0645\u0631\u0633\u0644"
                                else -> "\ud83d\udcac Message from sender"
                            }
                        } else {
                            when (language) {
                                "fr" -> "\ud83d\udcac Message du livreur"
                                "ar" -> "\ud83d\udcac \u0631\u0633\u0627\u0644\u0629 \u0645\u0646 \u0627\u0644\u0645\u0648\u0635\u0651\u0644"
                                else -> "\ud83d\udcac Message from courier"
                            }
                        }
                        // Both the sound and the notification are told whether this device is the
                        // courier.
                        val isCourier = ownRole == "COURIER"
                        NotificationSound.play(getApplication<Application>(), isCourier = isCourier)
                        Notifier.notify(getApplication<Application>(), title, remote.text, isCourier)
                    }
                }
            }
        }
    }
}
