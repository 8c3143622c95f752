package com.example.api

import java.util.UUID

/**
 * Client-minted reference of the form `<prefix><uuid>`, validated
 * against a restricted charset of at most 64 characters.
 */
object ClientRef {
    const val PREFIX = "APP-"
    /**
     * A created ref is 4 prefix characters plus a 36-character UUID, 40 in all, which is inside
     * the 64 limit.
     */
    private val VALID = Regex("^[A-Za-z0-9_.:\\-]{1,64}$")
    fun create(): String = PREFIX + UUID.randomUUID()
    /** True when [ref] carries the app prefix and matches the allowed
     *  charset. */
    fun isAppRef(ref: String?): Boolean =
        ref != null && ref.startsWith(PREFIX) && VALID.matches(ref)
}
