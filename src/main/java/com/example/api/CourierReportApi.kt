package com.example.api

import org.json.JSONObject

/** Account sign-up on the server, for couriers and senders (reviewed by the admin). */
object CourierReportApi {

    suspend fun register(
        phone: String,
        fullName: String,
        vehicleType: String,
        idNumber: String?,
        dateOfBirth: String?,
        idPhotoBase64: String?,
        role: String = "COURIER",
    ): RegisterResult = try {
        val body = JSONObject()
            .put("phone", phone)
            .put("full_name", fullName)
            .put("vehicle_type", vehicleType)
            .put("id_number", idNumber ?: JSONObject.NULL)
            .put("date_of_birth", dateOfBirth ?: JSONObject.NULL)
            .put("id_photo_base64", idPhotoBase64 ?: JSONObject.NULL)
            .put("role", role)
        val a = ApiCalls.post("/api/couriers/register", body)
        when {
            a.ok -> RegisterResult.Registered
            a.code in 400..499 -> RegisterResult.Refused(ServerRefusal.parse(a.code, a.body))
            else -> RegisterResult.Failed(offline = false, httpCode = a.code)
        }
    } catch (e: ApiOffline) {
        RegisterResult.Failed(offline = true)
    }
}
