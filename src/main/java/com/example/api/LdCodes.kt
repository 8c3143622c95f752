/*
 * Pairs an optional pickup code with an optional delivery code.
 */
package com.example.api

/**
 * Either code defaults to null when not supplied.
 */
data class LdCodes(
    val pickup: String? = null,
    val delivery: String? = null,
)
