package com.example.data.model

/**
 * A courier's vehicle. [capacity] orders the vehicles from smallest to largest: a job fits a
 * vehicle whose capacity lies between the job's minimum and maximum vehicle.
 */
enum class VehicleType(
    val id: String,
    val emoji: String,
    val labelKey: String,
    val capacity: Int,
) {
    SCOOTER("SCOOTER", "\uD83D\uDEF5", "x_veh_scooter", 1),
    CAR("CAR", "\uD83D\uDE97", "x_veh_car", 2),
    VAN("VAN", "\uD83D\uDE90", "x_veh_van", 3),
    PICKUP("PICKUP", "\uD83D\uDEFB", "x_veh_pickup", 4);

    companion object {
        val DEFAULT: VehicleType = SCOOTER

        /** Unknown or null ids fall back to [DEFAULT]. */
        fun fromId(id: String?): VehicleType =
            entries.find { it.id.equals(id?.trim(), ignoreCase = true) } ?: DEFAULT
    }
}
