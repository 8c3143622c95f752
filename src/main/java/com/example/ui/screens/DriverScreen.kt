/*
 * Runs the courier side of the app. DriverScreen finds the signed-in courier in the drivers list
 * and shows the signup screen when there is none. It then keeps the courier on a pending screen,
 * re-checking the server status every 30 s, until the status reads APPROVED. Once past that gate
 * it syncs active jobs on a timer, tells the push registrar whether the courier holds a job, and
 * draws the give-back, reset, cancel, background-work and sender-rating dialogs over
 * screenContent. screenContent is a three-tab Scaffold whose Jobs tab sends accepts and
 * counter-offers into city or long-distance sheets, while ActiveJobPanel and ActiveJobCard move
 * the job in hand through pickup, delivery and return. The card actions and the rating dialog
 * share file-level mutableStateOf properties such as selectedRequest and ratingValue, so that
 * state outlives any single composition.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.api.CourierCommission
import com.example.api.CourierJobsApi
import com.example.api.LdPayloads
import com.example.api.LongDistanceApi
import com.example.api.NetworkJob
import com.example.api.OffersApi
import com.example.api.ldError
import com.example.data.model.AdminSettings
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.data.model.LdCode
import com.example.data.model.LongDistance
import com.example.data.model.UserPrivacySettings
import com.example.data.model.VehicleType
import com.example.ui.navigation.Destination
import com.example.data.repository.CourierEarningsLedgerStore
import com.example.ui.components.AcceptedJobDialog
import com.example.ui.components.CourierEarningsDashboard
import com.example.ui.components.CourierJobMap
import com.example.ui.components.ReferralLateState
import com.example.ui.components.SupportContact
import com.example.ui.components.Translations
import com.example.ui.components.VerificationCard
import com.example.ui.components.courier.CourierBtn
import com.example.ui.components.courier.CourierButton
import com.example.ui.components.courier.CourierCard
import com.example.ui.components.courier.CourierColors
import com.example.ui.components.courier.CourierTab
import com.example.ui.components.courierEarningsShown
import com.example.ui.components.courierMoney
import com.example.ui.components.fmt
import com.example.ui.components.ldErrorMessage
import com.example.ui.screens.courier.AccountData
import com.example.ui.screens.courier.AccountPage
import com.example.ui.screens.courier.AccountTab
import com.example.ui.screens.courier.ActiveJobView
import com.example.ui.screens.courier.ActiveJobsTracker
import com.example.ui.screens.courier.CityOfferSheet
import com.example.ui.screens.courier.CourierRules
import com.example.ui.screens.courier.CoursesTab
import com.example.ui.screens.courier.CoursesTabModel
import com.example.ui.screens.courier.LdJobSheet
import com.example.ui.screens.courier.Overlay
import com.example.ui.screens.courier.RappelMode
import com.example.ui.screens.courier.confirmReturn
import com.example.ui.screens.courier.launchParcelCameraResult
import com.example.ui.screens.courier.onLdError
import com.example.ui.screens.courier.refuseReturn
import com.example.ui.screens.courier.reportLdAttempt
import com.example.ui.screens.courier.rememberCourierFeed
import com.example.ui.util.IdPhotoCapture
import com.example.ui.util.openRouteInMaps
import com.example.ui.viewmodel.DeliveryViewModel
import com.example.util.BackgroundDelivery
import com.example.util.NotificationSound
import com.example.util.Notifier
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Main driver screen: works out the courier's profile, approval and job state,
// runs its background effects, and shows the dialogs and the screen content.
@Composable
fun DriverScreen(
    viewModel: DeliveryViewModel,
    requests: List<DeliveryRequest>,
    drivers: List<DriverProfile>,
    modifier: Modifier = Modifier
) {
    // Tied to this composition: the API calls launched from screenContent are cancelled when
    // DriverScreen leaves composition.
    val scope = rememberCoroutineScope()
    // One context serves notifications, shared preferences, the push registrar, the dialer, maps
    // and the camera target further down.
    val context = androidx.compose.ui.platform.LocalContext.current
    // collectAsState recomposes the whole screen whenever the settings flow emits, so a language
    // change re-renders every label below.
    val privacySettings by viewModel.privacySettings.collectAsState()
    val adminSettings by viewModel.adminSettings.collectAsState()
    // Every string choice in this file compares lang with "fr" and "ar" and falls back to English
    // for any other value.
    val lang = privacySettings.language

    // Not registered as a courier yet: show the signup screen instead.
    val profile = privacySettings.registeredCourierId?.let { id -> drivers.find { it.id == id } }
    // profile is also null when a registered id exists but is not yet in drivers, so an empty
    // drivers list shows the signup screen as well.
    if (profile == null) {
        // Remembered per viewModel, so recompositions pass the signup screen the same callback
        // instance instead of a new lambda each time.
        val onSignup = remember(viewModel) {
            { reg: CourierRegistration -> submitRegistration(viewModel, reg) }
        }
        // The return below ends the composition here, so none of the approval state or effects
        // that follow are created until a profile exists.
        com.example.ui.screens.CourierSignupScreen(lang = lang, onRegistered = onSignup, modifier = modifier)
        return
    }

    // Gate 1: until the courier is approved, show the "pending approval" screen
    // instead of the driver dashboard. The status is re-polled while on that screen
    // so the courier is let through once approved.
    // If the approval check fails (network), the gate stays shown with the error flagged.
    // These states are keyed on profile.id, so switching to another courier starts them over from
    // null, false and zero.
    var approvalStatus by remember(profile.id) { mutableStateOf<String?>(null) }
    // approvalError feeds the pending screen's failed flag, and the 30 s poll below also runs
    // while it is true.
    var approvalError by remember(profile.id) { mutableStateOf(false) }
    var approvalRefreshTick by remember(profile.id) { mutableStateOf(0) }
    // courierVerified stays false until a successful check reports it; screenContent uses it for
    // the long-distance block and the account tab's certified flag.
    var courierVerified by remember(profile.id) { mutableStateOf(false) }
    // balanceDueOnServer is shown on the pending screen as commission and handed to the account
    // tab; it keeps its last value when a check fails.
    var balanceDueOnServer by remember(profile.id) { mutableStateOf(0.0) }
    // Restarts whenever the phone changes or approvalRefreshTick is bumped. The status is reset to
    // null first, so the pending screen receives null while each check is in flight.
    LaunchedEffect(profile.phone, approvalRefreshTick) {
        approvalError = false
        approvalStatus = null
        // The call returns a Kotlin Result: onSuccess handles a server answer and exceptionOrNull
        // covers the failure path.
        val status = com.example.api.CourierJobsApi.verificationStatus(profile.phone)
        status.onSuccess { s ->
            if (s.status == "NOT_FOUND") {
                // Account missing on the server: register it again so it can be reviewed.
                com.example.api.CourierReportApi.register(
                    phone = profile.phone,
                    fullName = profile.name,
                    vehicleType = profile.vehicleType,
                    idNumber = null,
                    dateOfBirth = null,
                    idPhotoBase64 = null,
                    role = "COURIER"
                )
                // The register call's result is not checked. The status is forced to
                // PENDING_REVIEW either way, which starts the 30 s poll; verified and balance keep
                // their previous values.
                approvalStatus = "PENDING_REVIEW"
            } else {
                // Any status other than NOT_FOUND is stored as the server sent it, and the gate
                // below lets the courier through only on exactly APPROVED.
                approvalStatus = s.status
                courierVerified = s.verified
                balanceDueOnServer = s.balanceDue
            }
        }
        // Network failure: keep the courier on the approval gate and flag the error.
        if (status.exceptionOrNull() != null) {
            // Only the error flag is set; approvalStatus stays null, so the gate is shown with
            // failed = true.
            approvalError = true
        }
    }

    // Records that the courier has been seen waiting, so the approval notification fires only on a
    // pending-to-approved change and not when an already approved courier opens the screen.
    var sawPendingApproval by remember(profile.id) { mutableStateOf(false) }

    // Trace of a re-poll: PENDING_REVIEW waits 30 s and bumps the tick; the fetch effect resets
    // the status to null, which restarts this effect with no branch taken; the next answer sets
    // PENDING_REVIEW again and the wait starts over.
    LaunchedEffect(approvalStatus, approvalError) {
        // A null status with no error, which is the loading state, matches neither branch, so no
        // timer runs while a check is in flight.
        if (approvalStatus == "PENDING_REVIEW" || approvalStatus == "REJECTED" || approvalError) {
            // Being under review (or on error) means the courier is not let through yet.
            if (!approvalError) sawPendingApproval = true
            // Re-poll every 30s while waiting.
            delay(30_000)
            // Bumping the tick restarts the fetch effect above. A manual refresh that changes a
            // key first cancels this delay before it ends.
            approvalRefreshTick++
        } else if (approvalStatus == "APPROVED" && sawPendingApproval) {
            // Approval was granted after the courier waited on the gate: clear the pending
            // flag and notify the courier.
            sawPendingApproval = false
            // The flag is cleared before this call, so one approval produces one notification even
            // if the effect runs again with APPROVED.
            Notifier.notify(
                context,
                Translations.get("approved_notif_title", lang),
                Translations.get("approved_notif_body", lang),
                // High importance: the courier is waiting on the approval gate for this.
                courier = true
            )
        }
    }

    // Any value other than APPROVED, including null while loading and REJECTED, keeps the courier
    // on this screen.
    if (approvalStatus != "APPROVED") {
        // onRefresh bumps the same tick as the timer, so a tap re-checks at once and restarts the
        // 30 s wait.
        com.example.ui.screens.CourierApprovalPendingScreen(
            lang = lang,
            courierName = profile.name,
            status = approvalStatus,
            failed = approvalError,
            onRefresh = { approvalRefreshTick++ },
            modifier = modifier,
            commission = balanceDueOnServer
        )
        // The dashboard state and effects below exist only after approval, so they start fresh
        // each time the gate opens.
        return
    }

    // The signed-in courier is the selected driver by default.
    val selectedDriverIdState = remember(profile.id) { mutableStateOf(profile.id) }
    var selectedDriverId by selectedDriverIdState

    // If the selected id is not in drivers, the signed-in profile is used instead of a missing
    // driver.
    val selectedDriver = drivers.find { it.id == selectedDriverId } ?: profile

    // Active jobs are the selected driver's jobs in any status except DELIVERED and CANCELLED; for
    // example ASSIGNED and in-transit jobs both count here.
    val activeRequests = requests.filter { it.driverId == selectedDriverId && it.status != "DELIVERED" && it.status != "CANCELLED" }

    // Tell the push registrar whether this courier currently has an active job.
    val isCourierBusy = activeRequests.isNotEmpty()
    // Keyed on the boolean, so the registrar is called only when busy flips, not each time the
    // request list changes.
    LaunchedEffect(isCourierBusy) {
        com.example.push.PushRegistrar.setCourierBusy(context, activeRequests.isNotEmpty())
    }

    // History holds only DELIVERED jobs; cancelled ones appear in neither this list nor
    // activeRequests.
    val historyRequests = requests.filter { it.driverId == selectedDriverId && it.status == "DELIVERED" }

    // These states live at this level and are passed down, so an action inside the tab content can
    // open a dialog drawn here.
    val inputTextState = remember { mutableStateOf("") }
    val inputVisibleState = remember { mutableStateOf(false) }
    // Set by the give-back button in ActiveJobCard through cancelJobAction; a non-null id opens
    // the give-back confirmation below.
    val cancellingIdState = remember { mutableStateOf<Long?>(null) }
    val cancellingId by cancellingIdState
    // Set by ResetWalletItem; while true, the reset-earnings confirmation below is shown.
    val resetPromptState = remember { mutableStateOf(false) }
    val isResetPromptVisible by resetPromptState
    val menuVisibleState = remember { mutableStateOf(false) }
    // Holds the job for the cancel prompt below; clearing it to null closes that dialog.
    val cancelTargetState = remember { mutableStateOf<DeliveryRequest?>(null) }
    val cancelTarget by cancelTargetState

    // Ask once per install to allow background work, unless battery optimizations
    // are already ignored for the app.
    var showBgPrompt by remember { mutableStateOf(false) }
    // Runs once each time this part of the screen enters composition.
    LaunchedEffect(Unit) {
        // The prompt flag is kept in its own private shared-preferences file, so it survives
        // restarts.
        val prefs = context.getSharedPreferences("delivro_bg", Context.MODE_PRIVATE)
        // The prompt is shown only when it has never been shown and the app is still under battery
        // optimization.
        if (!prefs.getBoolean("courier_bg_prompt_shown", false) &&
            !com.example.util.BackgroundDelivery.isIgnoringBatteryOptimizations(context)) {
            // The flag is written before the dialog appears, so dismissing it or killing the app
            // still counts as shown; apply() writes in the background.
            prefs.edit().putBoolean("courier_bg_prompt_shown", true).apply()
            showBgPrompt = true
        }
    }

    // Sync this courier's active jobs now and every 12s while the screen is in
    // composition; the coroutine is cancelled when it leaves.
    LaunchedEffect(Unit) {
        // The first sync runs at once, before the first 12 s wait.
        viewModel.syncCourierActiveJobs()
        while (true) {
            delay(12_000)
            // Each iteration starts only after the previous sync call returns, so the gap is 12 s
            // plus the time that call takes.
            viewModel.syncCourierActiveJobs()
        }
    }

    // Give-back / cancel confirmation for the job with this id.
    cancellingId?.let { id ->
        val request = requests.find { it.id == id }
        // isAccepted is true only for ASSIGNED. A job in any other status, or an id no longer in
        // requests (null), gets the cancel wording.
        val isAccepted = request?.status == "ASSIGNED"
        // Both wordings lead to the same action: confirmGiveBack cancels the delivery as COURIER
        // and clears the id, and dismissing also clears it.
        com.example.ui.components.ShieldConfirmationDialog(
            onDismissRequest = { clearAssignedRequest(cancellingIdState) },
            onConfirm = { confirmGiveBack(viewModel, id, cancellingIdState) },
            title = when {
                // The title, message and button texts are each picked by status first and then by
                // language.
                isAccepted -> if (lang == "fr") "Rendre cette course ?"
                                 else if (lang == "ar") "التخلي عن هذا الطلب؟"
                                 else "Give this job back?"
                else       -> if (lang == "fr") "Annuler la mission ?"
                                 else if (lang == "ar") "إلغاء المهمة؟"
                                 else "Cancel this job?"
            },
            message = when {
                // The give-back text says the job returns to other couriers; the other text warns
                // that the parcel is already picked up.
                isAccepted -> if (lang == "fr")
                                    "La course sera de nouveau proposée aux autres livreurs. L'expéditeur sera prévenu qu'un autre livreur est recherché."
                                else if (lang == "ar")
                                    "سيُعرض الطلب مجدداً على الموصّلين الآخرين وسيُبلَّغ المرسل بالبحث عن موصّل آخر."
                                else
                                    "The job will be offered to other couriers again. The sender will be told a new courier is being found."
                else       -> if (lang == "fr")
                                    "Le colis est déjà retiré : la mission sera annulée et l'expéditeur notifié. À n'utiliser qu'en cas de force majeure."
                                else if (lang == "ar")
                                    "الطرد بحوزتك بالفعل: سيتم إلغاء المهمة وإشعار المرسل. لا تستعمل هذا إلا للضرورة."
                                else
                                    "You already picked the parcel up: the job will be cancelled and the sender notified. Only for emergencies."
            },
            confirmText = when {
                // The confirm label follows the same ASSIGNED check as the title, so a dialog
                // never mixes the two wordings.
                isAccepted -> if (lang == "fr") "Oui, rendre"   else if (lang == "ar") "نعم، تخلٍّ"    else "Yes, give back"
                else       -> if (lang == "fr") "Oui, annuler"   else if (lang == "ar") "نعم، إلغاء"    else "Yes, cancel"
            },
            dismissText = if (lang == "fr") "Non" else if (lang == "ar") "لا" else "No",
            icon = Icons.Default.Close,
            iconTint = if (isAccepted) Color(0xFFEF6C00) else Color(0xFFD32F2F),
            containerColor = if (isAccepted) Color(0xFFEF6C00) else Color(0xFFD32F2F)
        )
    }

    // Opened through resetPromptState. Confirming zeroes earningsToday and walletBalance on the
    // selected driver and closes the prompt.
    if (isResetPromptVisible) {
        // The reset is sent for selectedDriver, which is the signed-in profile unless another
        // driver id has been selected.
        com.example.ui.components.ShieldConfirmationDialog(
            onDismissRequest = { dismissResetPrompt(resetPromptState) },
            onConfirm = { confirmReset(viewModel, selectedDriver, resetPromptState) },
            title = if (lang == "fr") "Réinitialiser les gains ?" else if (lang == "ar") "إعادة تعيين الأرباح؟" else "Reset earnings?",
            message = if (lang == "fr") "Votre solde de portefeuille et vos gains du jour seront remis à zéro. Cette action est irréversible." else if (lang == "ar") "ستتم إعادة تعيين رصيد محفظتك وأرباح اليوم إلى الصفر. لا يمكن التراجع عن ذلك." else "Your wallet balance and today's earnings will be set to zero. This cannot be undone.",
            confirmText = if (lang == "fr") "Oui, réinitialiser" else if (lang == "ar") "نعم، إعادة تعيين" else "Yes, reset",
            dismissText = if (lang == "fr") "Annuler" else if (lang == "ar") "إلغاء" else "Cancel",
            icon = Icons.Default.Refresh,
            iconTint = Color(0xFFD32F2F),
            containerColor = Color(0xFFD32F2F)
        )
    }

    // Cancel-my-job prompt shown to both assigned and accepted couriers.
    cancelTarget?.let { target ->
        // Failed cancel attempts for this job; starts over for each new target.
        val failedAttemptsState = remember(target.id) { mutableStateOf(0) }
        // Read at the bottom of the dialog; while it is zero the failure line is not shown.
        val failedAttempts by failedAttemptsState
        // Dismissing the dialog or pressing No both clear cancelTargetState, which removes this
        // dialog.
        AlertDialog(
            onDismissRequest = { dismissCancelPrompt(cancelTargetState) },
            confirmButton = {
                val isAssigned = target.status == "ASSIGNED"
                TextButton(
                    onClick = { confirmCancelJob(viewModel, target, failedAttemptsState, cancelTargetState) },
                    modifier = Modifier.testTag("btn_cancel_job_confirm")
                ) {
                    // The confirm label reads target.status at composition time, so a status
                    // change while the dialog is open switches it between give-back and cancel.
                    Text(
                        text = when {
                            isAssigned -> if (lang == "fr") "Oui, rendre"  else if (lang == "ar") "نعم، تخلٍّ"  else "Yes, give back"
                            else       -> if (lang == "fr") "Oui, annuler" else if (lang == "ar") "نعم، إلغاء"  else "Yes, cancel"
                        },
                        color = if (isAssigned) Color(0xFFEF6C00) else Color(0xFFD32F2F),
                        fontWeight = FontWeight.Bold
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { dismissCancelPrompt(cancelTargetState) }) {
                    Text(
                        text = if (lang == "fr") "Non" else if (lang == "ar") "لا" else "No",
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            },
            icon = {
                Icon(Icons.Default.Warning, contentDescription = null, tint = Color(0xFFD32F2F))
            },
            title = {
                Text(
                    text = if (lang == "fr") "Annuler la mission ?"
                    else if (lang == "ar") "إلغاء المهمة؟"
                    else "Cancel this job?",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.ExtraBold
                )
            },
            text = {
                val isAssigned = target.status == "ASSIGNED"
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // ASSIGNED means the parcel is not yet collected, so the body explains
                    // re-offering; any other status shows the picked-up warning.
                    Text(
                        text = if (isAssigned) {
                            if (lang == "fr") "La course sera de nouveau proposée aux autres livreurs."
                            else if (lang == "ar") "سيُعرض الطلب مجدداً على الموصّلين الآخرين."
                            else "The job will be offered to other couriers again."
                        } else {
                            if (lang == "fr") "⚠️ Le colis est déjà retiré."
                            else if (lang == "ar") "⚠️ الطرد بحوزتك بالفعل."
                            else "⚠️ The parcel is already picked up."
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    // The red failure line appears only once at least one failed attempt is
                    // counted.
                    if (failedAttempts > 0) {
                        Text(
                            text = if (lang == "fr") "Impossible d'annuler cette mission pour le moment."
                            else if (lang == "ar") "تعذّر إلغاء هذه المهمة حالياً."
                            else "You can't cancel this job right now.",
                            color = MaterialTheme.colorScheme.error,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                }
            }
        )
    }

    // Background-work prompt, shown once (see the LaunchedEffect above).
    if (showBgPrompt) {
        // Enable only asks for the battery exemption and leaves the dialog open; only dismissal or
        // Not now set showBgPrompt to false.
        AlertDialog(
            onDismissRequest = { showBgPrompt = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        com.example.util.BackgroundDelivery.requestBatteryExemption(context)
                    },
                    modifier = Modifier.testTag("btn_bg_prompt_enable")
                ) {
                    // Each label uses the same fr/ar/English choice as the rest of the screen.
                    Text(
                        if (lang == "fr") "Activer" else if (lang == "ar") "تفعيل" else "Enable",
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { showBgPrompt = false }) {
                    Text(
                        if (lang == "fr") "Plus tard" else if (lang == "ar") "لاحقاً" else "Not now",
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            },
            icon = {
                Icon(Icons.Default.Warning, contentDescription = null)
            },
            title = {
                Text(
                    if (lang == "fr") "Autoriser l'application en arrière-plan"
                    else if (lang == "ar") "السماح للتطبيق بالعمل في الخلفية"
                    else "Allow the app to run in the background",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.ExtraBold
                )
            },
            text = {
                Text(
                    if (lang == "fr")
                        "Votre téléphone peut empêcher l'application de vous prévenir quand un nouveau job arrive. Autorisez-la ici une fois."
                    else if (lang == "ar")
                        "قد يمنع هاتفك التطبيق من تنبيهك عند وصول طلب جديد. اسمح بذلك مرة واحدة من هنا."
                    else
                        "Your phone may stop the app from alerting you when a new job arrives. Allow it here once.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        )
    }

    // Rate the sender once a delivery is confirmed (set by confirmDeliveryAction).
    selectedRequest?.let { request ->
        AlertDialog(
            onDismissRequest = { dismissSenderRating() },
            confirmButton = { rateSenderButton(viewModel, request, lang) },
            dismissButton = { SkipButton(selectedRequestState, lang) },
            title = { senderRatingTitle(lang) },
            text = { senderRatingContent(lang, request) }
        )
    }

    // Right-to-left layout for Arabic.
    val layoutDirection = if (lang == "ar") LayoutDirection.Rtl else LayoutDirection.Ltr

    // Only screenContent is wrapped, so in Arabic its tabs and cards lay out right to left; the
    // dialogs above take their direction from the surrounding composition.
    CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) {
        // All hoisted states go down here, so the dialogs above react to actions taken inside the
        // tabs.
        screenContent(
            modifier = modifier,
            balanceDue = balanceDueOnServer,
            lang = lang,
            profile = profile,
            selectedDriver = selectedDriver,
            scope = scope,
            viewModel = viewModel,
            activeRequests = activeRequests,
            adminSettings = adminSettings,
            privacySettings = privacySettings,
            context = context,
            historyRequests = historyRequests,
            requests = requests,
            selectedDriverIdState = selectedDriverIdState,
            courierVerified = courierVerified,
            inputVisibleState = inputVisibleState,
            inputTextState = inputTextState,
            cancelTargetState = cancelTargetState,
            cancellingIdState = cancellingIdState,
            menuVisibleState = menuVisibleState,
            resetPromptState = resetPromptState
        )
    }
}

/**
 * Forwards the phone, full name, vehicle type and Base64 ID photo from the signup form to the view
 * model.
 */
