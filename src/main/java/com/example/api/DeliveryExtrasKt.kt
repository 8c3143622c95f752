@file:JvmName("DeliveryExtrasKt")

package com.example.api

/** True when a non-blank courier phone is present. */
fun DeliveryExtras?.canCallCourier(): Boolean = !this?.courierPhone.isNullOrBlank()

/** True when a non-blank sender phone is present. */
fun DeliveryExtras?.canCallSender(): Boolean = !this?.senderPhone.isNullOrBlank()

/** Whether the job's extras carry a callable sender phone. */
fun NetworkJob.canCallSender(): Boolean = extras.canCallSender()

/**
 * Fragile when the backend `fragile` boolean is set or the `parcel_type`
 * string is `FRAGILE` (case-insensitive).
 */
fun NetworkJob.isFragile(): Boolean =
    extras.fragile || parcelType.equals("FRAGILE", ignoreCase = true)

/** Whether the status's extras carry a callable courier phone. */
fun BackendDeliveryStatus.canCallCourier(): Boolean = extras.canCallCourier()
