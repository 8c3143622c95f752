package com.example.ui.components

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.example.ui.util.hasLocationPermission
import com.example.ui.util.haversineKm
import com.example.ui.viewmodel.DeliveryViewModel
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapUiSettings
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.Polyline
import com.google.maps.android.compose.rememberCameraPositionState
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker as OsmMarker
import org.osmdroid.views.overlay.Polyline as OsmPolyline

/** Pin colors for the OpenStreetMap view. */
private const val PIN_BLUE = 0xFF1976D2.toInt()
private const val PIN_GREEN = 0xFF2E7D32.toInt()
private const val PIN_RED = 0xFFD32F2F.toInt()
/** Default map center (Kouba, Algiers) — shown when there are no points. */
private val KOUBA_FALLBACK = LatLng(36.722, 3.090)

private val ROUTE_LINE_PURPLE = Color(0xFF6750A4)

/** Detects "lat, lng" embedded in a pin label. */
private val PIN_LABEL_COORDS = Regex("(-?\\d+\\.\\d+)\\s*,\\s*(-?\\d+\\.\\d+)")

/** True when a Google Maps API key is configured AND Google Play services are present.
 * Otherwise [CourierJobMap] falls back to the OpenStreetMap view ([OsmJobMap]). */
fun isGoogleMapsAvailable(context: Context): Boolean {
    val key = "YOUR_MAPS_API_KEY"
    if (key.isBlank() || key == "MY_MAPS_API_KEY") return false
    return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
        ConnectionResult.SUCCESS
}

/**
 * Resolve a stored pin label to (lat, lng) in the courier app — first try parsing
 * "lat, lng" out of the text, then look it up by name in the loaded landmarks (which carry real
 * coordinates). Returns null when neither gives a usable point, so the marker can't be plotted.
 */
fun resolveJobPoint(
    label: String?,
    landmarks: List<DeliveryViewModel.Landmark>
): Pair<Double, Double>? {
    // Null or blank labels return null before any parsing or lookup.
    if (label.isNullOrBlank()) return null
    PIN_LABEL_COORDS.find(label)?.let { return it.destructured.let { (a, b) -> a.toDouble() to b.toDouble() } }
    // Exact, case-sensitive name match, first hit wins. A landmark at exactly 0.0, 0.0 is treated
    // as having no coordinates and skipped.
    return landmarks.firstOrNull { it.name == label && !(it.lat == 0.0 && it.lng == 0.0) }
        ?.let { it.lat to it.lng }
}

/**
 * The small map shown for a courier delivery job: pickup, dropoff and optional courier pins
 * plus a route line.
 *
 *  - Google available and `lite = true`: a Google lite-mode map ([GoogleJobMapLite]).
 *  - Google available and `lite = false`: a full Google map ([GoogleJobMapFull]) with the
 *    route polyline.
 *  - Otherwise: OpenStreetMap ([OsmJobMap]); with `lite = true` it ignores touches.
 *
 * @param courier optional courier position.
 * @param lite true = lite-mode / touch-free map.
 * @param routePoints stored road-route coordinates shown as the polyline (falls back to the
 *   straight pickup→dropoff line when missing).
 */
@Composable
fun CourierJobMap(
    pickup: Pair<Double, Double>?,
    dropoff: Pair<Double, Double>?,
    modifier: Modifier = Modifier,
    courier: Pair<Double, Double>? = null,
    lite: Boolean = false,
    routePoints: List<Pair<Double, Double>>? = null
) {
    val context = LocalContext.current
    // Checked once and remembered without keys, so a later change in Play services or key doesn't
    // switch map type until this leaves composition.
    val googleAvailable = remember { isGoogleMapsAvailable(context) }
    if (googleAvailable && lite) {
        // Google lite-mode map.
        GoogleJobMapLite(pickup, dropoff, courier, modifier)
    } else if (googleAvailable) {
        // Full Google map with our colored pins + purple route line.
        GoogleJobMapFull(pickup, dropoff, courier, routePoints, modifier)
    } else {
        // OpenStreetMap fallback when Google Maps can't be used.
        OsmJobMap(pickup, dropoff, courier, lite, routePoints, modifier)
    }
}