private fun submitRegistration(model: DeliveryViewModel, registration: CourierRegistration) {
    model.registerCourier(
        phone = registration.phone,
        fullName = registration.fullName,
        vehicleType = registration.vehicleType,
        idPhotoBase64 = registration.idPhotoBase64
    )
}

private var titleText by mutableStateOf("")
private var visibleFlag by mutableStateOf(false)
private var counter by mutableStateOf(0)
private var activeFlag by mutableStateOf(false)
private var amount by mutableStateOf(0.0)
private var enabledFlag by mutableStateOf(false)

private fun incrementCounter() {
    counter = counter + 1
}

private var selectedId by mutableStateOf(0L)
private var inputText by mutableStateOf("")
private var pendingFlag by mutableStateOf(false)
private var cancelTargetId by mutableStateOf<Long?>(null)

private var dialogOpen by mutableStateOf(false)
private var editorOpen by mutableStateOf(false)
/**
 * A top-level state, so it outlives any one composition. confirmDeliveryAction writes it, and
 * DriverScreen's rating dialog reads it through selectedRequest.
 */
private val selectedRequestState = mutableStateOf<DeliveryRequest?>(null)
/**
 * Delegates to the same state object, so setting either one to null closes the rating dialog.
 */
private var selectedRequest by selectedRequestState
private var sheetOpen by mutableStateOf(false)

