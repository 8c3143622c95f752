/*
 * Renders the body of the courier's open network jobs card, with small helpers for the busy
 * notice, the refresh glyph and the accept-button label. NetworkJobsCardContent reads state
 * holders supplied by its caller: jobs, new ids, loading, error, selected id, courier location and
 * retry counter. It passes them with the scope and context to onRefreshClick and onJobAcceptClick,
 * and no code shown here writes to any holder's value directly. Jobs are filtered by pickup
 * distance from the courier, sorted oldest first, and drawn with age, distance, sender and route
 * details. The Button's enabled flag and AcceptLabel both test whether selectedIdState equals a
 * job id and whether courierBusy is set, so the two must change together.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.api.NetworkJob
import com.example.data.model.ParcelType
import com.example.ui.components.CourierJobMap
import com.example.ui.components.Translations
import com.example.ui.util.haversineKm
import kotlinx.coroutines.CoroutineScope

/*
 * Content of the card that lists open network jobs: the header, the busy notice,
 * the loading and error states, and one row per job.
 * onRefreshClick and onJobAcceptClick are declared elsewhere in this file.
 */
@Composable
private fun ColumnScope.NetworkJobsCardContent(
    jobsState: MutableState<List<NetworkJob>>,
    newIdsState: MutableState<Set<Long>>,
    highlightAlpha: State<Float>,
    isLoadingState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    retryCounter: MutableState<Int>,
    courierLocationState: MutableState<Pair<Double, Double>?>,
    radiusKm: Double,
    courierBusy: Boolean,
    lang: String,
    acceptLabel: String,
    takenLabel: String,
    onAcceptJob: (NetworkJob) -> Unit,
    selectedIdState: MutableState<Long?>,
    scope: CoroutineScope,
    context: Context,
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(text = "🌐 ", fontSize = 18.sp)
            // The count shown is the size of the full jobs list, not of the filtered visible list,
            // so 5 jobs with 2 outside the radius still read "(5)".
            Text(
                text = "New jobs (network)" + if (jobsState.value.isNotEmpty()) " (${jobsState.value.size})" else "",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
            // Badge with the count of newly arrived jobs
            if (newIdsState.value.isNotEmpty()) {
                Spacer(Modifier.width(8.dp))
                // The badge's background alpha comes from highlightAlpha on every recomposition,
                // so its tint changes whenever that state changes; the row borders and NEW tags
                // below use the same value.
                Box(
                    modifier = Modifier
                        .background(MaterialTheme.colorScheme.error.copy(alpha = highlightAlpha.value), RoundedCornerShape(10.dp))
                        .padding(horizontal = 8.dp, vertical = 2.dp)
                ) {
                    // Any language code other than "fr" or "ar" falls back to English, as in every
                    // other translated string in this file.
                    Text(
                        text = "🔔 ${newIdsState.value.size} ${
                            when (lang) {
                                "fr" -> "nouveau!"
                                "ar" -> "جديد!"
                                else -> "new!"
                            }
                        }",
                        color = MaterialTheme.colorScheme.onError,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.ExtraBold,
                    )
                }
            }
            // The weighted spacer takes all spare width, which pushes the refresh button to the
            // row's end.
            Spacer(Modifier.weight(1f))
            // The refresh button is left out while loading, so this header cannot start a second
            // refresh while one is already showing as in progress.
            if (!isLoadingState.value) {
                IconButton(
                    onClick = {
                        onRefreshClick(scope, isLoadingState, errorState, courierBusy, context, lang, retryCounter, newIdsState, jobsState)
                    },
                    modifier = Modifier.size(28.dp),
                ) { RefreshIcon() }
            }
        }
        Spacer(Modifier.height(4.dp))
        Text(
            text = "Deliveries booked by any sender — accept one to take it.",
            fontSize = 11.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // The testTag gives UI tests a stable handle on the notice, which appears only while
        // courierBusy is true.
        if (courierBusy) {
            Spacer(Modifier.height(8.dp))
            Surface(
                modifier = Modifier.fillMaxWidth().testTag("courier_busy_notice"),
                shape = RoundedCornerShape(10.dp),
                color = MaterialTheme.colorScheme.secondaryContainer,
            ) {
                BusyNotice(lang)
            }
        }

        Spacer(Modifier.height(10.dp))

        // Recomputed only when the jobs list, the courier location or the radius changes. A job is
        // kept when the location or either pickup coordinate is null, and otherwise only if its
        // great-circle distance is within radiusKm: with radius 10, a pickup 12.4 km away is
        // dropped. The result is sorted by createdAtMs ascending, so the oldest job comes first
        // and jobs with createdAtMs 0 sort ahead of all timed ones.
        val visibleJobs = remember(jobsState.value, courierLocationState.value, radiusKm) {
            val loc = courierLocationState.value
            jobsState.value.filter {
                val lat = it.pickupLat
                val lng = it.pickupLng
                if (loc == null || lat == null || lng == null) true
                else haversineKm(loc.first, loc.second, lat, lng) <= radiusKm
            }.sortedBy { it.createdAtMs }
        }
        // Counts only jobs removed by the distance filter; 7 jobs with 4 visible gives 3.
        // radiusKm.toInt() truncates in the message, so a 7.9 km radius reads as 7 km.
        val hiddenCount = jobsState.value.size - visibleJobs.size
        if (hiddenCount > 0) {
            Spacer(Modifier.height(6.dp))
            Text(
                text = when (lang) {
                    "fr" -> "$hiddenCount course(s) hors de votre zone (${radiusKm.toInt()} km) masquée(s)."
                    "ar" -> "$hiddenCount طلب خارج منطقتك (${radiusKm.toInt()} كم) مخفي."
                    else -> "$hiddenCount job(s) outside your ${radiusKm.toInt()} km area hidden."
                },
                fontSize = 10.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        when {
            // The branches are checked in order: loading hides both the error and the list, and an
            // error hides the list. If every job is filtered out, the else branch draws no rows
            // and only the hidden-count line remains.
            isLoadingState.value -> Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
                Text("Loading…", fontSize = 12.sp)
            }
            errorState.value != null -> Text(
                text = errorState.value!!,
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.error,
            )
            jobsState.value.isEmpty() -> Text(
                text = "No open jobs right now.",
                fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            else -> visibleJobs.forEach { job ->
                val isNew = job.id in newIdsState.value
                // The then() call adds a border only for new jobs and passes the chain through
                // unchanged otherwise. New jobs also get a translucent secondaryContainer fill,
                // and the inner 12 dp padding sits inside both.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 6.dp)
                        .then(
                            if (isNew) {
                                Modifier.border(
                                    width = 2.dp,
                                    color = MaterialTheme.colorScheme.primary.copy(alpha = highlightAlpha.value),
                                    shape = RoundedCornerShape(10.dp)
                                )
                            } else {
                                Modifier
                            }
                        )
                        .background(
                            if (isNew) MaterialTheme.colorScheme.secondaryContainer.copy(alpha = 0.6f) else MaterialTheme.colorScheme.surface,
                            RoundedCornerShape(10.dp)
                        )
                        .padding(12.dp),
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Flag the first job only when there are other jobs to choose from
                        if (visibleJobs.firstOrNull()?.id == job.id && visibleJobs.size > 1) {
                            // Because visibleJobs is sorted oldest first, this tag marks the
                            // longest-waiting visible job. It is omitted when that job is the only
                            // one shown.
                            Box(
                                modifier = Modifier
                                    .padding(end = 6.dp)
                                    .background(Color(0xFF1565C0), RoundedCornerShape(6.dp))
                                    .padding(horizontal = 6.dp, vertical = 1.dp)
                            ) {
                                Text(
                                    text = if (lang == "fr") "1ère" else if (lang == "ar") "الأولى" else "1st",
                                    color = Color.White,
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.ExtraBold,
                                )
                            }
                        }
                        // Shown for ids in newIdsState; the tag's colour follows highlightAlpha
                        // like the border of this row.
                        if (isNew) {
                            Box(
                                modifier = Modifier
                                    .padding(end = 6.dp)
                                    .background(
                                        MaterialTheme.colorScheme.primary.copy(alpha = highlightAlpha.value),
                                        RoundedCornerShape(6.dp)
                                    )
                                    .padding(horizontal = 6.dp, vertical = 1.dp)
                            ) {
                                Text(
                                    text = "✨ ${when (lang) {
                                        "fr" -> "NOUVEAU"
                                        "ar" -> "جديد"
                                        else -> "NEW"
                                    }}",
                                    color = MaterialTheme.colorScheme.onPrimary,
                                    fontSize = 9.sp,
                                    fontWeight = FontWeight.ExtraBold,
                                )
                            }
                        }
                        Text(
                            text = "${job.pickup} ➔ ${job.dropoff}",
                            modifier = Modifier.weight(1f),
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // toInt() drops the fraction, so a price of 450.75 is shown as "450 DA".
                        Text(
                            text = "${job.price.toInt()} DA",
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.ExtraBold,
                        )
                    }
                    // The parcel type id is mapped to an emoji and a label key, and the label is
                    // translated for the current language.
                    val pType = ParcelType.fromId(job.parcelType)
                    Text(
                        text = "${pType.emoji} ${Translations.get(pType.labelKey, lang)} • To: ${job.recipientName}",
                        fontSize = 11.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // Whole minutes since creation, using integer division: a job created 150,000
                    // ms ago shows 2 min. A timestamp ahead of the device clock is clamped to 0. A
                    // createdAtMs of 0 or less yields -1, which means the age is unknown and is
                    // left out below.
                    val ageMin = if (job.createdAtMs > 0) {
                        ((System.currentTimeMillis() - job.createdAtMs) / 60_000L).coerceAtLeast(0L)
                    } else -1L
                    // This is the straight-line distance from the courier to the pickup point, the
                    // same measure the radius filter uses. It is null when the location or either
                    // pickup coordinate is missing.
                    val dropKm = courierLocationState.value.let { loc ->
                        val lat = job.pickupLat
                        val lng = job.pickupLng
                        if (loc != null && lat != null && lng != null) haversineKm(loc.first, loc.second, lat, lng) else null
                    }
                    // The info row is drawn only when at least one of age or distance is known.
                    if (ageMin >= 0 || dropKm != null) {
                        // Missing parts are left out of the joined line
                        val infoText = listOf(
                            if (ageMin >= 0) "⏱ " + when (lang) {
                                "fr" -> "en attente depuis $ageMin min"
                                "ar" -> "في الانتظار منذ $ageMin د"
                                else -> "waiting $ageMin min"
                            } else null,
                            dropKm?.let { String.format("📍 %.1f km", it) },
                        ).filterNotNull().joinToString("  •  ")
                        Text(
                            text = infoText,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                        )
                    }

                    // Only the exact strings "RESTAURANT" and "COMPANY" add a badge; any other
                    // value, including null, adds nothing.
                    val badge = when (job.senderBadge) {
                        "RESTAURANT" -> "  🍽️ " + if (lang == "fr") "Restaurant" else if (lang == "ar") "مطعم" else "Restaurant"
                        "COMPANY" -> "  🏢 " + if (lang == "fr") "Entreprise" else if (lang == "ar") "شركة" else "Company"
                        else -> ""
                    }
                    val senderPrefix = if (lang == "fr") "Expéditeur : " else if (lang == "ar") "المرسل: " else "Sender: "
                    // A null rating shows a "new" label in place of a number. Otherwise the rating
                    // is formatted to one decimal, so 4.66 becomes "★ 4.7".
                    val ratingLabel = job.senderRating?.let { String.format("  ★ %.1f", it) } ?: "  ★ " + if (lang == "fr") "nouveau" else if (lang == "ar") "جديد" else "new"
                    Text(
                        text = "👤 $senderPrefix${job.senderName}$badge$ratingLabel",
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = MaterialTheme.colorScheme.onSurface,
                    )

                    // Each pair is built only when both of its coordinates are non-null, so a
                    // half-known point counts as absent.
                    val pLat = job.pickupLat?.let { lat -> job.pickupLng?.let { lng -> Pair(lat, lng) } }
                    val dLat = job.dropoffLat?.let { lat -> job.dropoffLng?.let { lng -> Pair(lat, lng) } }
                    if (pLat != null && dLat != null) {
                        // Straight-line pickup-to-dropoff distance scaled by 1.3 as a route
                        // estimate: 10 km prints "13.0 km". It needs both endpoints.
                        val routeKm = haversineKm(pLat.first, pLat.second, dLat.first, dLat.second) * 1.3
                        Text(
                            text = "📏 " + (if (lang == "fr") "Trajet ≈ " else if (lang == "ar") "المسافة ≈ " else "Route ≈ ") + String.format("%.1f km", routeKm),
                            fontSize = 11.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                    // The map is drawn when either endpoint is known, so CourierJobMap can receive
                    // a null pickup or a null dropoff.
                    if (pLat != null || dLat != null) {
                        Spacer(Modifier.height(6.dp))
                        CourierJobMap(
                            pickup = pLat,
                            dropoff = dLat,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(120.dp)
                                .clip(RoundedCornerShape(10.dp))
                                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(10.dp)),
                            isEnRoute = true,
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    // The button is disabled only for the job whose id is in selectedIdState, or
                    // for every job while the courier is busy. Buttons on other jobs stay enabled
                    // while one accept is in progress. The click passes every state holder to
                    // onJobAcceptClick so it can update selection, errors, loading and the job
                    // list.
                    Button(
                        onClick = {
                            onJobAcceptClick(job, scope, selectedIdState, acceptLabel, takenLabel, onAcceptJob, lang, errorState, isLoadingState, courierBusy, context, retryCounter, newIdsState, jobsState)
                        },
                        modifier = Modifier.height(36.dp),
                        enabled = (selectedIdState.value != job.id) && !courierBusy,
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32)),
                        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 4.dp),
                    ) {
                        // The label inside the button follows the same selected-id and busy checks
                        // that set the button's enabled flag.
                        AcceptLabel(job, courierBusy, lang, selectedIdState)
                    }
                }
            }
        }
    }
}

