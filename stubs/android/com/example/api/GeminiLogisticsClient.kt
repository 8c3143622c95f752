package com.example.api

/**
 * Stand-in for the language-model service that wrote the simulated courier's chat replies. No such
 * service can be reached here, so every request fails and the caller uses its own fixed reply.
 */
object GeminiLogisticsClient {
    @Suppress("UNUSED_PARAMETER")
    suspend fun generateCourierReply(
        requestStatus: String,
        courierName: String,
        courierVehicle: String,
        chatHistory: List<Pair<String, String>>,
        senderInput: String,
    ): Result<String> = Result.failure(IllegalStateException("no language model service here"))
}
