package com.example.api

/** قبول شروط الاستخدام العمومية (الإصدار + بصمة). */
data class LdTermsAck(val version: Int, val hash: String? = null)