/**
 * Picks the busy title and body by language, falling back to English, and draws them beside a stop
 * glyph using the secondaryContainer text colour to match the Surface it sits in.
 */
@Composable
private fun BusyNotice(lang: String) {
    val busyTitle = when (lang) {
        "fr" -> "Vous avez déjà une livraison en cours"
        "ar" -> "لديك بالفعل توصيل نشط"
        else -> "You already have an active delivery"
    }
    val busyBody = when (lang) {
        "fr" -> "Terminez d'abord cette mission, puis passez en ligne pour en accepter une autre. Consultez la carte ci-dessous pour la gérer."
        "ar" -> "أكمل هذه المهمة أولاً ثم اتصل لقبول مهمة أخرى. تحقق من الخريطة أدناه للانتقال."
        else -> "Finish this one first, then go online to take another. Use the map below to navigate."
    }
    Row(modifier = Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(text = "🚫", fontSize = 14.sp)
        Spacer(Modifier.width(8.dp))
        Column {
            Text(text = busyTitle, fontSize = 11.sp, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSecondaryContainer)
            Text(text = busyBody, fontSize = 10.sp, color = MaterialTheme.colorScheme.onSecondaryContainer)
        }
    }
}

/**
 * The refresh icon is a text glyph tinted with the theme's primary colour and sized to fit the 28
 * dp IconButton.
 */
