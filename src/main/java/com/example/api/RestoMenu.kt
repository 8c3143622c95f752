package com.example.api

/** Le menu d'un restaurant : ses plats et les suppléments communs à tout le menu. */
data class RestoMenu(val items: List<FoodMenuItem>, val supplements: List<FoodSupGroup> = emptyList())