private fun dismissCancelPrompt() {
    cancelTargetId = null
}

// Cancels the delivery on the courier's side
private fun confirmCancelDelivery(model: DeliveryViewModel, deliveryId: Long) {
    // Sends COURIER as the cancelling side; the outcome is not returned here.
    model.cancelDelivery(deliveryId, "COURIER")
    // Also clears the top-level cancel target, whatever dialog state the caller passes.
    cancelTargetId = null
}

private fun dismissDialog() {
    dialogOpen = false
}

private fun confirmDriverUpdate(model: DeliveryViewModel, profile: DriverProfile) {
    // The profile is sent with rating and walletBalance set to zero, whatever the passed
    // profile holds.
    model.updateDriver(profile.copy(rating = 0f, walletBalance = 0.0))
    dialogOpen = false
}

/**
 * Shared by the star row and the save button; confirmDeliveryAction resets it to 0 before each
 * rating, and 0 keeps saving disabled.
 */
private var ratingValue by mutableStateOf(0)

/**
 * Clearing selectedRequest hides the rating dialog without sending a rating.
 */
private fun dismissSenderRating() {
    selectedRequest = null
}

@Composable
private fun senderRatingTitle(s: String) {
    // The title depends only on the language code.
    val title = when (s) {
        "fr" -> "Noter l'expéditeur"
        "ar" -> "قيّم المرسل"
        else -> "Rate the sender"
    }
    Text(title)
}

@Composable
private fun senderRatingContent(s: String, request: DeliveryRequest) {
    // The prompt ends with the request's senderName and a question mark.
    Column {
        val prompt = when (s) {
            "fr" -> "Comment était votre échange avec "
            "ar" -> "كيف كان تعاملك مع "
            else -> "How was your delivery for "
        }
        // The sender's name is put straight into the localized prompt.
        Text(text = "$prompt${request.senderName}?", style = MaterialTheme.typography.bodyMedium)
        Spacer(modifier = Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.Top) {
            // Stars run from 1 to 5; tapping star n sets ratingValue to n.
            for (star in 1..5) {
                IconButton(onClick = { ratingValue = star }) {
                    // Stars up to the current value are highlighted: with ratingValue 3, stars 1
                    // to 3 take the highlight tint and 4 to 5 the outline colour.
                    val iconTint = if (star <= ratingValue) Color(0xFFFFC107) else MaterialTheme.colorScheme.outlineVariant
                    Icon(Icons.Default.Star, contentDescription = star.toString(), modifier = Modifier.size(34.dp), tint = iconTint)
                }
            }
        }
    }
}

@Composable
private fun rateSenderButton(model: DeliveryViewModel, request: DeliveryRequest, s: String) {
    // Disabled until a star is picked. On save, the rating is sent and then the dialog is closed
    // by clearing selectedRequest.
    TextButton(
        enabled = ratingValue > 0,
        onClick = {
            model.rateSenderForDelivery(request.id, ratingValue)
            selectedRequest = null
        }
    ) {
        // ratingValue is not reset here; confirmDeliveryAction resets it before the next rating.
        val actionLabel = when (s) {
            "fr" -> "Enregistrer"
            "ar" -> "حفظ التقييم"
            else -> "Save rating"
        }
        Text(actionLabel)
    }
}

@Composable
private fun androidx.compose.foundation.layout.RowScope.SubmitLabel(s: String) {
    Text(
        when (s) {
            "fr" -> "Envoyer"
            "ar" -> "إرسال"
            else -> "Submit"
        }
    )
}

