package com.example.ui.components

/** A recently used place with its coordinates. */
data class RecentPlace(val label: String, val lat: Double, val lng: Double)
