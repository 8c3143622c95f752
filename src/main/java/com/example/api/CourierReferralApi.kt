/*
 * Posts a late referral claim and turns the HTTP answer into a ReferralAnswer instead of throwing.
 * A 2xx is Accepted, 405 or a bare 404 is Unsupported, any other 4xx is Refused with the server's
 * detail, and other codes or a network failure are NoAnswer.
 */
package com.example.api

import org.json.JSONObject

/** A courier names, afterwards, the person who invited them. */
object CourierReferralApi {

    suspend fun claim(courierPhone: String, referrerPhone: String): ReferralAnswer = try {
        val body = JSONObject().put("courier_phone", courierPhone).put("referrer", referrerPhone)
        val a = ApiCalls.post("/api/couriers/referral", body)
        val refusal = ServerRefusal.parse(a.code, a.body)
        when {
            a.ok -> {
                // A 2xx whose body is not a JSON object still counts as Accepted, with every field
                // empty or false.
                val o = runCatching { JSONObject(a.body) }.getOrDefault(JSONObject())
                ReferralAnswer.Accepted(
                    referrerName = o.textOrNull("referrer_name"),
                    credited = o.optBoolean("credited", false),
                    message = o.textOrNull("message"),
                )
            }
            // An older server without the route.
            a.code == 405 || (a.code == 404 && refusal.detail == "Not Found") -> ReferralAnswer.Unsupported
            a.code in 400..499 -> ReferralAnswer.Refused(refusal.detail)
            else -> ReferralAnswer.NoAnswer
        }
    } catch (e: ApiOffline) {
        // Only ApiOffline is caught here; any other exception reaches the caller.
        ReferralAnswer.NoAnswer
    }
}

/** The server's verdict on a late referral claim. */
sealed class ReferralAnswer {
    data class Accepted(val referrerName: String?, val credited: Boolean, val message: String?) : ReferralAnswer()

    data class Refused(val detail: String?) : ReferralAnswer()

    object Unsupported : ReferralAnswer()

    object NoAnswer : ReferralAnswer()
}