/**
 * Full (non-lite) Google map that draws the colored markers and the purple route polyline
 * directly on the live map. The camera is positioned only once per map holder.
 */
@Composable
private fun GoogleJobMapFull(
    pickup: Pair<Double, Double>?,
    dropoff: Pair<Double, Double>?,
    courier: Pair<Double, Double>?,
    routePoints: List<Pair<Double, Double>>?,
    modifier: Modifier
) {
    val context = LocalContext.current
    val holder = rememberRawGoogleMap()
    val gmap by holder.map

    // re-draw pins + polyline whenever inputs or the live map object change
    LaunchedEffect(gmap, pickup, dropoff, courier, routePoints) {
        // Until the map is ready nothing is drawn; gmap is a key, so this reruns once it arrives.
        val map = gmap ?: return@LaunchedEffect
        // Zoom/map-toolbar/my-location buttons stay hidden inside this card.
        map.uiSettings.isZoomControlsEnabled = false
        map.uiSettings.isMapToolbarEnabled = false
        map.uiSettings.isMyLocationButtonEnabled = false
        try {
            // Enabling the my-location layer needs the location permission; the catch covers it
            // being revoked between check and call.
            if (hasLocationPermission(context)) map.isMyLocationEnabled = true
        } catch (e: SecurityException) { /* permission absent — map still renders */ }
        // Removes the previous pins and polyline; without it every input change would stack
        // duplicates.
        map.clear()

        fun addPin(point: Pair<Double, Double>?, hue: Float, title: String) {
            if (point != null) {
                map.addMarker(
                    MarkerOptions().position(LatLng(point.first, point.second))
                        .title(title).icon(BitmapDescriptorFactory.defaultMarker(hue))
                )
            }
        }
        addPin(pickup, BitmapDescriptorFactory.HUE_GREEN, "Pickup")
        addPin(dropoff, BitmapDescriptorFactory.HUE_RED, "Dropoff")
        addPin(courier, BitmapDescriptorFactory.HUE_AZURE, "Courier")

        // A stored route is used only with at least two points. Otherwise the straight
        // pickup→dropoff line is drawn, and there is no line unless both are present.
        val route = routePoints?.takeIf { it.size >= 2 } ?: listOfNotNull(pickup, dropoff)
            .takeIf { it.size >= 2 }
        if (route != null) {
            map.addPolyline(
                PolylineOptions().addAll(route.map { LatLng(it.first, it.second) })
                    .color(ROUTE_LINE_PURPLE.toArgb())
                    .width(9f)
            )
        }

        val all = listOfNotNull(pickup, dropoff, courier)
        // Only position the camera the first time, so later point updates don't move it.
        if (!holder.initialCameraDone) {
            if (all.size >= 2) {
                // Bounds with padding need the map laid out, so the fit waits for the load
                // callback. Setting it again replaces any earlier callback.
                map.setOnMapLoadedCallback {
                    try {
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsOf(all), 90))
                    } catch (e: Exception) { /* camera stays where it is */ }
                }
            } else if (all.size == 1) {
                map.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(LatLng(all[0].first, all[0].second), 14f)
                )
            } else {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(KOUBA_FALLBACK, 13f))
            }
            // Set right away, before the deferred animation runs, so later reruns of this effect
            // never reposition the camera.
            holder.initialCameraDone = true
        }
    }

    // the holder owns the map view; the factory just hands back its wrapper
    AndroidView(factory = { holder.wrapper }, modifier = modifier)
}

/**
 * LatLngBounds.builder().build() throws on an empty list; callers here pass at least two points.
 */
private fun boundsOf(points: List<Pair<Double, Double>>): LatLngBounds {
    val builder = LatLngBounds.builder()
    points.forEach { builder.include(LatLng(it.first, it.second)) }
    return builder.build()
}

