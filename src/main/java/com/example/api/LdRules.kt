package com.example.api

/**
 * Only enabled lacks a default, so rules can be built from that flag alone. Every other limit
 * falls back to the value shown here.
 */
data class LdRules(
    val enabled: Boolean,
    val minPct: Double = 60.0,
    val maxPct: Double = 150.0,
    val offerSteps: List<Int> = listOf(200, 500, 800),
    val offerTtlMin: Int = 120,
    val offerMaxPerCourier: Int = 3,
    val radiusKm: Double = 50.0,
    val asapWindowH: Int = 48,
    val codCap: Double = 0.0,
    val maxAttempts: Int = 2,
    val photoMaxBytes: Int = 1_000_000,
    val codeDigits: Int = 4,
    val codeMaxTries: Int = 5,
    val attemptGapMin: Int = 60,
    /** سقف مقاعد الرحلة. */
    val tripMaxCapacity: Int = 20,

    // إصدار قائمة الولايات.
    val wilayasVersion: String? = null,

    // عند true يُطلب قبول عقد الموثوقية.
    val contractRequired: Boolean = false,
    // إصدار شروط الاستخدام العمومية. null = لا إصدار.
    val termsVersion: Int? = null
)
