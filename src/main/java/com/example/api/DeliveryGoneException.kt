package com.example.api

/**
 * Thrown when the requested delivery is not found on the server. Callers tell
 * this apart from a network failure by its type.
 */
class DeliveryGoneException : Exception("Delivery not found")
