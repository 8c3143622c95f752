package com.example.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView

/**
 * Holds the raw GoogleMap instance across recompositions.
 */
class RawGoogleMapHolder(context: Context) {
    val wrapper      = MapTouchWrapper(context)
    val mapView      = MapView(context)
    val map: MutableState<GoogleMap?> = mutableStateOf<GoogleMap?>(null)
    var initialCameraDone = false

    init {
        wrapper.addView(mapView)
        // Runs before getMapAsync; null means no saved state is restored.
        mapView.onCreate(null)
        // map stays null until this callback delivers the GoogleMap.
        mapView.getMapAsync { map.value = it }
    }
}
