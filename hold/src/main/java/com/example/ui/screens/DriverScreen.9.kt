/*
 * Private helpers for the driver screen and its network-jobs card: small setters and readers over
 * Compose state holders, thin wrappers that call DriverScreen or NetworkJobsCard, and pieces of
 * the card's job UI. Accepting a job first records its id in the shared busyJobId state, then
 * starts a coroutine that passes the job, the saved driver credentials and every card state holder
 * to acceptNetworkJob. The button label reads that same busyJobId, so the job being accepted and
 * the other jobs show different text. Retrying has no logic of its own and simply forwards to
 * reloadNetworkJobsCard with the same state holders.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.api.NetworkJob
import com.example.data.model.AdminSettings
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.data.model.UserPrivacySettings
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Writing through the MutableState makes every composable that reads busyJobId recompose; null
 * means no job is marked busy.
 */
private fun setNetworkJobsCardJobId(state: MutableState<Long?>, value: Long?) {
    state.value = value
}

private fun retryNetworkJobsCard(
    scope: CoroutineScope,
    jobs: MutableState<List<NetworkJob>>,
    isLoading: MutableState<Boolean>,
    blockedByActive: Boolean,
    context: Context,
    language: String,
    pickupLat: MutableState<Double?>,
    pickupLon: MutableState<Double?>,
    loadError: MutableState<String?>,
) {
    // Passes the card's own state holders straight through, so loading, coordinates and errors are
    // updated by reloadNetworkJobsCard exactly as on a normal reload.
    reloadNetworkJobsCard(scope, jobs, isLoading, blockedByActive, context, language, pickupLat, pickupLon, loadError)
}

@Composable
private fun networkJobsCardOneJobNotice(language: String) {
    // Any language code other than "fr" or "ar" gets the English notice.
    val oneJobMsg = when (language) {
        "fr" -> "🛵 Une course à la fois : terminez la livraison en cours pour en accepter une nouvelle."
        "ar" -> "🛵 طلب واحد في كل مرة: أكمل التوصيل الحالي قبل قبول طلب جديد."
        else -> "🛵 One job at a time: finish your current delivery to accept a new one."
    }
    Text(
        text = oneJobMsg,
        color = MaterialTheme.colorScheme.onSecondaryContainer,
        fontSize = 11.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
    )
}

private fun networkJobsCardLaunchJob(
    job: NetworkJob,
    scope: CoroutineScope,
    busyJobId: MutableState<Long?>,
    savedDriverEmail: String,
    savedDriverPassword: String,
    onAccepted: (NetworkJob) -> Unit,
    language: String,
    jobs: MutableState<List<NetworkJob>>,
    isLoading: MutableState<Boolean>,
    blockedByActive: Boolean,
    context: Context,
    pickupLat: MutableState<Double?>,
    pickupLon: MutableState<Double?>,
    loadError: MutableState<String?>,
) {
    // The busy id is set before the coroutine is launched, so the label for this job can switch to
    // the ellipsis on the next recomposition without waiting for the accept call to start.
    setNetworkJobsCardJobId(busyJobId, job.id)
    // Runs in the caller's scope, and that same scope is also handed on to acceptNetworkJob along
    // with all the card state.
    scope.launch {
        acceptNetworkJob(
            job,
            savedDriverEmail,
            savedDriverPassword,
            onAccepted,
            language,
            busyJobId,
            jobs,
            scope,
            isLoading,
            blockedByActive,
            context,
            pickupLat,
            pickupLon,
            loadError,
        )
    }
}

@Composable
private fun networkJobsCardButtonLabel(
    job: NetworkJob,
    blockedByActive: Boolean,
    language: String,
    busyJobId: MutableState<Long?>,
    buttonScope: RowScope,
) {
    // Busy takes priority over blocked; for example, with blockedByActive true and busy id 7, job
    // 7 shows "…" while job 8 shows the localized finish-current-job text, and with
    // blockedByActive false and busy id null every job shows "Accept job".
    val busyId = readNetworkJobsCardJobId(busyJobId)
    val busy = busyId == job.id
    val blocked = blockedByActive && !busy
    Text(
        text = when {
            busy -> "…"
            blocked -> when (language) {
                "fr" -> "Course en cours"
                "ar" -> "\u0644\u062f\u064a\u0643 \u0637\u0644\u0628 \u062c\u0627\u0631\u064d"
                else -> "Finish current job"
            }
            else -> "Accept job"
        },
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Reading value during composition subscribes the caller to later changes of the privacy settings.
 */
private fun readDriverScreenPrivacy(settings: State<UserPrivacySettings>): UserPrivacySettings {
    return settings.value
}

/**
 * The result is nullable, so callers must handle admin settings that have not been set.
 */
private fun readDriverScreenAdmin(adminSettings: State<AdminSettings?>): AdminSettings? {
    return adminSettings.value
}

private fun updateDriverScreenText(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun updateDriverScreenString(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setDriverScreenId(state: MutableState<Long?>, value: Long?) {
    state.value = value
}

private fun setDriverScreenRequest(state: MutableState<DeliveryRequest?>, value: DeliveryRequest?) {
    state.value = value
}

/**
 * All three recompose wrappers are identical and call DriverScreen with the same four arguments in
 * the same order.
 */
@Composable
private fun recomposeDriverScreenFirst(viewModel: DeliveryViewModel, requests: List<DeliveryRequest>, profiles: List<DriverProfile>, padding: Modifier) {
    DriverScreen(viewModel, requests, profiles, padding)
}

@Composable
private fun recomposeDriverScreenSecond(viewModel: DeliveryViewModel, requests: List<DeliveryRequest>, profiles: List<DriverProfile>, padding: Modifier) {
    DriverScreen(viewModel, requests, profiles, padding)
}

@Composable
private fun recomposeDriverScreenThird(viewModel: DeliveryViewModel, requests: List<DeliveryRequest>, profiles: List<DriverProfile>, padding: Modifier) {
    DriverScreen(viewModel, requests, profiles, padding)
}

/**
 * Forwards every argument unchanged, including refreshTick, to NetworkJobsCard.
 */
@Composable
private fun recomposeNetworkJobsCard(language: String, savedDriverEmail: String, savedDriverPassword: String, blockedByActive: Boolean,
    refreshTick: Double, onAccepted: (NetworkJob) -> Unit,) {
    NetworkJobsCard(language, savedDriverEmail, savedDriverPassword, blockedByActive, refreshTick, onAccepted)
}

private fun setNetworkJobsCardJobs(state: MutableState<List<NetworkJob>>, value: List<NetworkJob>) {
    state.value = value
}

private fun setNetworkJobsCardText(state: MutableState<String?>, value: String?) {
    state.value = value
}

/**
 * Replaces the whole set rather than mutating it; a new set value is what lets Compose see the
 * change.
 */
private fun setNetworkJobsCardIds(state: MutableState<Set<Long>>, value: Set<Long>) {
    state.value = value
}

/**
 * Has the same effect as setNetworkJobsCardIds, writing a whole new set into the given state.
 */
private fun setNetworkJobsCardIdSet(state: MutableState<Set<Long>>, value: Set<Long>) {
    state.value = value
}

/**
 * Stores a pair of doubles, or null to clear the point.
 */
private fun setNetworkJobsCardPoint(state: MutableState<Pair<Double, Double>?>, value: Pair<Double, Double>?) {
    state.value = value
}

/**
 * Returns the current fraction, subscribing a composition-time caller to later updates.
 */
private fun readNetworkJobsCardFloat(fraction: State<Float>): Float {
    return fraction.value
}
