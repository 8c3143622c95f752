/*
 * Immutable grouping of FoodSupItem entries under one label string.
 */
package com.example.api

data class FoodSupGroup(val label: String, val items: List<FoodSupItem>)