@Composable
private fun SkipButton(state: MutableState<DeliveryRequest?>, s: String) {
    // Called with selectedRequestState, so it closes the rating dialog without sending anything.
    TextButton(onClick = { setRequest(state, null) }) {
        Text(
            when (s) {
                "fr" -> "Passer"
                "ar" -> "تخطي"
                else -> "Skip"
            }
        )
    }
}

@Composable
private fun PromptTitle(s: String) {
    // stable key — resolved to localized string via Translations
    Text(text = Translations.get("bg_prompt_title", s), fontWeight = FontWeight.Bold)
}

@Composable
private fun PromptBody(s: String) {
    Text(text = Translations.get("bg_prompt_body", s), style = MaterialTheme.typography.bodyMedium)
}

@Composable
private fun BatteryExemptionButton(context: Context, s: String) {
    TextButton(onClick = { BackgroundDelivery.requestBatteryExemption(context) }) {
        Text(
            text = Translations.get("bg_prompt_enable", s),
            color = Color(0xFF7E57C2),
            fontWeight = FontWeight.Bold,
        )
    }
}

@Composable
private fun DriverActionRow(
    context: Context,
    s: String,
    state: MutableState<Boolean>,
) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Autostart settings shortcut, shown only on devices with aggressive autostart restrictions.
        if (BackgroundDelivery.hasAggressiveAutoStart()) {
            TextButton(onClick = { BackgroundDelivery.openAutoStartSettings(context) }) {
                Text(Translations.get("bg_prompt_autostart", s))
            }
        }
        TextButton(onClick = { setFlag(state, false) }) {
            Text(Translations.get("bg_prompt_later", s))
        }
    }
}

@Composable
fun EarnedTodayContent(lang: String, profile: DriverProfile, completedDeliveries: List<DeliveryRequest>) {
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(Translations.get("earned_today", lang).uppercase(), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
        // toInt drops the fraction instead of rounding.
        Text("${profile.earningsToday.toInt()} DA", color = Color(0xFF2E7D32), fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(4.dp))
        Text(
            text = when (lang) {
                "fr" -> "${completedDeliveries.size} Livraisons complétées"
                "ar" -> "تم إكمال ${completedDeliveries.size} توصيلة"
                else -> "${completedDeliveries.size} Deliveries completed"
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 9.sp
        )
    }
}

@Composable
fun WalletContent(lang: String, profile: DriverProfile) {
    // Shows the wallet balance and the rating on one card.
    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Text(Translations.get("wallet_balance", lang).uppercase(), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp, fontWeight = FontWeight.SemiBold)
        // As with earnings, toInt truncates the balance.
        Text("${profile.walletBalance.toInt()} DA", fontWeight = FontWeight.ExtraBold, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(4.dp))
        Text(
            text = (if (lang == "ar") "التقييم: ★ " else if (lang == "fr") "Note: ★ " else "Rating: ★ ") + String.format("%.1f", profile.rating),
            color = Color(0xFFFF9800), fontSize = 9.sp, fontWeight = FontWeight.Bold
        )
    }
}

