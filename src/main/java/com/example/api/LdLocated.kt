package com.example.api

/** One located wilaya/commune anchor. */
data class LdLocated(
    val wilaya: Wilaya,
    val commune: String?,
    val communeAr: String?,
    val km: Double?,
    val sure: Boolean
)
