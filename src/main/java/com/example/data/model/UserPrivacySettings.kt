/*
 * Holds a user's permission and visibility toggles, language and optional registered courier id;
 * of the boolean flags only camera access defaults to false.
 */
package com.example.data.model

data class UserPrivacySettings(
    val id: Int = 1,
    val allowLocationPermission: Boolean = true,
    val allowCameraPermission: Boolean = false,
    val allowNotificationPermission: Boolean = true,
    val allowRideTelemetryTracking: Boolean = true,
    val showPhoneNumberToCourier: Boolean = true,
    val showRealNameToCourier: Boolean = true,
    val profileVisibilityMode: String = "Courier Only",
    val language: String = "en",
    val registeredCourierId: Long? = null
)