@Composable
fun LazyItemScope.CourierEarningsItem(completedDeliveries: List<DeliveryRequest>, requests: List<DeliveryRequest>, profile: DriverProfile, lang: String, selectedDriverId: MutableState<Long>) {
    CourierEarningsDashboard(
        completedDeliveries = completedDeliveries,
        cancelledDeliveries = requests.count { it.driverId == selectedDriverId.value && it.status == "CANCELLED" },
        rating = profile.rating,
        walletBalance = profile.walletBalance,
        lang = lang,
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
fun LazyItemScope.ResetWalletItem(showResetDialog: MutableState<Boolean>, lang: String) {
    OutlinedButton(
        onClick = { showResetDialog.value = true },
        modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
        colors = ButtonDefaults.outlinedButtonColors(
            contentColor = Color(0xFFD32F2F)
        )
    ) {
        Icon(Icons.Default.Refresh, contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(8.dp))
        Text(
            text = when (lang) {
                "fr" -> "Réinitialiser le portefeuille et les gains"
                "ar" -> "إعادة تعيين المحفظة والأرباح"
                else -> "Reset wallet & earnings"
            }
        )
    }
}

@Composable
fun LazyItemScope.VerificationItem(profile: DriverProfile, lang: String, verificationExpanded: MutableState<Boolean>) {
    VerificationCard(
        role = "COURIER",
        fullName = profile.name,
        phone = profile.phone,
        verified = verificationExpanded.value,
        lang = lang
    )
}

@Composable
fun NetworkJobsCard(
    lang: String,
    /** If true, the driver is busy with a job: new jobs are still tracked
     *  and listed, but not announced. */
    busyWithJob: Boolean,
    modifier: Modifier = Modifier,
) {
    // A composable that keeps its own job list and uses it to spot new jobs.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    var jobs by remember { mutableStateOf<List<NetworkJob>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // claimingId has the job id while a claim is in flight and null otherwise.
    var claimingId by remember { mutableStateOf<Long?>(null) }
    /** Tracks which jobs we have already seen once — so we only sound out
     *  once per job and only for jobs that join the list later.  A null
     *  value = watching hasn't started (at least one successful fetch required). */
    var seenIds by remember { mutableStateOf<Set<Long>?>(null) }
    /** Jobs that joined the list after the first fetch and are still in it. */
    var newIds by remember { mutableStateOf<Set<Long>>(emptySet()) }

    // Current position as (latitude, longitude), if known.
    var gpsFix by remember { mutableStateOf<Pair<Double, Double>?>(null) }

    // With showSpinner false the reload runs quietly: the spinner and the previous error are left
    // as they were.
    fun reload(showSpinner: Boolean = true) {
        if (showSpinner) {
            loading = true; error = null
        }
        scope.launch {
            // Fetches the full pending list each time; the diff below runs only on success.
            val r = CourierJobsApi.fetchPending()
            r.onSuccess { list ->
                val nowIds = list.map { it.id }.toSet()
                val prev = seenIds
                // The first successful fetch only records a baseline, so jobs already waiting when
                // watching starts never ring.
                if (prev == null) {
                    // First fetch — just record, never sound.
                    seenIds = nowIds
                } else {
                    // Worked example: seen {1,2}, fetched {2,3} gives added {3}, one sound and one
                    // notification, and seen becomes {1,2,3}.
                    val added = nowIds - prev
                    // While busy with a job the list still updates, but new
                    // jobs are not announced.
                    if (added.isNotEmpty() && !busyWithJob) {
                        // Only announced ids are highlighted, so jobs that arrive while busy are
                        // listed but never marked as new.
                        newIds = newIds + added
                        NotificationSound.play(ctx, courier = true)
                        // The count picks singular or plural titles, for example "3 new jobs!"
                        // when three ids were added.
                        val count = added.size
                        val title = when (lang) {
                            "fr" -> if (count > 1) "🛵 $count nouvelles courses !" else "🛵 Nouvelle course !"
                            "ar" -> if (count > 1) "🛵 $count طلبات جديدة!" else "🛵 طلب جديد!"
                            else -> if (count > 1) "🛵 $count new jobs!" else "🛵 New job!"
                        }
                        // One route line per new job, joined with newlines, then cut to 220
                        // characters, so a long list ends partway through a line.
                        val body = list
                            .filter { it.id in added }
                            .joinToString("\n") { "${it.pickup} ➔ ${it.dropoff} · ${it.price.toInt()} DA" }
                            .take(220)
                        Notifier.notify(ctx, title, body, courier = true)
                    }
                    // Jobs that came in while busy are still added to seen, so they are not
                    // announced when the courier is free. Ids that left the list stay in seen, so
                    // a returning job does not ring again.
                    seenIds = prev + added
                }
                // Keep only highlighted ids that are still in the list.
                newIds = newIds.intersect(nowIds)
                jobs = list
                loading = false
                error = null
            }
            r.onFailure { e ->
                // Only surface the error when the spinner was shown.
                if (showSpinner) error = e.message
                loading = false
            }
        }
    }
}

// ─── Job card actions (were lambda classes in their own files) ───────────────

private fun startTransitClick(viewModel: DeliveryViewModel, activeJob: DeliveryRequest) {
    // Moves the job to its transit step through the view model; long-distance jobs reach this only
    // after the server accepts the pickup code.
    viewModel.startTransit(activeJob.id)
}

private fun confirmDeliveryAction(
    viewModel: DeliveryViewModel,
    activeJob: DeliveryRequest,
    rateSenderReqState: MutableState<DeliveryRequest?>
) {
    // Completes the job before setting the job whose sender is to be rated.
    val mockSignaturePayload = Base64.encodeToString("confirmed".toByteArray(), Base64.NO_WRAP)
    viewModel.completeDelivery(activeJob.id, mockSignaturePayload, mockSignaturePayload)
    // Reset before the dialog opens, so the new rating starts with no star and saving disabled.
    ratingValue = 0
    // Callers pass selectedRequestState, so this opens the sender-rating dialog in DriverScreen
    // for the job just completed.
    rateSenderReqState.value = activeJob
}

private fun cancelJobAction(activeJob: DeliveryRequest, cancelJobIdState: MutableState<Long?>) {
    // Setting the id opens DriverScreen's give-back or cancel confirmation for this job.
    cancelJobIdState.value = activeJob.id
}

private fun toggleCourierChatAction(courierChatOpenState: MutableState<Boolean>) {
    // Flips the same state the chat poll reads, so the next wait switches between 4 s and 15 s.
    courierChatOpenState.value = !courierChatOpenState.value
}

private fun dialNumber(context: Context, dialable: String) {
    // runCatching swallows start failures, for example when no dialer app exists, so the tap does
    // nothing. NEW_TASK lets a non-activity context start the dialer.
    runCatching { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$dialable")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}

private fun openRouteAction(context: Context, activeJob: DeliveryRequest) {
    // Passes both addresses and the four coordinates, which may be null, as they are.
    openRouteInMaps(
        context,
        activeJob.pickupAddress,
        activeJob.dropoffAddress,
        activeJob.pickupLat,
        activeJob.pickupLng,
        activeJob.dropoffLat,
        activeJob.dropoffLng
    )
}

// Syncs the courier's chat with the network in an endless loop: every 4 s while the chat
// is open, every 15 s otherwise.
private suspend fun pollCourierChat(
    viewModel: DeliveryViewModel,
    activeJob: DeliveryRequest,
    courierChatOpenState: MutableState<Boolean>
) {
    // Ends only when the calling coroutine is cancelled, which is when LaunchedEffect(job.id)
    // leaves or the job changes.
    while (true) {
        // join waits for each sync to finish before the delay starts, so syncs never overlap.
        viewModel.syncNetworkChat(activeJob.id, "COURIER").join()
        // The open state is read only after each sync. If the chat opens 2 s into a 15 s wait, the
        // next sync still comes 13 s later.
        delay(if (courierChatOpenState.value) 4_000L else 15_000L)
    }
}

// ─── Glue the screen calls (bodies from the helpers above) ───────────────────

private fun clearAssignedRequest(state: MutableState<Long?>) {
    // Clearing the id closes the give-back confirmation.
    state.value = null
}

// Gives the job back (or cancels it once picked up) and closes the prompt.
private fun confirmGiveBack(model: DeliveryViewModel, deliveryId: Long, state: MutableState<Long?>) {
    // Cancels as COURIER and clears the top-level cancel target through confirmCancelDelivery.
    confirmCancelDelivery(model, deliveryId)
    // Clears the dialog state passed in, which closes the confirmation drawn in DriverScreen.
    state.value = null
}

private fun dismissResetPrompt(state: MutableState<Boolean>) {
    // Hides the reset confirmation without changing anything.
    setFlag(state, false)
}

// Sets the wallet balance and today's earnings to zero, as the reset dialog says.
private fun confirmReset(model: DeliveryViewModel, profile: DriverProfile, state: MutableState<Boolean>) {
    // The rest of the snapshot, such as status and vehicle, is sent back unchanged; only the two
    // money fields become 0.0.
    model.updateDriver(profile.copy(earningsToday = 0.0, walletBalance = 0.0))
    setFlag(state, false)
}

private fun dismissCancelPrompt(state: MutableState<DeliveryRequest?>) {
    // Clearing the target removes the cancel AlertDialog in DriverScreen.
    setRequest(state, null)
}

// cancelDelivery gives no result back, so failedAttempts is never raised here.
private fun confirmCancelJob(
    model: DeliveryViewModel,
    target: DeliveryRequest,
    failedAttempts: MutableState<Int>,
    state: MutableState<DeliveryRequest?>,
) {
    // The cancel request is fired and the prompt is closed in the same call, without waiting for a
    // result.
    confirmCancelDelivery(model, target.id)
    setRequest(state, null)
}

private fun setRequest(state: MutableState<DeliveryRequest?>, value: DeliveryRequest?) {
    state.value = value
}

private fun setFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// ─── The dashboard body: the courier tab shell ───────────────────────────────

/** Which sheet is shown, if any. */
private enum class SheetMode { NONE, CITY_OFFER, LD_ACCEPT, LD_OFFER }

/**
 * The approved courier's workspace: three tabs (Jobs, In progress, Account). It opens on
 * In progress while a job is in hand ([CourierRules.startTab]), otherwise on Jobs.
 */
@Composable
private fun screenContent(
    modifier: Modifier,
    balanceDue: Double,
    lang: String,
    profile: DriverProfile,
    selectedDriver: DriverProfile,
    scope: CoroutineScope,
    viewModel: DeliveryViewModel,
    activeRequests: List<DeliveryRequest>,
    adminSettings: AdminSettings,
    privacySettings: UserPrivacySettings,
    context: Context,
    historyRequests: List<DeliveryRequest>,
    requests: List<DeliveryRequest>,
    selectedDriverIdState: MutableState<Long>,
    courierVerified: Boolean,
    inputVisibleState: MutableState<Boolean>,
    inputTextState: MutableState<String>,
    cancelTargetState: MutableState<DeliveryRequest?>,
    cancellingIdState: MutableState<Long?>,
    menuVisibleState: MutableState<Boolean>,
    resetPromptState: MutableState<Boolean>,
) {
    // The selected driver, not always the signed-in profile, decides the jobs, the tab keys and
    // every update sent from here.
    val driver = selectedDriver
    // Jobs in hand come from CourierRules over the full request list, separately from
    // DriverScreen's activeRequests filter.
    val active = CourierRules.activeJobs(requests, driver.id)
    // The start tab is picked from the active count only when driver.id changes; later changes in
    // active jobs do not move the tab.
    var tab by remember(driver.id) { mutableStateOf(CourierRules.startTab(active.size)) }
    // A page to open the account tab on, set by onChangeVehicle; leaving for another tab clears
    // it.
    var accountPage by remember { mutableStateOf<AccountPage?>(null) }
    // sheet and counterJob work as a pair: a sheet is drawn only when both are set, and every
    // close path clears both.
    var sheet by remember { mutableStateOf(SheetMode.NONE) }
    var counterJob by remember { mutableStateOf<NetworkJob?>(null) }
    var offerError by remember { mutableStateOf<String?>(null) }
    // Non-null while the accepted job's pay breakdown dialog is shown; dismissing it opens the In
    // progress tab.
    var acceptedJob by remember { mutableStateOf<NetworkJob?>(null) }
    // Holds the last accept failure text shown in the Jobs tab until a later accept succeeds or it
    // is dismissed.
    var acceptError by remember { mutableStateOf<String?>(null) }
    val ldRules by viewModel.ldRules.collectAsState()
    val courierCommissions by viewModel.courierCommissions.collectAsState()

    // The server view of this courier (pause, referral, credits); the gate above only keeps the
    // approval part of it.
    var info by remember(driver.phone) { mutableStateOf<CourierJobsApi.VerifyInfo?>(null) }
    // Fetched once per phone; on failure info stays null, so the paused flag reads false and the
    // account tab gets null.
    LaunchedEffect(driver.phone) {
        CourierJobsApi.verificationStatus(driver.phone).onSuccess { info = it }
    }
    // The server's history and period totals, read again each time the account tab opens.
    var history by remember(driver.phone) { mutableStateOf<com.example.api.CourierHistoryAnswer?>(null) }
    // Re-runs whenever the tab changes but fetches only on ACCOUNT, so each visit to that tab
    // reloads history; a failed fetch keeps the previous history.
    LaunchedEffect(driver.phone, tab) {
        if (tab == CourierTab.ACCOUNT) CourierJobsApi.history(driver.phone).onSuccess { history = it }
    }

    // Only the exact status ONLINE counts as online.
    val online = driver.status == "ONLINE"
    val vehicle = VehicleType.fromId(driver.vehicleType)
    // The long-distance block comes from the verification flag and vehicle type and goes to both
    // the Jobs and Account tabs.
    val ldBlock = LongDistance.courierBlock(courierVerified, vehicle)
    // Null rules, before they load, count as disabled.
    val ldEnabled = ldRules?.enabled == true
    // busyOnlyLongDistance is true only when there is at least one job and all are LongDistance;
    // one city job among them makes it false.
    val feed = rememberCourierFeed(
        viewModel = viewModel,
        driver = driver,
        vehicle = vehicle,
        online = online,
        busyWithJob = active.isNotEmpty(),
        busyOnlyLongDistance = active.isNotEmpty() && active.all { it.deliveryOption == "LongDistance" },
        areaRadiusKm = adminSettings.areaRadiusKm,
        lang = lang,
        // A chosen counter-offer makes the job this courier's: keep it locally, then show it.
        onWon = { job -> viewModel.acceptNetworkJob(job, driver); tab = CourierTab.ACTIVE },
    )
    // Ticks once a second for the waiting times and offer countdowns on the cards.
    var nowMs by remember { mutableStateOf(System.currentTimeMillis()) }
    // The one-second tick runs for as long as screenContent is composed and keeps card countdowns
    // current.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1_000)
            nowMs = System.currentTimeMillis()
        }
    }

    // The bottom bar and body share tab, so tapping a bar item and code setting tab both switch
    // the body.
    Scaffold(
        modifier = modifier,
        bottomBar = {
            NavigationBar(modifier = Modifier.testTag("courier_tab_bar")) {
                // One bar item per CourierTab entry, in declaration order.
                CourierTab.entries.forEach { t ->
                    NavigationBarItem(
                        selected = tab == t,
                        onClick = { tab = t; if (t != CourierTab.ACCOUNT) accountPage = null },
                        icon = {
                            Icon(
                                when (t) {
                                    // Icons are chosen by tab, and the label comes from the tab's
                                    // labelKey in the current language.
                                    CourierTab.JOBS -> Icons.AutoMirrored.Filled.List
                                    CourierTab.ACTIVE -> Icons.Default.LocalShipping
                                    CourierTab.ACCOUNT -> Icons.Default.AccountCircle
                                },
                                contentDescription = null,
                            )
                        },
                        label = { Text(Translations.get(t.labelKey, lang)) },
                        modifier = Modifier.testTag("courier_tab_" + t.name.lowercase()),
                    )
                }
            }
        },
    ) { padding ->
        val body = Modifier.padding(padding).fillMaxSize()
        // Only the selected tab's body is composed; the others leave composition along with their
        // remembered state.
        when (tab) {
            // CoursesTab gets a model snapshot plus callbacks that change this screen's state.
            CourierTab.JOBS -> CoursesTab(
                model = CoursesTabModel(
                    lang = lang,
                    online = online,
                    vehicle = vehicle,
                    radiusKm = adminSettings.areaRadiusKm,
                    paused = info?.pushPaused == true,
                    acceptErrorText = acceptError,
                    ldEnabled = ldEnabled,
                    ldBlock = ldBlock,
                ),
                feed = feed,
                nowMs = nowMs,
                onAccept = { job ->
                    // A long-distance job is taken with the courier's times, in its sheet.
                    if (job.isLongDistance) { counterJob = job; offerError = null; sheet = SheetMode.LD_ACCEPT; return@CoursesTab }
                    feed.busyId = job.id
                    scope.launch {
                        // busyId was set before launch so the card shows progress. The accept
                        // result says whether this courier got the job.
                        CourierJobsApi.accept(job.id, driver.name, driver.phone)
                            .onSuccess { accepted ->
                                if (accepted) {
                                    // On success the job is stored locally, then removed from the
                                    // feed, so it does not show in both tabs at once.
                                    viewModel.acceptNetworkJob(job, driver)
                                    feed.remove(job.id)
                                    acceptError = null
                                    // Jobs with a commission first show the pay breakdown dialog,
                                    // which then opens In progress; others go straight there.
                                    if (job.commission != null) acceptedJob = job else tab = CourierTab.ACTIVE
                                } else {
                                    // A refused accept shows the server's last refusal reason, or
                                    // a generic "taken" text when none was given.
                                    acceptError = CourierJobsApi.lastRefusal
                                        ?: Translations.get("fx_accept_taken", lang)
                                }
                            }
                            .onFailure { acceptError = it.message ?: Translations.get("c_feed_error", lang) }
                        // Runs after the success and failure handlers, so the card's busy state
                        // ends in both cases.
                        feed.busyId = null
                    }
                },
                onCounter = { job ->
                    counterJob = job; offerError = null
                    sheet = if (job.isLongDistance) SheetMode.LD_OFFER else SheetMode.CITY_OFFER
                },
                onOpenActive = { tab = CourierTab.ACTIVE },
                onGoOnline = { viewModel.updateDriver(driver.copy(status = "ONLINE")) },
                onChangeVehicle = { accountPage = AccountPage.VEHICLE; tab = CourierTab.ACCOUNT },
                onRetry = { scope.launch { feed.reload(context, manual = true) } },
                onDismissError = { acceptError = null },
                onCallCompos = { dialNumber(context, SupportContact.PHONE_DIAL) },
                modifier = body,
            )
            // Receives the hoisted chat and give-back states, so the chat panel and the give-back
            // dialog in DriverScreen react to its buttons.
            CourierTab.ACTIVE -> ActiveJobPanel(
                lang = lang,
                viewModel = viewModel,
                driver = driver,
                requests = requests,
                active = active,
                commissions = courierCommissions,
                context = context,
                inputVisibleState = inputVisibleState,
                inputTextState = inputTextState,
                cancellingIdState = cancellingIdState,
                onSeeJobs = { tab = CourierTab.JOBS },
                modifier = body,
            )
            // The account tab puts together local and server earnings figures into one
            // AccountData.
            CourierTab.ACCOUNT -> {
                // The stored ledger is reloaded from disk only when today's earnings or the wallet
                // balance change.
                val ledger = remember(driver.earningsToday, driver.walletBalance) {
                    CourierEarningsLedgerStore(context).load()
                }
                // Local midnight today in milliseconds; a delivery stamped 23:59 yesterday falls
                // before it and is not counted.
                val today = java.util.Calendar.getInstance().apply {
                    set(java.util.Calendar.HOUR_OF_DAY, 0); set(java.util.Calendar.MINUTE, 0)
                    set(java.util.Calendar.SECOND, 0); set(java.util.Calendar.MILLISECOND, 0)
                }.timeInMillis
                // Remembered so the referral state survives recompositions while the account tab
                // stays shown.
                val referralLate = remember { ReferralLateState() }
                // onSwitchToSender saves the sender route before changing role, and onPickVehicle
                // sends only the new vehicle id in a driver copy.
                AccountTab(
                    data = AccountData(
                        lang = lang,
                        driver = driver,
                        approvedVehicle = vehicle,
                        pendingVehicle = null,
                        earnings = courierEarningsShown(driver.earningsToday, driver.walletBalance, ledger, courierCommissions, history?.today),
                        deliveriesToday = historyRequests.count { it.timestamp >= today },
                        account = null,
                        balanceDue = balanceDue,
                        info = info,
                        ranking = null,
                        rankingNowMs = nowMs,
                        certified = courierVerified,
                        ldEnabled = ldEnabled,
                        ldBlock = ldBlock,
                        history = history,
                        testAccount = false,
                        referralCredit = viewModel.conditions.collectAsState().value.referralCredit,
                        requests = requests,
                        referralLate = referralLate,
                        scope = scope,
                    ),
                    viewModel = viewModel,
                    onToggleOnline = { on -> viewModel.updateDriver(driver.copy(status = if (on) "ONLINE" else "OFFLINE")) },
                    onSwitchToSender = {
                        viewModel.rememberWorkspace(Destination.SENDER.route)
                        viewModel.setRole(Destination.SENDER.role)
                    },
                    onPickVehicle = { v -> viewModel.updateDriver(driver.copy(vehicleType = v.id)) },
                    modifier = body,
                    initialPage = accountPage,
                )
            }
        }
    }

    // Counter-offer sheet of the Jobs tab.
    val offerJob = counterJob
    // Drawn only while the sheet is CITY_OFFER and a job is set; counterJob is read into a local
    // so the smart cast holds.
    if (sheet == SheetMode.CITY_OFFER && offerJob != null) {
        // offerTtlMin falls back to 120 while the long-distance rules are not loaded.
        CityOfferSheet(
            job = offerJob,
            lang = lang,
            sending = feed.sendingOfferFor == offerJob.id,
            error = offerError,
            offerTtlMin = ldRules?.offerTtlMin ?: 120,
            onSend = { amount ->
                feed.sendingOfferFor = offerJob.id
                scope.launch {
                    // A sent offer is attached to the feed's job and closes the sheet; a failure
                    // keeps the sheet open with its message.
                    OffersApi.make(offerJob.id, driver.name, driver.phone, amount)
                        .onSuccess { offer ->
                            feed.withOffer(offerJob.id, offer)
                            sheet = SheetMode.NONE
                            counterJob = null
                        }
                        .onFailure { offerError = it.message ?: Translations.get("c_feed_error", lang) }
                    // Cleared after success or failure, which ends the sheet's sending state.
                    feed.sendingOfferFor = null
                }
            },
            onDismiss = { sheet = SheetMode.NONE; counterJob = null },
        )
    }

    // Long-distance sheet of the Jobs tab: accept or offer with the departure and arrival.
    if ((sheet == SheetMode.LD_ACCEPT || sheet == SheetMode.LD_OFFER) && offerJob != null) {
        // The same sheet serves both long-distance modes; onSend passes a null amount to mean
        // accept at the listed price.
        LdJobSheet(
            job = offerJob,
            lang = lang,
            mode = if (sheet == SheetMode.LD_OFFER) RappelMode.OFFER else RappelMode.ACCEPT,
            sending = feed.sendingOfferFor == offerJob.id,
            error = offerError,
            onSend = { amount, departureMs, arrivalMs, termsAck ->
                feed.sendingOfferFor = offerJob.id
                val at = feed.courierPoint
                scope.launch {
                    // A null amount means accept, and any amount sends a counter-offer; both
                    // include the courier's two position values from feed.courierPoint, read
                    // before launch.
                    if (amount == null) {
                        LongDistanceApi.accept(offerJob.id, LdPayloads.accept(driver.name, driver.phone, vehicle.id,
                            at?.first, at?.second, departureMs, arrivalMs, termsAck))
                            .onSuccess {
                                // As with city accepts, the job is stored locally, removed from
                                // the feed, and the sheet closed.
                                viewModel.acceptNetworkJob(offerJob, driver)
                                feed.remove(offerJob.id)
                                sheet = SheetMode.NONE
                                counterJob = null
                                // The same commission rule as city accepts decides between the pay
                                // dialog and going straight to In progress.
                                if (offerJob.commission != null) acceptedJob = offerJob else tab = CourierTab.ACTIVE
                            }
                            .onFailure { offerError = ldErrorMessage(it.ldError, lang) }
                    } else {
                        // A long-distance offer carries the amount, departure and arrival times
                        // and the terms acknowledgement.
                        LongDistanceApi.offer(offerJob.id, LdPayloads.offer(driver.name, driver.phone, vehicle.id,
                            at?.first, at?.second, amount, departureMs, arrivalMs, termsAck))
                            .onSuccess { offer ->
                                feed.withOffer(offerJob.id, offer)
                                sheet = SheetMode.NONE
                                counterJob = null
                            }
                            .onFailure { offerError = ldErrorMessage(it.ldError, lang) }
                    }
                    // Cleared after both branches, whatever the result.
                    feed.sendingOfferFor = null
                }
            },
            onDismiss = { sheet = SheetMode.NONE; counterJob = null },
        )
    }

    // Pay breakdown of a job just accepted, then the In progress tab.
    acceptedJob?.let { job ->
        AcceptedJobDialog(job = job, lang = lang, onDismiss = { acceptedJob = null; tab = CourierTab.ACTIVE })
    }
}

/**
 * The In progress tab: the selected job in hand with its step, addresses, money and actions
 * (pick up, deliver, call, route, chat, give back), or the empty state.
 */
@Composable
private fun ActiveJobPanel(
    lang: String,
    viewModel: DeliveryViewModel,
    driver: DriverProfile,
    requests: List<DeliveryRequest>,
    active: List<DeliveryRequest>,
    commissions: Map<Long, CourierCommission>,
    context: Context,
    inputVisibleState: MutableState<Boolean>,
    inputTextState: MutableState<String>,
    cancellingIdState: MutableState<Long?>,
    onSeeJobs: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One tracker per driver; it survives tab switches only while this panel stays composed.
    val tracker = remember(driver.id) { ActiveJobsTracker() }
    val deletedBySupport by viewModel.deletedBySupport.collectAsState()
    // Runs when requests or the driver change; the current deletedBySupport value is passed in but
    // is not a key.
    LaunchedEffect(requests, driver.id) { tracker.observe(requests, driver.id, deletedBySupport) }
    // The tracker picks which active job to show; the chips in ActiveJobCard change its
    // selectedId.
    val job = tracker.pick(active)

    Column(
        modifier = modifier
            .background(CourierColors.page)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Jobs that ended during this session: delivered, or cancelled by the sender or support.
        tracker.ended.forEach { e ->
            val r = requests.firstOrNull { it.id == e.localId }
            // Each ended job gets a card tagged with its local id until the courier dismisses it.
            CourierCard(modifier = Modifier.testTag("active_ended_${e.localId}")) {
                Text(
                    Translations.get(
                        when {
                            // The title is picked in this order: delivered first, then deleted by
                            // support, otherwise cancelled by the sender.
                            e.kind == ActiveJobsTracker.Kind.DONE -> "c_done_title"
                            e.deletedBySupport -> "c_deleted_by_support"
                            else -> "c_cancelled_by_sender"
                        },
                        lang,
                    ),
                    color = CourierColors.ink, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold,
                )
                // A DONE entry whose request has left the list falls to the else branch and shows
                // the cancelled body text.
                if (e.kind == ActiveJobsTracker.Kind.DONE && r != null) {
                    // Net pay uses the commission for the job's backend id when one exists;
                    // otherwise the full price is shown.
                    val net = r.backendId?.let { commissions[it] }?.netOf(r.price) ?: r.price
                    Text(Translations.get("c_done_earned", lang).fmt(courierMoney(net, lang)), color = CourierColors.green, fontSize = 16.sp)
                } else {
                    Text(Translations.get("c_cancelled_body", lang), color = CourierColors.muted, fontSize = 15.sp)
                }
                // Dismissal goes through the tracker, which owns the ended list.
                CourierButton(Translations.get("c_dismiss", lang), { tracker.dismiss(e.localId) }, variant = CourierBtn.Grey)
            }
        }
        // The empty state shows whenever the tracker picks no job, even while ended cards are
        // listed above it.
        if (job == null) {
            Text(
                Translations.get("c_active_empty_title", lang),
                color = CourierColors.ink, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.testTag("active_empty"),
            )
            Text(Translations.get("c_active_empty_body", lang), color = CourierColors.muted, fontSize = 16.sp)
            CourierButton(Translations.get("c_see_jobs", lang), onSeeJobs, testTag = "active_see_jobs")
        } else {
            // The hoisted states go down so the card's chat and give-back buttons reach
            // DriverScreen.
            ActiveJobCard(lang, viewModel, job, active, commissions, context, inputVisibleState, inputTextState, cancellingIdState, tracker)
        }
    }
}

@Composable
private fun ActiveJobCard(
    lang: String,
    viewModel: DeliveryViewModel,
    job: DeliveryRequest,
    active: List<DeliveryRequest>,
    commissions: Map<Long, CourierCommission>,
    context: Context,
    inputVisibleState: MutableState<Boolean>,
    inputTextState: MutableState<String>,
    cancellingIdState: MutableState<Long?>,
    tracker: ActiveJobsTracker,
) {
        val extrasMap by viewModel.deliveryExtras.collectAsState()
        val ldInfos by viewModel.ldInfos.collectAsState()
        // Extras, long-distance info and commission are all looked up by backendId, so a job
        // without one gets none of them.
        val extras = job.backendId?.let { extrasMap[it] }
        // The step comes from the status plus the extras' returning flag, so a returning job shows
        // the return step.
        val view = ActiveJobView(
            job = job,
            extras = extras,
            step = CourierRules.stepOf(job.status, extras?.isReturning == true),
            ld = job.backendId?.let { ldInfos[it] },
            commission = job.backendId?.let { commissions[it] },
            senderKind = CourierRules.SenderKind.PERSON,
            senderRating = null,
            recipientName = job.recipientName,
            recipientPhone = job.recipientPhone.takeIf { it.isNotBlank() },
            etaMinutes = null,
            nowMs = System.currentTimeMillis(),
        )
        // Several jobs in hand: chips to pick which one is shown.
        if (active.size > 1) {
            // Chips appear only with two or more jobs in hand; tapping one sets the tracker's
            // selection, which pick reads.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // The label gets the 1-based position and the total, for example 2 and 3 for the
                // second of three jobs.
                active.forEachIndexed { i, r ->
                    FilterChip(
                        selected = r.id == job.id,
                        onClick = { tracker.selectedId = r.id },
                        label = { Text(Translations.get("c_parcel_n", lang).fmt(i + 1, active.size)) },
                    )
                }
            }
        }
        // Header card: server job number, step number, step title, sender, destination and pay.
        CourierCard {
            Text(
                Translations.get("c_job_no", lang).fmt(view.serverNo.toString()),
                color = CourierColors.muted, fontSize = 14.sp, modifier = Modifier.testTag("active_job_no"),
            )
            Text(
                Translations.get("c_step_of", lang).fmt(view.step.number),
                color = CourierColors.muted, fontSize = 14.sp,
            )
            Text(
                Translations.get(
                    when (view.step) {
                        CourierRules.Step.PICKUP -> "c_step1"
                        CourierRules.Step.RETURN -> "c_rt_title"
                        else -> "c_step2"
                    },
                    lang,
                ),
                color = CourierColors.ink, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.testTag("active_step"),
            )
            Spacer(Modifier.height(8.dp))
            Text(Translations.get("c_sender_lab", lang), color = CourierColors.muted, fontSize = 14.sp)
            Text("${job.senderName} · ${job.pickupAddress}", color = CourierColors.ink, fontSize = 16.sp)
            Spacer(Modifier.height(6.dp))
            // Before pickup the destination is labelled as the next stop; from then on it uses the
            // plain destination label.
            Text(
                Translations.get(if (view.step == CourierRules.Step.PICKUP) "c_dest_next" else "c_dest_lab", lang),
                color = CourierColors.muted, fontSize = 14.sp,
            )
            Text("${view.recipientName} · ${job.dropoffAddress}", color = CourierColors.ink, fontSize = 16.sp)
            Spacer(Modifier.height(6.dp))
            // The earn label depends on whether a commission is known, and the amount is the
            // view's net.
            Text(
                "${CourierRules.earnLabel(view.commission != null, lang)}: ${courierMoney(view.net, lang)}",
                color = CourierColors.green, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.testTag("active_earn"),
            )
        }
        // A point exists only when both its latitude and longitude are non-null.
        val pickup = job.pickupLat?.let { a -> job.pickupLng?.let { b -> a to b } }
        val dropoff = job.dropoffLat?.let { a -> job.dropoffLng?.let { b -> a to b } }
        // The map is shown when at least one endpoint has coordinates.
        if (pickup != null || dropoff != null) {
            CourierJobMap(
                pickup = pickup,
                dropoff = dropoff,
                modifier = Modifier.fillMaxWidth().height(180.dp).clip(RoundedCornerShape(14.dp)),
            )
        }
        val scope = rememberCoroutineScope()
        // Keyed on the job id, so switching jobs clears busy, errors, notes, overlay and refusal
        // text.
        val busy = remember(job.id) { mutableStateOf(false) }
        val actionError = remember(job.id) { mutableStateOf<String?>(null) }
        val actionNote = remember(job.id) { mutableStateOf<String?>(null) }
        val overlay = remember(job.id) { mutableStateOf(Overlay.NONE) }
        val refuseError = remember(job.id) { mutableStateOf("") }
        // Long distance: the parcel photo, then the 4-digit code of the step, checked by the server.
        val photoSent = remember(job.id) { mutableStateOf(false) }
        // Also keyed on the step, so the pickup code and its tries do not carry over into the
        // delivery step.
        val code = remember(job.id, view.step) { mutableStateOf("") }
        val triesLeft = remember(job.id, view.step) { mutableStateOf<Int?>(null) }
        // Not keyed; it holds the file from the latest camera launch for the result callback.
        val photoTarget = remember { mutableStateOf<File?>(null) }
        // Kept in a State so the camera result calls the latest lambda, which holds the current
        // job and scope.
        val onParcelPhoto = rememberUpdatedState<(String) -> Unit> { b64 ->
            scope.launch {
                // Only a successful upload marks the photo as sent, which unlocks the code field.
                viewModel.ldSendPhoto(job.id, "PICKUP", b64)
                    .onSuccess { photoSent.value = true; actionError.value = null }
                    .onFailure { onLdError(lang, actionError, it) }
            }
        }
        // ok is true only when the camera saved the picture; a cancelled shot sends nothing.
        val takeParcelPhoto = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
            val f = photoTarget.value
            if (ok && f != null) scope.launch { launchParcelCameraResult(onParcelPhoto, f) }
        }
        // Sends the entered code for the given step; the local step action in done runs only after
        // the server accepts it.
        val ldStep: (String, () -> Unit) -> Unit = { step, done ->
            busy.value = true
            scope.launch {
                viewModel.ldHandoff(job.id, step, code.value)
                    .onSuccess { actionError.value = null; done() }
                    .onFailure {
                        // A wrong code: the tries that the server says are left show under the field.
                        val e = it.ldError
                        // The tries count is stored separately and shown under the field, so the
                        // error is rebuilt with triesLeft null to avoid showing it twice.
                        triesLeft.value = e.triesLeft
                        actionError.value = ldErrorMessage(e.copy(triesLeft = null), lang)
                    }
                // Reset after success or failure, which enables the confirm button again.
                busy.value = false
            }
        }
        // The main action of the step.
        when (view.step) {
            // A long-distance pickup needs the photo, sent now or already recorded on the server,
            // before the code; a city pickup is one button.
            CourierRules.Step.PICKUP -> if (view.isLd) LdHandoff(
                lang, pickup = true, photoSent = photoSent.value || view.ld?.pickupPhoto == true,
                onPhoto = {
                    runCatching {
                        // A failure to create the capture file or start the camera is shown as the
                        // action error.
                        val (file, uri) = IdPhotoCapture.newCaptureTarget(context)
                        photoTarget.value = file
                        takeParcelPhoto.launch(uri)
                    }.onFailure { actionError.value = it.message ?: Translations.get("c_feed_error", lang) }
                },
                code = code, triesLeft = triesLeft.value ?: view.ld?.pickupCodeTriesLeft, busy = busy.value,
                onConfirm = { ldStep("transit") { startTransitClick(viewModel, job) } },
            ) else CourierButton(
                Translations.get("c_picked_up", lang), { startTransitClick(viewModel, job) },
                modifier = Modifier.fillMaxWidth(), variant = CourierBtn.Green, large = true, testTag = "active_picked_up",
            )
            // At delivery the photo counts as done, so the recipient's code can be entered at
            // once; success also opens the sender rating.
            CourierRules.Step.DELIVER -> {
                if (view.isLd) LdHandoff(
                    lang, pickup = false, photoSent = true, onPhoto = {},
                    code = code, triesLeft = triesLeft.value ?: view.ld?.deliveryCodeTriesLeft, busy = busy.value,
                    onConfirm = { ldStep("complete") { confirmDeliveryAction(viewModel, job, selectedRequestState) } },
                ) else CourierButton(
                    Translations.get("c_delivered", lang), { confirmDeliveryAction(viewModel, job, selectedRequestState) },
                    modifier = Modifier.fillMaxWidth(), variant = CourierBtn.Green, large = true, testTag = "active_delivered",
                )
                // Long distance: the recipient is absent, the attempt is recorded with the position.
                if (view.isLd) CourierButton(
                    Translations.get("ld_recipient_absent", lang),
                    { busy.value = true; scope.launch { reportLdAttempt(viewModel, job, lang, "", context, actionError, actionNote, busy) } },
                    modifier = Modifier.fillMaxWidth(), variant = CourierBtn.Grey, enabled = !busy.value, testTag = "active_ld_absent",
                )
                // Refusal opens the confirm overlay, and the dialog below does the return request.
                CourierButton(
                    Translations.get("c_rf_btn", lang), { overlay.value = Overlay.REFUSE_CONFIRM },
                    modifier = Modifier.fillMaxWidth(), variant = CourierBtn.Grey, testTag = "active_refuse",
                )
            }
            // The button shows the job price and blocks repeat taps while the return request runs.
            CourierRules.Step.RETURN -> CourierButton(
                Translations.get("c_rt_btn", lang).fmt(courierMoney(job.price, lang)),
                { busy.value = true; scope.launch { confirmReturn(viewModel, job, tracker, lang, context, actionError, busy) } },
                modifier = Modifier.fillMaxWidth(), variant = CourierBtn.Green, large = true, enabled = !busy.value, testTag = "active_returned",
            )
            else -> Unit
        }
        // The step action's error and note show under the buttons until a later action replaces
        // them.
        actionError.value?.let { Text(it, color = CourierColors.red, fontSize = 15.sp, modifier = Modifier.testTag("active_error")) }
        actionNote.value?.let { Text(it, color = CourierColors.muted, fontSize = 15.sp) }
        // The recipient refuses to pay: the courier keeps the parcel and brings it back.
        if (overlay.value == Overlay.REFUSE_CONFIRM || overlay.value == Overlay.REFUSE_SHEET) {
            // The same dialog serves both refusal overlay states.
            AlertDialog(
                onDismissRequest = { overlay.value = Overlay.NONE },
                title = { Text(Translations.get("c_rf_title", lang)) },
                text = {
                    Column {
                        Text(Translations.get("c_rf_body", lang).fmt(job.senderName))
                        // An empty refuseError means no error line is shown.
                        if (refuseError.value.isNotEmpty()) Text(refuseError.value, color = CourierColors.red)
                    }
                },
                confirmButton = {
                    TextButton(
                        onClick = { busy.value = true; scope.launch { refuseReturn(viewModel, job, lang, context, overlay, refuseError, busy) } },
                        enabled = !busy.value,
                        modifier = Modifier.testTag("active_refuse_yes"),
                    ) { Text(Translations.get("c_rf_yes", lang)) }
                },
                dismissButton = {
                    TextButton(onClick = { overlay.value = Overlay.NONE }) { Text(Translations.get("c_rf_no", lang)) }
                },
            )
        }
        // Call appears only when the view has a sender phone; the buttons share the row width
        // equally.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            view.senderPhone?.let { phone ->
                CourierButton(
                    Translations.get("c_call", lang), { dialNumber(context, phone) },
                    modifier = Modifier.weight(1f), variant = CourierBtn.Outline, testTag = "active_call",
                )
            }
            CourierButton(
                Translations.get("c_route", lang), { openRouteAction(context, job) },
                modifier = Modifier.weight(1f), variant = CourierBtn.Outline, testTag = "active_route",
            )
            CourierButton(
                Translations.get("c_sheet_msg", lang), { toggleCourierChatAction(inputVisibleState) },
                modifier = Modifier.weight(1f), variant = CourierBtn.Outline, testTag = "active_chat",
            )
        }
        // Chat with the sender: synced every 4 s while open, every 15 s otherwise.
        LaunchedEffect(job.id) { pollCourierChat(viewModel, job, inputVisibleState) }
        // The message flow is created once per job, not on each recomposition.
        val messages = remember(job.id) { viewModel.chatMessagesFor(job.id) }.collectAsState(initial = emptyList())
        // Uses the same state as the chat poll, so opening the panel also shortens the sync
        // interval.
        AnimatedVisibility(visible = inputVisibleState.value) {
            CourierChatPanel(lang, messages, inputTextState, viewModel, job)
        }
        // Opens DriverScreen's give-back or cancel confirmation for this job.
        CourierButton(
            Translations.get("c_sheet_giveback", lang), { cancelJobAction(job, cancellingIdState) },
            modifier = Modifier.fillMaxWidth(), variant = CourierBtn.Warn, testTag = "active_giveback",
        )
}

