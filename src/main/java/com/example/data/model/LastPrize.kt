package com.example.data.model

/** Dernier gain personnel. */
data class LastPrize(val label: String, val place: Int, val amount: Double)
