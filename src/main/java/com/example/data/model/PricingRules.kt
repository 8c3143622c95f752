package com.example.data.model

/**
 * Cài đặt giá cước.
 *
 * `mode` là FIXED hoặc OFFERS. [offersOn] khi `mode == OFFERS`:
 *   - **Off** (FIXED): cước cố định theo bảng giá.
 *   - **On**: khách trả giá trong khoảng min–max; [senderStep] là bước ±.
 *
 * Riêng **thức ăn** ([MEALS]: PIZZA / BIG_PIZZA / FOOD_BOX) chỉ được trả giá khi bật
 * [offersForMeals] — vẫn cần offersOn.
 */
data class PricingRules(
    val mode: String = FIXED,
    val minPct: Double = 80.0,
    val maxPct: Double = 200.0,
    val steps: List<Int> = listOf(50, 100, 200),
    val offerTtlS: Int = 60,
    val raiseAfterMin: Int = 10,
    val offersForMeals: Boolean = false,
) {
    /**
     * Only the exact string OFFERS enables offers; any other mode value acts as fixed.
     */
    val offersOn: Boolean get() = mode == OFFERS

    /** Bước đầu tiên trong [steps]. ≤0/null → 50. */
    val senderStep: Int get() = steps.firstOrNull()?.takeIf { it > 0 } ?: 50

    /** Cho phép trả giá cho loại hàng này không: cần offersOn; đồ ăn còn cần [offersForMeals]. */
    fun negotiable(parcel: ParcelType): Boolean =
        offersOn && (offersForMeals || parcel.id !in MEALS)

    /** Biên dưới/trên % quanh cước chuẩn, quy về BỘI SỐ 10; biên dưới sàn 10, biên trên không dưới biên dưới. */
    fun minPrice(reference: Double): Double = maxOf(10.0, round10(reference * minPct / 100.0))
    /**
     * maxOf keeps max at or above min even when maxPct is below minPct. Example: reference 5 gives
     * min 10 and max 10.
     */
    fun maxPrice(reference: Double): Double = maxOf(minPrice(reference), round10(reference * maxPct / 100.0))

    /** Giá ĐỀ XUẤT = cước chuẩn + gia số, cắt kẹp trong [min,max]. */
    fun proposedPrice(reference: Double, delta: Int): Double {
        val raw = round10(reference + delta)
        // coerceIn throws if min exceeds max, and maxPrice never returns below minPrice. Example
        // with default percents: reference 1000 plus delta 1500 gives 2500, clamped to 2000.
        return raw.coerceIn(minPrice(reference), maxPrice(reference))
    }

    companion object {
        const val FIXED = "FIXED"
        const val OFFERS = "OFFERS"

        /** Nhóm đồ ăn — tách riêng cho phép/không trả giá qua [offersForMeals]. */
        val MEALS: Set<String> = setOf("PIZZA", "BIG_PIZZA", "FOOD_BOX")

        /** Làm tròn tới bội số 10 (nửa-chẵn). */
        fun round10(x: Double): Double = kotlin.math.round(x / 10.0) * 10.0

        /** Các mức giá = price + từng bước dương, bỏ mức vượt max, không trùng. */
        fun counterOffers(price: Double, steps: List<Int>, max: Double): List<Double> =
            steps.filter { it > 0 }.map { price + it }.filter { it <= max }.distinct()
    }
}
