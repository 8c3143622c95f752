/*
 * Calls the admin HTTP endpoints on the IO dispatcher and returns every outcome as a Result
 * instead of throwing. login trades a password for an access token, which callers then pass to
 * listCouriers and setCourierStatus as a Bearer header. All three calls share one OkHttp client.
 * Any exception, such as a network error or a malformed JSON body, becomes the same generic
 * message.
 */
package com.example.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

object AdminApi {

    private val client = ApiHttp.builder(connectS = 15, readS = 20).build()

    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /**
     * This is a getter, so ApiHttp.host is called on every request rather than once when the
     * object is created.
     */
    private val base: String get() = ApiHttp.host("https://www.courier-service.example")

    suspend fun login(password: String): Result<String> = withContext(Dispatchers.IO) {
        return@withContext try {
            val body = JSONObject().put("password", password).toString()
                .toRequestBody(jsonType)
            val req = Request.Builder().url("$base/api/admin/login").post(body).build()
            client.newCall(req).execute().use { resp ->
                when {
                    // The 401 case comes before isSuccessful so that a bad password gets its own
                    // message, while any other non-2xx status reports its code.
                    resp.code == 401 -> Result.failure(Exception("Wrong password"))
                    !resp.isSuccessful -> Result.failure(Exception("Server error (${resp.code})"))
                    else -> {
                        // A missing body turns into an empty string, which makes JSONObject throw,
                        // so the catch below handles it.
                        val json = JSONObject(resp.body?.string().orEmpty())
                        Result.success(json.getString("access_token"))
                    }
                }
            }
        } catch (e: Exception) {
            Result.failure(Exception("Cannot reach server"))
        }
    }

    suspend fun listCouriers(token: String): Result<List<AdminCourier>> = withContext(Dispatchers.IO) {
        return@withContext try {
            val req = Request.Builder()
                .url("$base/api/admin/couriers")
                .header("Authorization", "Bearer $token")
                .build()
            client.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext Result.failure(Exception("Failed (${resp.code})"))
                // The body must be a top-level JSON array. Missing optional fields become an empty
                // string or false, but a missing id throws and fails the whole list.
                val arr = JSONArray(resp.body?.string().orEmpty())
                val list = (0 until arr.length()).map { i ->
                    val o = arr.getJSONObject(i)
                    AdminCourier(
                        id = o.getLong("id"),
                        fullName = o.optString("full_name"),
                        phone = o.optString("phone"),
                        vehicleType = o.optString("vehicle_type"),
                        status = o.optString("status"),
                        backgroundChecked = o.optBoolean("background_checked")
                    )
                }
                Result.success(list)
            }
        } catch (e: Exception) {
            Result.failure(Exception("Cannot reach server"))
        }
    }

    suspend fun setCourierStatus(token: String, courierId: Long, action: String): Result<Unit> =
        withContext(Dispatchers.IO) {
            return@withContext try {
                // The action string is added without escaping as the last path segment, and the
                // POST sends an empty body with no content type.
                val req = Request.Builder()
                    .url("$base/api/admin/couriers/$courierId/$action")
                    .header("Authorization", "Bearer $token")
                    .post("".toRequestBody(null))
                    .build()
                client.newCall(req).execute().use { resp ->
                    if (resp.isSuccessful) Result.success(Unit)
                    else Result.failure(Exception("Failed (${resp.code})"))
                }
            } catch (e: Exception) {
                Result.failure(Exception("Cannot reach server"))
            }
        }
}
