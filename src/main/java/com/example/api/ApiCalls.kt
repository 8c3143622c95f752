package com.example.api

import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Plumbing shared by the app's API objects: one guarded client from
 * [ApiHttp.builder], the main API host, and blocking calls moved to the IO
 * dispatcher. A transport failure throws [ApiOffline].
 */
internal object ApiCalls {
    /** The main API host (deliveries, couriers, chat, tariffs, offers, push). */
    val base: String get() = ApiHttp.host("https://www.courier.example")

    val client: OkHttpClient by lazy { ApiHttp.builder().build() }

    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /** One HTTP answer: status code and body text ("" when none). */
    class Answer(val code: Int, val body: String) {
        val ok: Boolean get() = code in 200..299

        /** The server's refusal as an exception, for `Result.failure`. */
        fun refusal(): ApiRefusal = ApiRefusal(ServerRefusal.parse(code, body))
    }

    suspend fun get(path: String, token: String? = null): Answer =
        send(Request.Builder().url(base + path).get(), token)

    suspend fun post(path: String, body: JSONObject = JSONObject(), token: String? = null): Answer =
        send(Request.Builder().url(base + path).post(body.toString().toRequestBody(jsonType)), token)

    private suspend fun send(builder: Request.Builder, token: String?): Answer = withContext(Dispatchers.IO) {
        token?.let { builder.header("Authorization", "Bearer $it") }
        try {
            client.newCall(builder.build()).execute().use { Answer(it.code, it.body?.string().orEmpty()) }
        } catch (e: IOException) {
            throw ApiOffline()
        }
    }

    /** URL-encodes one query value. */
    fun enc(s: String): String = java.net.URLEncoder.encode(s, "UTF-8")
}
