package com.example.api

// Télécharge une photo en octets bruts.
private suspend fun photoFetch(id: Long, kind: String, phone: String): Result<ByteArray> = try {
    // Kind is uppercased into the path; a successful response with no body gives an empty array,
    // not a failure.
    LongDistanceApi.client.newCall(
        LongDistanceApi.get("/api/long-distance/bookings/$id/photo/${kind.uppercase()}?phone=${LongDistanceApi.enc(phone)}"),
    ).execute().use { resp ->
        if (resp.isSuccessful) Result.success(resp.body?.bytes() ?: ByteArray(0))
        else Result.failure(LdException(LdError.from(resp.code, LdError.detailOf(resp.body?.string()))))
    }
} catch (e: Exception) {
    Result.failure(LdException(LdError.NETWORK))
}