/**
 * Google Maps (Jetpack Compose) in lite mode, with buttons and scroll/zoom gestures off.
 * With two or more points the camera centers on their average and zooms to their widest
 * span; otherwise it centers on the single point (or the default center) at zoom 14.
 *
 *  - pickup marker  — GREEN
 *  - dropoff marker — RED
 *  - courier marker — AZURE
 *  - route line — PURPLE straight line from pickup to dropoff
 */
@Composable
private fun GoogleJobMapLite(
    pickup: Pair<Double, Double>?,
    dropoff: Pair<Double, Double>?,
    courier: Pair<Double, Double>?,
    modifier: Modifier
) {
    val markers = listOfNotNull(pickup, dropoff, courier)
    val anchor = markers.firstOrNull()?.let { LatLng(it.first, it.second) } ?: KOUBA_FALLBACK
    // Largest distance over all ordered pairs, self-pairs (0 km) included; three points give nine
    // distances.
    val maxKm = if (markers.size >= 2) {
        markers.flatMap { a ->
            markers.map { b -> haversineKm(a.first, a.second, b.first, b.second) }
        }.max()
    } else 0.0
    val center = if (markers.isEmpty()) {
        KOUBA_FALLBACK
    } else {
        // Plain mean of latitudes and longitudes, e.g. (36.7, 3.0) and (36.8, 3.2) give (36.75,
        // 3.1).
        LatLng(markers.sumOf { it.first } / markers.size, markers.sumOf { it.second } / markers.size)
    }

    // The initializer runs only once per remembered state, so later point changes don't move this
    // camera.
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(
            if (markers.size < 2) anchor else center,
            if (markers.size >= 2) zoomForSpanKm(maxKm) else 14f
        )
    }

    GoogleMap(
        modifier = modifier,
        cameraPositionState = cameraPositionState,
        uiSettings = MapUiSettings(
            // Hide the buttons and turn off scroll/zoom gestures.
            zoomControlsEnabled = false,
            zoomGesturesEnabled = false,
            scrollGesturesEnabled = false,
            mapToolbarEnabled = false,
            myLocationButtonEnabled = false
        ),
        googleMapOptionsFactory = { GoogleMapOptions().liteMode(true) }
    ) {
        pickup?.let {
            Marker(
                state = MarkerState(LatLng(it.first, it.second)),
                icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN), // green = pickup
                title = "Pickup"
            )
        }
        dropoff?.let {
            Marker(
                state = MarkerState(LatLng(it.first, it.second)),
                icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED), // red = dropoff
                title = "Dropoff"
            )
        }
        courier?.let {
            Marker(
                state = MarkerState(LatLng(it.first, it.second)),
                icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE), // azure = courier
                title = "Courier"
            )
        }
        if (pickup != null && dropoff != null) {
            Polyline(
                points = listOf(LatLng(pickup.first, pickup.second), LatLng(dropoff.first, dropoff.second)),
                color = ROUTE_LINE_PURPLE,
                width = 9f
            )
        }
    }
}

/**
 * OpenStreetMap fallback. The map view comes from [rememberOsmMapView] and follows the
 * lifecycle's ON_RESUME/ON_PAUSE; it is detached when the effect is disposed. Pins and the
 * route line are redrawn on every update and the camera fits all points. With [lite] the map
 * swallows every touch.
 */
