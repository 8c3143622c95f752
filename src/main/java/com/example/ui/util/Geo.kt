package com.example.ui.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.example.api.ApiHttp
import com.example.ui.components.TranslationsExtra165
import com.example.ui.components.fmt
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.Request
import org.json.JSONObject

/** Great-circle distance in km between two points (haversine, mean Earth radius 6371 km). */
fun haversineKm(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2).pow(2) +
        cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
    return 2 * 6371.0 * asin(sqrt(a))
}

/** Rough bounding box of Algeria: a fix outside it is treated as no fix. */
fun isInAlgeria(lat: Double, lng: Double): Boolean = lat in 18.9..37.2 && lng in -8.7..12.0

/** True when fine or coarse location is granted. */
fun hasLocationPermission(ctx: Context): Boolean =
    ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

/**
 * Current position as (lat, lng), or null without permission, provider or fix within 10 s.
 * A fresh fix is asked first; the newest last-known fix is the fallback.
 */
@SuppressLint("MissingPermission")
suspend fun currentLatLng(ctx: Context): Pair<Double, Double>? {
    if (!hasLocationPermission(ctx)) return null
    val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
    val providers = try { lm.getProviders(true) } catch (_: Exception) { emptyList() }
    if (providers.isEmpty()) return null
    val fresh: Location? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        val provider = when {
            LocationManager.GPS_PROVIDER in providers -> LocationManager.GPS_PROVIDER
            LocationManager.NETWORK_PROVIDER in providers -> LocationManager.NETWORK_PROVIDER
            else -> providers.first()
        }
        withTimeoutOrNull(10_000) {
            suspendCancellableCoroutine { cont ->
                try {
                    lm.getCurrentLocation(provider, null, ContextCompat.getMainExecutor(ctx)) { loc ->
                        if (cont.isActive) cont.resume(loc)
                    }
                } catch (e: Exception) {
                    if (cont.isActive) cont.resume(null)
                }
            }
        }
    } else null
    val loc = fresh ?: providers
        .mapNotNull { p -> try { lm.getLastKnownLocation(p) } catch (_: Exception) { null } }
        .maxByOrNull { it.time }
    return loc?.let { it.latitude to it.longitude }
}

/** Street-level description of a position (reverse geocoding), or null when none is found. */
@Suppress("DEPRECATION")
suspend fun Context.describePosition(lat: Double, lng: Double): String? = withContext(Dispatchers.IO) {
    try {
        if (!Geocoder.isPresent()) return@withContext null
        val a = Geocoder(this@describePosition, Locale.getDefault()).getFromLocation(lat, lng, 1)
            ?.firstOrNull() ?: return@withContext null
        listOfNotNull(a.thoroughfare ?: a.featureName, a.subLocality, a.locality)
            .distinct().filter { it.isNotBlank() }.joinToString(", ").ifBlank { null }
    } catch (_: Exception) {
        null
    }
}

/** "My location · lat, lng" label for a GPS fix, used until an address is found. */
fun gpsLabel(lang: String, lat: Double, lng: Double): String {
    val t = TranslationsExtra165.lookup("x_ck_here")
    val template = t?.get(lang) ?: t?.get("en") ?: "%1\$s"
    return template.fmt(String.format(Locale.US, "%.5f, %.5f", lat, lng))
}

/** A road route: its polyline points, length and duration. */
data class RoadRoute(val points: List<Pair<Double, Double>>, val distanceKm: Double, val durationMin: Double)

private val routeClient by lazy { ApiHttp.external().build() }

/** Road route between two points from the public OSRM router, or null when it can't be had. */
suspend fun fetchRoadRoute(from: Pair<Double, Double>, to: Pair<Double, Double>): RoadRoute? =
    withContext(Dispatchers.IO) {
        try {
            val url = String.format(
                Locale.US,
                "https://router.project-osrm.org/route/v1/driving/%.6f,%.6f;%.6f,%.6f?overview=full&geometries=geojson",
                from.second, from.first, to.second, to.first
            )
            routeClient.newCall(Request.Builder().url(url).get().build()).execute().use { resp ->
                if (!resp.isSuccessful) return@withContext null
                val route = JSONObject(resp.body?.string() ?: return@withContext null)
                    .optJSONArray("routes")?.optJSONObject(0) ?: return@withContext null
                val coords = route.optJSONObject("geometry")?.optJSONArray("coordinates") ?: return@withContext null
                val points = (0 until coords.length()).mapNotNull { i ->
                    coords.optJSONArray(i)?.let { c -> c.optDouble(1) to c.optDouble(0) }
                }
                if (points.size < 2) null
                else RoadRoute(points, route.optDouble("distance", 0.0) / 1000.0, route.optDouble("duration", 0.0) / 60.0)
            }
        } catch (e: Exception) {
            Log.w("RoadRoute", "route fetch failed: ${e.message}")
            null
        }
    }

/**
 * Opens the pickup → dropoff route in Google Maps (app when installed, else the web page).
 * Coordinates are used when both ends have them, the addresses otherwise.
 */
fun openRouteInMaps(
    ctx: Context,
    pickupAddress: String,
    dropoffAddress: String,
    pickupLat: Double?,
    pickupLng: Double?,
    dropoffLat: Double?,
    dropoffLng: Double?,
) {
    val origin = if (pickupLat != null && pickupLng != null) "$pickupLat,$pickupLng" else pickupAddress
    val destination = if (dropoffLat != null && dropoffLng != null) "$dropoffLat,$dropoffLng" else dropoffAddress
    val uri = Uri.parse(
        "https://www.google.com/maps/dir/?api=1&origin=${Uri.encode(origin)}" +
            "&destination=${Uri.encode(destination)}&travelmode=driving"
    )
    try {
        val app = Intent(Intent.ACTION_VIEW, uri).setPackage("com.google.android.apps.maps")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (app.resolveActivity(ctx.packageManager) != null) ctx.startActivity(app)
        else ctx.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    } catch (e: Exception) {
        Log.e("MapsBridge", "Maps trigger failed: ${e.message}")
    }
}
