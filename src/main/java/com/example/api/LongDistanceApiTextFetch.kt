package com.example.api

import okhttp3.Request

// Télécharge un texte en String — pas de désérialisation JSON.
private suspend fun textFetch(request: Request): Result<String> = try {
    // The body is read once, before the status check, and a missing body becomes an empty string.
    LongDistanceApi.client.newCall(request).execute().use { resp ->
        val body = resp.body?.string().orEmpty()
        if (resp.isSuccessful) Result.success(body)
        else Result.failure(LdException(LdError.fromResponse(resp.code, body)))
    }
} catch (e: Exception) {
    Result.failure(LdException(LdError.NETWORK))
}
