package com.example.api

/** Un plat retenu par une recherche + sa famille. */
data class MenuHit(val item: FoodMenuItem, val famille: String)
