package com.example.ui.screens.courier

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.api.NetworkJob
import com.example.ui.components.Translations
import com.example.ui.components.courier.CourierColors
import com.example.ui.components.courier.CourierHeader

@Composable
fun DashedLine(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(CourierColors.Line),
    )
}

@Composable
fun CoursesTab(
    model: CoursesTabModel,
    feed: CourierFeedState,
    nowMs: Long,
    onAccept: (NetworkJob) -> Unit,
    onCounter: (NetworkJob) -> Unit,
    onOpenActive: () -> Unit,
    onGoOnline: () -> Unit,
    onChangeVehicle: () -> Unit,
    onRetry: () -> Unit,
    onDismissError: () -> Unit,
    onCallCompos: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val lang = model.lang
    // The transition keeps running for as long as this tab stays in composition.
    val infiniteTransition = rememberInfiniteTransition(label = "new_job_pulse")
    // The alpha swings between 0.35 and 1 over 650 ms each way, so one full pulse takes 1300 ms
    // and never drops to fully invisible.
    val pulse by infiniteTransition.animateFloat(
        initialValue = 0.35f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 650, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "new_job_pulse_alpha",
    )
    Column(
        modifier = modifier
            .fillMaxSize()
            .testTag("courses_tab"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The header sits outside the LazyColumn, so it does not scroll away with the jobs.
        CourierHeader(
            title = Translations.get("c_jobs_title", lang),
            testTagValue = "courses_header",
            headerContent = { courierHeaderContent(lang, model, this) },
        )

        // While offline the list is always empty and visibleCity is not called, so no jobs show
        // even if the feed holds some.
        val list = if (model.online) {
            visibleCity(feed, model.vehicle, model.radiusKm)
        } else {
            emptyList()
        }

        // weight(1f) gives the list the height left below the header, so the list scrolls under a
        // fixed header.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(CourierColors.Page),
            contentPadding = PaddingValues(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The pulse is read lazily so only the items that draw it follow the animation.
            lazyCoursesContent(
                model, feed, list, lang, onCallCompos, onDismissError, onGoOnline, onRetry,
                nowMs, onAccept, onCounter, onOpenActive, { pulse }, onChangeVehicle, this
            )
        }
    }
}
