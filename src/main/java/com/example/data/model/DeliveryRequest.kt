/*
 * One delivery request is stored as a single row of the delivery_requests table through Room. The
 * row holds the parties, addresses, price and status, plus optional driver details, coordinates
 * and Base64 proof-of-delivery strings.
 */
package com.example.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room generate the key on insert. The timestamp is taken when the object is
 * built, not when it is stored. Driver coordinates are non-null and default to 0f, unlike the
 * nullable location fields.
 */
@Entity(tableName = "delivery_requests")
data class DeliveryRequest(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val senderName: String,
    val recipientName: String,
    val recipientPhone: String,
    val pickupAddress: String,
    val dropoffAddress: String,
    val packageWeightBracket: String,
    val parcelType: String = ParcelType.DEFAULT.id,
    val deliveryOption: String,
    val price: Double,
    val paymentMethod: String,
    val status: String,
    val driverId: Long? = null,
    val driverName: String? = null,
    val driverPhone: String? = null,
    val backendId: Long? = null,
    val driverLat: Float = 0f,
    val driverLng: Float = 0f,
    val pickupLat: Double? = null,
    val pickupLng: Double? = null,
    val dropoffLat: Double? = null,
    val dropoffLng: Double? = null,
    val courierLat: Double? = null,
    val courierLng: Double? = null,
    val signatureBase64: String? = null,
    val photoBase64: String? = null,
    val rating: Int = 0,
    val review: String? = null,
    val scheduledPickupTime: String? = null,
    val timestamp: Long = System.currentTimeMillis()
)
