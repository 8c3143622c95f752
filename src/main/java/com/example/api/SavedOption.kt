package com.example.api

/** Une option mémorisée. */
data class SavedOption(val id: Int, val designation: String, val prix: Double)
