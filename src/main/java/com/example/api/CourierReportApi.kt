package com.example.api

import com.example.pairing.PairingManager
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
        var a = ApiCalls.post("/api/couriers/register", body)
        // 401 APPAREIL_NON_JUMELE: the number is paired to another phone; the sign-up waits for this phone's
        // pairing (WhatsApp or the old phone), then registers with its device header.
        // 403 APPAREIL_AUTRE_NUMERO: this phone is paired to another number (an earlier sign-up's); that link is
        // dropped first.
        val otherNumber = a.code == 403 && ServerRefusal.parse(a.code, a.body).code == "APPAREIL_AUTRE_NUMERO"
        if (otherNumber) PairingManager.unpair()
        if (a.code == 401 || otherNumber) {
            PairingManager.ensureAndAwait(phone, role)
            a = ApiCalls.post("/api/couriers/register", body)
        }
        when {
            a.ok -> RegisterResult.Registered
            a.code in 400..499 && a.code != 401 -> RegisterResult.Refused(ServerRefusal.parse(a.code, a.body))
            else -> RegisterResult.Failed(offline = false, httpCode = a.code)
        }
    } catch (e: ApiOffline) {
        RegisterResult.Failed(offline = true)
    }
}
