package com.example.ui.screens.sender

/**
 * Food order statuses still in progress: waiting for the restaurant, in the kitchen, ready, on
 * the way. DELIVERED, REJECTED and CANCELLED are final.
 */
val FOOD_LIVE = setOf("NEW", "ACCEPTED", "READY", "DISPATCHED")