@Composable
private fun OsmJobMap(
    pickup: Pair<Double, Double>?,
    dropoff: Pair<Double, Double>?,
    courier: Pair<Double, Double>?,
    lite: Boolean,
    routePoints: List<Pair<Double, Double>>?,
    modifier: Modifier
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val view = rememberOsmMapView()

    // Keyed on the lifecycle owner; a new owner removes the old observer and detaches the view
    // before re-registering.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> view.onResume()
                Lifecycle.Event.ON_PAUSE -> view.onPause()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            view.onDetach()
        }
    }

    AndroidView(
        factory = { view },
        modifier = modifier,
        update = { map ->
            map.overlays.clear()
            // lite maps consume every touch so they can't be panned or zoomed
            if (lite) map.setOnTouchListener { _, _ -> true }

            addOsmPin(map, context, pickup, PIN_GREEN, "Pickup")    // green = take
            addOsmPin(map, context, dropoff, PIN_RED, "Dropoff")  // red = deliver
            addOsmPin(map, context, courier, PIN_BLUE, "Courier")    // blue = courier

            val route = routePoints?.takeIf { it.size >= 2 }
                ?: listOfNotNull(pickup, dropoff).takeIf { it.size >= 2 }
            if (route != null) {
                val poly = OsmPolyline(map).apply {
                    setPoints(route.map { GeoPoint(it.first, it.second) })
                    outlinePaint.color = ROUTE_LINE_PURPLE.toArgb()
                    outlinePaint.strokeWidth = 9f
                }
                // Index 0 draws the line first, so the pins sit on top of it.
                map.overlays.add(0, poly) // route behind the pins
            }

            // fit the camera to every point, or center on the only one
            val all = listOfNotNull(pickup, dropoff, courier)
            if (all.size >= 2) {
                val box = BoundingBox.fromGeoPoints(all.map { GeoPoint(it.first, it.second) })
                // Posted so the fit runs after layout, when the view has a size. Scaling the box
                // by 1.5 keeps pins off the edges.
                map.post { map.zoomToBoundingBox(box.increaseByScale(1.5f), false) }
            } else {
                // With no points the camera is left where it was.
                all.firstOrNull()?.let { (lat, lng) ->
                    map.controller.setZoom(14.0)
                    map.controller.setCenter(GeoPoint(lat, lng))
                }
            }
            map.invalidate()
        }
    )
}

/** Adds a tinted pin at [pin], anchored at its bottom center; does nothing for a null point. */
private fun addOsmPin(view: MapView, context: Context, pin: Pair<Double, Double>?, color: Int, title: String) {
    if (pin == null) return
    val position = GeoPoint(pin.first, pin.second)
    val marker = OsmMarker(view).apply {
        this.position = position
        this.title = title
        isDraggable = false
        // Horizontal center and bottom edge, so the pin's tip marks the point.
        setAnchor(0.5f, 1.0f)
        icon = tintedPin(context, color)
    }
    view.overlays.add(marker)
}

/** Rough span→zoom mapping used by the Google lite-mode camera. */
private fun zoomForSpanKm(km: Double): Float = when {
    km < 1.5 -> 14f
    km < 4.0 -> 13f
    km < 9.0 -> 12f
    km < 20.0 -> 11f
    km < 60.0 -> 9.5f
    else -> 8f
}

/**
 * The raw Google map holder for [GoogleJobMapFull], kept for this composition; its MapView
 * follows the screen's lifecycle and is destroyed when the map leaves.
 */
@Composable
private fun rememberRawGoogleMap(): RawGoogleMapHolder {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val holder = remember { RawGoogleMapHolder(context) }
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> holder.mapView.onStart()
                Lifecycle.Event.ON_RESUME -> holder.mapView.onResume()
                Lifecycle.Event.ON_PAUSE -> holder.mapView.onPause()
                Lifecycle.Event.ON_STOP -> holder.mapView.onStop()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            holder.mapView.onDestroy()
        }
    }
    return holder
}

/** An OpenStreetMap view with the standard tiles and multi-touch zoom, kept for this composition. */
@Composable
private fun rememberOsmMapView(): MapView {
    val context = LocalContext.current
    return remember {
        org.osmdroid.config.Configuration.getInstance().userAgentValue = context.packageName
        MapView(context).apply {
            setTileSource(org.osmdroid.tileprovider.tilesource.TileSourceFactory.MAPNIK)
            setMultiTouchControls(true)
        }
    }
}

/** A round pin of [color], 24 dp wide. */
private fun tintedPin(context: Context, color: Int): android.graphics.drawable.Drawable {
    val size = (24 * context.resources.displayMetrics.density).toInt()
    return android.graphics.drawable.ShapeDrawable(android.graphics.drawable.shapes.OvalShape()).apply {
        paint.color = color
        intrinsicWidth = size
        intrinsicHeight = size
    }
}
