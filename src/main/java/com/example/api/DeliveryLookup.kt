package com.example.api

/**
 * Result of a single delivery-status lookup: found, unknown to the server, or
 * no usable answer.
 */
sealed class DeliveryLookup {
    /** The server answered and has the order. */
    data class Found(val status: BackendDeliveryStatus) : DeliveryLookup()

    /** The server answered: it does not know this id. */
    object Gone : DeliveryLookup()

    /** No usable answer. */
    object NoAnswer : DeliveryLookup()
}
