/*
 * Picks a pickup point from the device position, or falls back to the "Vieux Kouba" landmark, and
 * reports progress through Compose state. runLocalise toggles isLocalising around the position
 * lookup, sets the pickup and focusPoint, shows a language-specific notice and clears it 2.5
 * seconds later.
 */
package com.example.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.ui.util.currentLatLng
import com.example.ui.util.isInAlgeria
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.delay

suspend fun runLocalise(
    ctx: Context,
    lang: String,
    pickPickup: (String, Double, Double) -> Unit,
    landmarks: List<DeliveryViewModel.Landmark>,
    isLocalising: MutableState<Boolean>,
    focusPoint: MutableState<Pair<Double, Double>?>,
    localisationNotice: MutableState<String?>,
    selectedDropoff: String,
    pickDropoff: (String, Double, Double) -> Unit
) {
    // isLocalising is true only while currentLatLng runs, and it is reset before any pick is made.
    setIsLocalising(isLocalising, true)
    val pos = currentLatLng(ctx)
    setIsLocalising(isLocalising, false)

    // A null position and a position outside Algeria, as judged by isInAlgeria, both take the
    // Kouba fallback.
    if (pos == null || !isInAlgeria(pos.first, pos.second)) {
        // Without a "Vieux Kouba" landmark nothing is picked or focused, but the notice still
        // shows.
        landmarks.find { it.name == "Vieux Kouba" }?.let {
            pickPickup(it.name, it.lat, it.lng)
            setFocusPoint(focusPoint, Pair(it.lat, it.lng))
            // Keeps pickup and dropoff apart: a "Vieux Kouba" dropoff moves to "Kouba Central"
            // when that landmark exists.
            if (selectedDropoff == "Vieux Kouba") {
                landmarks.find { it.name == "Kouba Central" }?.let { d ->
                    pickDropoff(d.name, d.lat, d.lng)
                }
            }
        }
        // Languages other than "fr" and "ar" get the English text.
        val gpsMsg = when (lang) {
            "fr" -> "GPS indisponible — position par défaut : Kouba"
            "ar" -> "GPS غير متوفر — الموقع الافتراضي: القبة"
            else -> "GPS unavailable — defaulting to Kouba"
        }
        setLocalisationNotice(localisationNotice, gpsMsg)
    } else {
        val (lat, lng) = pos
        pickPickup(
            when (lang) {
                "fr" -> "📍 Ma position"
                "ar" -> "📍 موقعي"
                else -> "📍 My location"
            },
            lat,
            lng
        )
        setFocusPoint(focusPoint, Pair(lat, lng))
        setLocalisationNotice(localisationNotice, Translations.get("gps_success", lang))
    }

    // Keep notice visible for 2.5 s then dismiss
    delay(2500)
    setLocalisationNotice(localisationNotice, null)
}

private fun setIsLocalising(isLocalising: MutableState<Boolean>, value: Boolean) { isLocalising.value = value }

private fun setFocusPoint(focusPoint: MutableState<Pair<Double, Double>?>, value: Pair<Double, Double>?) { focusPoint.value = value }

internal fun setLocalisationNotice(localisationNotice: MutableState<String?>, value: String?) { localisationNotice.value = value }
