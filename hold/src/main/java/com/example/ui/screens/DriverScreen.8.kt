/*
 * Shows a card of pending enterprise jobs loaded from PartnerApi and reloaded every ten seconds,
 * but only while busyWithJob is true. Ids that appear between two loads are marked new, drawn with
 * a pulsing alpha, and cleared after a minute. A separate loop refreshes the courier position once
 * a minute when location permission is granted. All of this lives in remembered state that is
 * passed to networkJobsCardContent, which draws the card body.
 */
package com.example.ui.screens

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.RepeatMode
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.example.api.NetworkJob
import com.example.api.PartnerApi
import com.example.ui.util.currentLatLng
import com.example.ui.util.hasLocationPermission
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun NetworkJobsCard(
    jobTitle: String,
    jobSubtitle: String,
    lang: String,
    busyWithJob: Boolean,
    distance: Double,
    onJobClick: (NetworkJob) -> Unit
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    var jobs by remember { mutableStateOf<List<NetworkJob>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    var pending by remember { mutableStateOf<NetworkJob?>(null) }
    // Null means no baseline list exists yet, so the first result is never marked as new.
    var prevIds by remember { mutableStateOf<Set<Long>?>(null) }
    var newIds by remember { mutableStateOf<Set<Long>>(emptySet()) }

    // Чистим набор «новых» через минуту
    LaunchedEffect(newIds) {
        if (newIds.isEmpty()) return@LaunchedEffect
        delay(60_000)
        newIds = emptySet()
    }

    // Текущая позиция курьера — обновляется раз в минуту.
    var courierPoint by remember { mutableStateOf<Pair<Double, Double>?>(null) }

    // Обновляем координаты курьера раз в минуту.
    LaunchedEffect(Unit) {
        while (true) {
            if (hasLocationPermission(context)) {
                val ll = currentLatLng(context)
                if (ll != null) { courierPoint = ll }
            }
            delay(60_000)
        }
    }

    // Пульсация подсветки новых заказов.
    val pulseTransition = rememberInfiniteTransition(label = "new_job_pulse")
    // Alpha swings between 0.35 and 1, taking 650 ms in each direction.
    val pulseAlpha by pulseTransition.animateFloat(
        initialValue = 0.35f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(650, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "new_job_pulse_alpha",
    )

    fun reload(initial: Boolean) {
        // When not busy, neither the first load nor the periodic refresh does anything, so the
        // shown list keeps its last contents.
        if (!busyWithJob) return
        scope.launch {
            if (initial) loading = true
            error = null
            runCatching {
                // An initial load drops the old baseline, so its result becomes the new reference
                // point.
                if (initial) prevIds = null
                val all = PartnerApi.loadEnterprisePendingJobs()
                val nowIds = all.map { it.id }.toSet()
                jobs = all
                // Пока базового списка нет (первая загрузка), не помечаем всё как новое.
                val baseline = prevIds
                if (baseline != null) {
                   // For example, a baseline of {1,2} and a fetch of {2,3} give newIds {3}.
                   newIds = nowIds - baseline
                }
                // Removes highlighted ids that are no longer listed. For example, {3} filtered
                // against {2} becomes empty.
                newIds = newIds.filter { it in nowIds }.toSet()
                prevIds = nowIds
            }.onFailure {
                // Only the initial load shows an error. Silent refresh failures keep the previous
                // jobs and highlights.
                if (initial) error = if (lang == "ky") "Жүктөө катасы." else "Ошибка загрузки."
            }
            if (initial) loading = false
        }
    }

    // Первая загрузка, затем тихое обновление каждые 10 секунд.
    LaunchedEffect(busyWithJob) {
        reload(true)
        while (true) {
            delay(10_000)
            reload(false)
        }
    }

    Card(
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.35f),
        ),
    ) {
       networkJobsCardContent(busyWithJob = busyWithJob, distance = distance, lang = lang, scope = scope, context = context,
           jobs = jobs, newIds = newIds, pulseAlpha = pulseAlpha, loading = loading, error = error,
           prevIds = prevIds, courierPoint = courierPoint, jobTitle = jobTitle,
           jobSubtitle = jobSubtitle, onJobClick = onJobClick, pending = pending, colScope = this@Card)
    }
}
