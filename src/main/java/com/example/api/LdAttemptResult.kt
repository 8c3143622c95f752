/*
 * Holds one attempt's outcome: whether it returned, attempt count against the maximum, and
 * optional return id and price.
 */
package com.example.api

data class LdAttemptResult(val returned: Boolean, val attempts: Int, val maxAttempts: Int, val returnId: Long? = null, val returnPrice: Double? = null)
