package com.example.api

import org.json.JSONArray
import org.json.JSONObject

/** Chat between the sender and the courier of one delivery. */
object DeliveryChatApi {

    /** One chat message on the server; [senderRole] is `SENDER` or `COURIER`. */
    data class Message(val id: Long, val senderRole: String, val text: String)

    suspend fun send(backendId: Long, role: String, text: String): Result<Message> = runCatching {
        val a = ApiCalls.post("/api/deliveries/$backendId/messages", JSONObject().put("role", role).put("text", text))
        if (!a.ok) throw a.refusal()
        parse(JSONObject(a.body))
    }

    /** Messages with an id above [sinceId], oldest first. */
    suspend fun fetch(backendId: Long, sinceId: Long): Result<List<Message>> = runCatching {
        val a = ApiCalls.get("/api/deliveries/$backendId/messages?since_id=$sinceId")
        if (!a.ok) throw a.refusal()
        val arr = JSONArray(a.body)
        (0 until arr.length()).mapNotNull { i -> arr.optJSONObject(i)?.let { runCatching { parse(it) }.getOrNull() } }
    }

    private fun parse(o: JSONObject) = Message(
        id = o.getLong("id"),
        senderRole = o.textOrNull("sender_role").orEmpty(),
        text = o.optString("text"),
    )
}
