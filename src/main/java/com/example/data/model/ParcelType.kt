/*
 * Lists the parcel and passenger-ride categories, each with display string keys, a weight bracket,
 * a fragility flag and the smallest and largest vehicle allowed to carry it. Every id equals its
 * constant's name, so fromId turns a stored string back into a constant and falls back to ENVELOPE
 * otherwise. sizeType folds FRAGILE into SMALL_PARCEL, and isPersonTransport separates the two
 * ride entries from parcels.
 */
package com.example.data.model

/**
 * Parcel packaging type with its display emoji, string keys and weight bracket.
 */
enum class ParcelType(
    val id: String,
    val emoji: String,
    val labelKey: String,
    val handlingKey: String,
    val weightBracket: String,
    val isFragile: Boolean = false,
    // The smallest and the largest vehicle that may carry this type.
    val minVehicle: VehicleType = VehicleType.SCOOTER,
    val maxVehicle: VehicleType = VehicleType.PICKUP
) {
    /**
     * Keeps both vehicle defaults, so SCOOTER through PICKUP; also the DEFAULT fallback.
     */
    ENVELOPE(
        id = "ENVELOPE",
        emoji = "\u2709\ufe0f",
        labelKey = "parcel_envelope",
        handlingKey = "handling_envelope",
        weightBracket = "<1kg"
    ),
    /**
     * Capped at CAR while keeping the SCOOTER minimum.
     */
    PIZZA(
        id = "PIZZA",
        emoji = "\ud83c\udf55",
        labelKey = "parcel_pizza",
        handlingKey = "handling_pizza",
        weightBracket = "1-5kg",
        maxVehicle = VehicleType.CAR
    ),
    /**
     * Same bracket and vehicle limits as PIZZA, but its own id and string keys.
     */
    BIG_PIZZA(
        id = "BIG_PIZZA",
        emoji = "\ud83c\udf55",
        labelKey = "parcel_big_pizza",
        handlingKey = "handling_big_pizza",
        weightBracket = "1-5kg",
        maxVehicle = VehicleType.CAR
    ),
    /**
     * Also capped at CAR, like the pizza entries.
     */
    FOOD_BOX(
        id = "FOOD_BOX",
        emoji = "\ud83c\udf54",
        labelKey = "parcel_food_box",
        handlingKey = "handling_food_box",
        weightBracket = "1-5kg",
        maxVehicle = VehicleType.CAR
    ),
    /**
     * Full default vehicle range; the size class that FRAGILE reports through sizeType.
     */
    SMALL_PARCEL(
        id = "SMALL_PARCEL",
        emoji = "\ud83d\udce6",
        labelKey = "parcel_small",
        handlingKey = "handling_small",
        weightBracket = "1-5kg"
    ),
    /**
     * The only entry with isFragile set; otherwise identical in bracket and vehicle range to
     * SMALL_PARCEL.
     */
    FRAGILE(
        id = "FRAGILE",
        emoji = "\ud83d\udd14",
        labelKey = "parcel_fragile",
        handlingKey = "handling_fragile",
        weightBracket = "1-5kg",
        isFragile = true
    ),
    /**
     * Needs at least a CAR, with the default PICKUP maximum.
     */
    BIG(
        id = "BIG",
        emoji = "\ud83d\udce6",
        labelKey = "parcel_big",
        handlingKey = "handling_big",
        weightBracket = "5-10kg",
        minVehicle = VehicleType.CAR
    ),
    /**
     * Requires a VAN or larger.
     */
    HEAVY(
        id = "HEAVY",
        emoji = "\ud83c\udfcb\ufe0f",
        labelKey = "parcel_heavy",
        handlingKey = "handling_heavy",
        weightBracket = ">10kg",
        minVehicle = VehicleType.VAN
    ),
    /**
     * Shares handling_heavy and the VAN minimum with HEAVY; only its id, emoji and label key
     * differ.
     */
    APPLIANCE(
        id = "APPLIANCE",
        emoji = "\ud83d\udecb\ufe0f",
        labelKey = "x_t_furn",
        handlingKey = "handling_heavy",
        weightBracket = ">10kg",
        minVehicle = VehicleType.VAN
    ),
    /**
     * Minimum and default maximum are both PICKUP, so exactly one vehicle qualifies.
     */
    BULK(
        id = "BULK",
        emoji = "\ud83d\ude9a",
        labelKey = "x_t_more",
        handlingKey = "handling_heavy",
        weightBracket = ">10kg",
        minVehicle = VehicleType.PICKUP
    ),
    // Person transport: the passenger rides the courier's scooter or car.
    PERSON_SCOOTER(
        id = "PERSON_SCOOTER",
        emoji = "\ud83d\udef5",
        labelKey = "x_tp_label",
        handlingKey = "x_tp_label_s",
        weightBracket = "<1kg",
        maxVehicle = VehicleType.SCOOTER
    ),
    /**
     * Minimum and maximum are both CAR, mirroring PERSON_SCOOTER's single-vehicle range, and it
     * shares that entry's label keys.
     */
    PERSON_CAR(
        id = "PERSON_CAR",
        emoji = "\ud83d\ude97",
        labelKey = "x_tp_label",
        handlingKey = "x_tp_label_s",
        weightBracket = "<1kg",
        minVehicle = VehicleType.CAR,
        maxVehicle = VehicleType.CAR
    );

    /** The size class a type counts as: a fragile parcel is a small parcel. */
    val sizeType: ParcelType get() = if (this == FRAGILE) SMALL_PARCEL else this

    /** A passenger ride (scooter or car) rather than a parcel. */
    fun isPersonTransport(): Boolean = this == PERSON_SCOOTER || this == PERSON_CAR

    companion object {
        val DEFAULT: ParcelType = ENVELOPE

        // Unknown or null ids fall back to DEFAULT
        fun fromId(id: String?): ParcelType {
            // Match is exact and case-sensitive: "HEAVY" gives HEAVY, while "heavy" gives
            // ENVELOPE.
            return entries.find { it.id == id } ?: DEFAULT
        }
    }
}
