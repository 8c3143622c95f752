package com.example.ui.components

import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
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

/**
 * Frame around the map view that keeps a scrolling parent from stealing the map's drag gestures
 * while a finger is down.
 */
class MapTouchWrapper(context: Context) : FrameLayout(context) {
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> parent?.requestDisallowInterceptTouchEvent(true)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> parent?.requestDisallowInterceptTouchEvent(false)
        }
        return super.dispatchTouchEvent(ev)
    }
}
