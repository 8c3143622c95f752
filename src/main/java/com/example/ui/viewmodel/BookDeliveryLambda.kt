package com.example.ui.viewmodel

import com.example.api.DeliveryReportApi

internal suspend fun DeliveryViewModel.bookDeliveryLambda(
    pickup: String,
    dropoff: String,
    computedPrice: Double,
    pLat: Double,
    pLng: Double,
    dLat: Double,
    dLng: Double,
    reqId: Long
) {
    // The report is always sent with status PENDING, and only the sender phone is trimmed. A null
    // id leaves the local request unlinked.
    val reportId = DeliveryReportApi.report(
        senderName = senderNameInput.value,
        recipientName = recipientNameInput.value,
        recipientPhone = recipientPhoneInput.value,
        pickupAddress = pickup,
        dropoffAddress = dropoff,
        parcelTypeId = senderParcelType.value.id,
        priceTnd = computedPrice,
        status = "PENDING",
        pickupLat = pLat,
        pickupLng = pLng,
        dropoffLat = dLat,
        dropoffLng = dLng,
        senderPhoneNumber = senderPhoneInput.value.trim()
    )

    // Link the local request to the id returned by the server
    if (reportId != null) {
        // Re-read by reqId so the copy keeps the request's current fields and only
        // onlineDeliveryId changes.
        val currentReq = repository.getRequestById(reqId)
        if (currentReq != null) {
            repository.updateRequest(currentReq.copy(onlineDeliveryId = reportId))
        }
    }
}
