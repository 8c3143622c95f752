package com.example.pairing

import com.example.api.ApiHttp
import com.example.api.DeviceAuthInterceptor
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Routes `/api/pairing/` du backend. Chaque appel rend un [Raw] ; une absence de réponse donne
 * `offline`. Le client passe par [ApiHttp] (garde de rôle, en-tête de l'appareil, observateurs).
 */
class PairingApi {
    private val client = ApiHttp.builder().build()
    private val jsonType = "application/json; charset=utf-8".toMediaType()
    private val base: String get() = ApiHttp.host("https://www.courier.example")

    suspend fun start(
        phone: String, role: String, nonce: String, deviceLabel: String, appVersion: String,
        storeKind: String, lang: String, pushToken: String?, pairingId: String?,
    ): Raw = post(
        "/api/pairing/start",
        JSONObject().put("phone", phone).put("role", role).put("nonce", nonce)
            .put("device_label", deviceLabel).put("app_version", appVersion).put("store_kind", storeKind)
            .put("lang", lang).put("push_token", pushToken).put("pairing_id", pairingId),
    )

    suspend fun status(pairingId: String): Raw = call(Request.Builder().url("$base/api/pairing/$pairingId/status").get())

    suspend fun complete(pairingId: String, nonce: String): Raw =
        post("/api/pairing/$pairingId/complete", JSONObject().put("nonce", nonce))

    /** Confirme le secret reçu : il est envoyé dans l'en-tête de l'appareil. */
    suspend fun confirm(header: String): Raw = call(
        Request.Builder().url("$base/api/pairing/confirm").header(DeviceAuthInterceptor.HEADER, header)
            .post("{}".toRequestBody(jsonType)),
    )

    suspend fun me(): Raw = call(Request.Builder().url("$base/api/pairing/me").get())

    suspend fun answer(caseId: Int, ref: Int?, answer: String): Raw =
        post("/api/pairing/me/answer", JSONObject().put("case_id", caseId).put("ref", ref).put("answer", answer))

    suspend fun deleteMe(): Raw = call(Request.Builder().url("$base/api/pairing/me").delete())

    private suspend fun post(path: String, body: JSONObject): Raw =
        call(Request.Builder().url(base + path).post(body.toString().toRequestBody(jsonType)))

    private suspend fun call(builder: Request.Builder): Raw = withContext(Dispatchers.IO) {
        try {
            client.newCall(builder.build()).execute().use { resp ->
                val text = resp.body?.string().orEmpty()
                Raw(resp.code, runCatching { JSONObject(text) }.getOrNull())
            }
        } catch (e: IOException) {
            Raw(0, null, offline = true)
        }
    }
}