@Composable
private fun RefreshIcon() {
    Text("↺", fontSize = 14.sp, color = MaterialTheme.colorScheme.primary)
}

/**
 * Chooses the accept button's content. A job being processed shows a spinner, even when the
 * courier is busy, because that check comes first. A busy courier sees a lock label on a disabled
 * button, and every other case shows "✅ Accept". The RowScope receiver matches the Button content
 * lambda this is called from.
 */
@Composable
private fun RowScope.AcceptLabel(
    job: NetworkJob,
    courierBusy: Boolean,
    lang: String,
    selectedIdState: MutableState<Long?>,
) {
    val isProcessing = selectedIdState.value == job.id
    when {
        isProcessing -> CircularProgressIndicator(
            modifier = Modifier.size(14.dp),
            strokeWidth = 2.dp,
            color = Color.White,
        )
        courierBusy -> Text(
            text = when (lang) {
                "fr" -> "🔒 Libre d'abord"
                "ar" -> "🔒 خالي أولاً"
                else -> "🔒 Free first"
            },
            fontSize = 11.sp,
            color = Color.White,
            fontWeight = FontWeight.SemiBold,
        )
        else -> Text(
            text = "✅ Accept",
            fontSize = 11.sp,
            color = Color.White,
            fontWeight = FontWeight.ExtraBold,
        )
    }
}
