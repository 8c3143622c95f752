package com.example.api

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

/**
 * Attaches [HEADER] to requests going to the backend's `/api/` surface (same
 * host and port as [apiBase], read at each call; https, or http when the base itself is http).
 * Paths under `/api/admin` are left untouched, as is any request that already
 * carries the header.
 *
 * A null [header] is a no-op.
 */
class DeviceAuthInterceptor(
    private val apiBase: () -> String,
    /**
     * The `X-Delivro-Device` value, resolved at each call. null => no header.
     */
    private val header: () -> String?,
) : ApiHttp.Decorator {

    private val base get() = apiBase().toHttpUrlOrNull()

    override fun decorate(request: Request): Request {
        // A header already set by the caller is never overwritten.
        if (request.header(HEADER) != null) return request
        // If the base URL cannot be parsed, no request ever gets the header.
        val b = base ?: return request
        val u = request.url
        // HttpUrl reports the scheme's default port when none is written, so http and https on the
        // same host differ here (80 vs 443).
        if (!u.host.equals(b.host, ignoreCase = true) || u.port != b.port) return request
        if (u.scheme != "https" && b.scheme != "http") return request
        val path = u.encodedPath
        if (!path.startsWith("/api/") || path.startsWith("/api/admin")) return request
        // The supplier runs only after every filter passes, so non-API requests never trigger it.
        val value = header() ?: return request
        return request.newBuilder()
            .header(HEADER, value)
            .build()
    }

    companion object {
        const val HEADER = "X-Delivro-Device"
    }
}