/**
 * The long-distance handoff of the step: at pickup the parcel photo first, then the 4-digit code
 * (the sender's at pickup, the recipient's at delivery) with the tries left once known.
 */
@Composable
private fun LdHandoff(
    lang: String,
    pickup: Boolean,
    photoSent: Boolean,
    onPhoto: () -> Unit,
    code: MutableState<String>,
    triesLeft: Int?,
    busy: Boolean,
    onConfirm: () -> Unit,
) {
    // The photo card appears only at pickup; delivery goes straight to the code.
    if (pickup) CourierCard {
        Text(Translations.get("c_ld_photo", lang), color = CourierColors.ink, fontSize = 18.sp, fontWeight = FontWeight.Bold)
        if (photoSent) Text(
            "✓ " + Translations.get("c_ld_photo_done", lang),
            color = CourierColors.green, fontSize = 16.sp, modifier = Modifier.testTag("active_ld_photo_done"),
        ) else CourierButton(
            Translations.get("c_ld_photo_take", lang), onPhoto,
            modifier = Modifier.fillMaxWidth(), variant = CourierBtn.Outline, testTag = "active_ld_photo",
        )
    }
    // Each edit is passed through LdCode.clean, and the field stays disabled until the photo is
    // sent.
    OutlinedTextField(
        value = code.value,
        onValueChange = { code.value = LdCode.clean(it) },
        label = { Text(Translations.get("c_ld_four_digits", lang)) },
        enabled = photoSent,
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        modifier = Modifier.fillMaxWidth().testTag("active_ld_code"),
    )
    // Explains why the field is disabled while the photo is missing.
    if (!photoSent) Text(Translations.get("c_ld_photo_first", lang), color = CourierColors.muted, fontSize = 15.sp)
    // Shown only once the count is known, either from a failed try or from the server's
    // long-distance info.
    triesLeft?.let {
        Text(Translations.get("c_ld_tries_left", lang).fmt(it), color = CourierColors.red, fontSize = 15.sp, modifier = Modifier.testTag("active_ld_tries"))
    }
    // Enabled only with the photo sent, a code LdCode accepts as ready and no request in flight;
    // it keeps the non-long-distance button's test tag.
    CourierButton(
        Translations.get(if (pickup) "c_picked_up" else "c_delivered", lang), onConfirm,
        modifier = Modifier.fillMaxWidth(), variant = CourierBtn.Green, large = true,
        enabled = photoSent && LdCode.ready(code.value) && !busy,
        testTag = if (pickup) "active_picked_up" else "active_delivered",
    )
}
