package com.example.ui.viewmodel

import com.example.api.CourierReportApi

internal suspend fun DeliveryViewModel.registerCourierLambda(
    phone: String,
    fullName: String,
    vehicleType: String,
    idNumber: String,
    dateOfBirth: String,
    idPhotoBase64: String
) {
    // Every field is forwarded as given; role is omitted, so register's default applies.
    CourierReportApi.register(
        phone = phone,
        fullName = fullName,
        vehicleType = vehicleType,
        idNumber = idNumber,
        dateOfBirth = dateOfBirth,
        idPhotoBase64 = idPhotoBase64
    )
}
