package com.example.ui.viewmodel

import com.example.api.CourierReportApi

internal suspend fun DeliveryViewModel.registerSenderLambda(ph: String, name: String) {
    // Senders give no ID details, so those fields are null and vehicleType is a placeholder dash.
    CourierReportApi.register(
        phone = ph,
        fullName = name,
        vehicleType = "—",
        idNumber = null,
        dateOfBirth = null,
        idPhotoBase64 = null,
        role = "SENDER"
    )
}
