@file:JvmName("LongDistanceKt")

package com.example.data.model

/**
 * Decided only by the stored option, not by the wilayas.
 */
fun DeliveryRequest.isLongDistance(): Boolean = deliveryOption == LongDistance.OPTION
