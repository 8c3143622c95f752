package com.example.data.model

import com.example.ui.util.asciiDigits

/**
 * Between-wilaya ("long-distance") delivery rules used by the client to show
 * and validate the option.
 */
object LongDistance {

    /** The `deliveryOption` value for the interwilaya option. */
    const val OPTION = "LongDistance"

    // Step for long-distance sender prices.
    const val SENDER_STEP = 100

    // Parcel types accepted for long-distance deliveries.
    val PARCEL_TYPES: List<ParcelType> = listOf(
        ParcelType.ENVELOPE,
        ParcelType.SMALL_PARCEL,
        ParcelType.BIG,
        ParcelType.HEAVY,
        ParcelType.APPLIANCE,
        ParcelType.BULK,
    )

    // Smallest vehicle allowed on a long-distance leg, compared by capacity.
    val MIN_VEHICLE = VehicleType.CAR

    /**
     * Two distinct in-country wilayas (1..99) = one between-wilaya delivery.
     * Null/invalid/same wilaya is always same-wilaya.
     */
    fun isLongDistance(fromWilaya: Int?, toWilaya: Int?): Boolean =
        fromWilaya != null && toWilaya != null &&
            fromWilaya in 1..99 && toWilaya in 1..99 && fromWilaya != toWilaya

    /** Whether the parcel's size type is accepted for long-distance. */
    fun acceptsParcel(type: ParcelType): Boolean = type.sizeType in PARCEL_TYPES

    /**
     * Display parcel size class (S/M/L/XL): the larger of the type hint
     * (fragile/big → M, heavy/appliance → L, bulk → XL) and the weight class.
     */
    fun sizeClass(type: ParcelType, weightKg: Double?): String {
        val classes = listOf("S", "M", "L", "XL")
        val typeHint = when (type) {
            ParcelType.FRAGILE, ParcelType.BIG -> "M"
            ParcelType.HEAVY, ParcelType.APPLIANCE -> "L"
            ParcelType.BULK -> "XL"
            else -> "S"
        }
        val weightHint = when {
            // Missing or non-positive weight counts as S, so the type hint alone decides.
            weightKg == null || weightKg <= 0.0 -> "S"
            weightKg <= 5.0 -> "S"
            weightKg <= 15.0 -> "M"
            weightKg <= 30.0 -> "L"
            else -> "XL"
        }
        // The larger class wins. HEAVY at 3 kg gives L, and SMALL_PARCEL at 20 kg gives L.
        return if (classes.indexOf(weightHint) > classes.indexOf(typeHint)) weightHint else typeHint
    }

    /** Why a courier can't claim a long-distance leg. Null = eligible. */
    fun courierBlock(certified: Boolean, vehicle: VehicleType): CourierBlock? = when {
        // Certification is checked first, so an uncertified courier gets NOT_CERTIFIED whatever
        // the vehicle.
        !certified -> CourierBlock.NOT_CERTIFIED
        vehicle.capacity < MIN_VEHICLE.capacity -> CourierBlock.VEHICLE
        else -> null
    }

    enum class CourierBlock { NOT_CERTIFIED, VEHICLE }

    // Parses a weight in kg; null unless 0 < kg <= 2000.
    fun weightKg(input: String): Double? {
        // "12,5 kg" becomes "12.5". Text with two dots fails to parse and returns null.
        val cleaned = input.asciiDigits().replace(',', '.').filter { it.isDigit() || it == '.' }
        val v = cleaned.toDoubleOrNull()
        return if (v == null || v <= 0 || v > 2000) null else v
    }
}

/**
 * Decided only by the stored option, not by the wilayas.
 */
fun DeliveryRequest.isLongDistance(): Boolean = deliveryOption == LongDistance.OPTION
