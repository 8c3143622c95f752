package com.example.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.ui.components.Translations
import com.example.ui.viewmodel.DeliveryViewModel
import com.example.util.Notifier
import kotlinx.coroutines.delay

// Main driver screen: works out the courier's profile, approval and job state,
// runs its background effects, and shows the dialogs and the screen content.
@Composable
fun DriverScreen(
    viewModel: DeliveryViewModel,
    requests: List<DeliveryRequest>,
    drivers: List<DriverProfile>,
    modifier: Modifier = Modifier
) {
    val scope = rememberCoroutineScope()
    val context = androidx.compose.ui.platform.LocalContext.current
    val privacySettings by viewModel.privacySettings.collectAsState()
    val adminSettings by viewModel.adminSettings.collectAsState()
    val lang = privacySettings.language

    // Not registered as a courier yet: show the signup screen instead.
    val profile = privacySettings.registeredCourierId?.let { id -> drivers.find { it.id == id } }
    // The profile is null both when no courier id is stored and when the stored id is not in
    // drivers, so either case shows signup and stops here.
    if (profile == null) {
        // Keyed on viewModel, so the signup screen gets the same lambda instance across
        // recompositions.
        val onSignup = remember(viewModel) {
            { reg: CourierRegistration -> submitRegistration(viewModel, reg) }
        }
        com.example.ui.screens.CourierSignupScreen(language = lang, onSignup = onSignup, modifier = modifier)
        return
    }

    // Gate 1: until the courier is approved, show the "pending approval" screen
    // instead of the driver dashboard. The status is re-polled while on that screen
    // so the courier is let through once approved.
    // If the approval check fails (network), the gate stays shown with the error flagged.
    val approvalStatusState = remember(profile.id) { mutableStateOf<String?>(null) }
    // These states are keyed on profile.id, so switching to another courier starts them over from
    // null, false and zero.
    var approvalStatus by approvalStatusState
    val approvalErrorState = remember(profile.id) { mutableStateOf(false) }
    var approvalError by approvalErrorState
    var approvalRefreshTick by remember(profile.id) { mutableStateOf(0) }
    val courierVerifiedState = remember(profile.id) { mutableStateOf(false) }
    var courierVerified by courierVerifiedState
    val balanceDueState = remember(profile.id) { mutableStateOf(0.0) }
    var balanceDueOnServer by balanceDueState
    // Bumping approvalRefreshTick restarts this check. Status and error are cleared first, so the
    // gate shows a loading state and the polling effect below restarts on the changed keys.
    LaunchedEffect(profile.phone, approvalRefreshTick) {
        approvalError = false
        approvalStatus = null
        val status = com.example.api.CourierJobsApi.verificationStatus(profile.phone)
        status.onSuccess { s ->
            if (s.status == "NOT_FOUND") {
                // Account missing on the server: register it again so it can be reviewed.
                com.example.api.CourierReportApi.register(
                    phone = profile.phone,
                    nom = profile.name,
                    vehicule = profile.vehicleType,
                    cni = null,
                    cniImage = null,
                    permisImage = null,
                    role = "COURIER"
                )
                // The register outcome isn't checked. The gate moves to PENDING_REVIEW either way,
                // and the next 30s poll reads the server again. courierVerified and
                // balanceDueOnServer keep their earlier values on this path.
                approvalStatus = "PENDING_REVIEW"
            } else {
                approvalStatus = s.status
                courierVerified = s.verified
                balanceDueOnServer = s.balanceDue
            }
        }
        // Network failure: keep the courier on the approval gate and flag the error.
        if (status.exceptionOrNull() != null) {
            approvalError = true
        }
    }

    var sawPendingApproval by remember(profile.id) { mutableStateOf(false) }

    // This effect is keyed on status and error, so each new check cancels the pending delay and
    // starts a new one. That gives at most one wait running at a time. For example, if a poll
    // returns PENDING_REVIEW again, this waits 30s, bumps the tick, and the check runs again.
    LaunchedEffect(approvalStatus, approvalError) {
        // REJECTED is polled like PENDING_REVIEW. A null status or any other value starts no
        // timer, so the gate waits for a manual reset.
        if (approvalStatus == "PENDING_REVIEW" || approvalStatus == "REJECTED" || approvalError) {
            // Being under review (or on error) means the courier is not let through yet.
            if (!approvalError) sawPendingApproval = true
            // Re-poll every 30s while waiting.
            delay(30_000)
            // Bumping the tick restarts the check above, which ends this loop iteration by
            // resetting status to null.
            approvalRefreshTick++
        } else if (approvalStatus == "APPROVED" && sawPendingApproval) {
            // Approval was granted after the courier waited on the gate: clear the pending
            // flag and notify the courier.
            sawPendingApproval = false
            // Only reached after the courier has seen a pending or rejected status in this
            // composition. A courier already approved on the first check gets no notification.
            Notifier.notify(
                context,
                Translations.get("approved_notif_title", lang),
                Translations.get("approved_notif_body", lang),
                // High importance: the courier is waiting on the approval gate for this.
                highImportance = true
            )
        }
    }

    // A null status while loading also keeps the gate up. Because of the early return, the state
    // remembered below this line is dropped whenever the gate is shown again.
    if (approvalStatus != "APPROVED") {
        com.example.ui.screens.CourierApprovalPendingScreen(
            language = lang,
            courierName = profile.name,
            status = approvalStatus,
            networkError = approvalError,
            onReset = { approvalRefreshTick++ },
            modifier = modifier,
            balanceDue = balanceDueOnServer
        )
        return
    }

    // The signed-in courier is the selected driver by default.
    val selectedDriverIdState = remember(profile.id) { mutableStateOf(profile.id) }
    var selectedDriverId by selectedDriverIdState

    // If the selected id is not in drivers, the signed-in profile is used instead.
    val selectedDriver = drivers.find { it.id == selectedDriverId } ?: profile

    // Every status except DELIVERED and CANCELLED counts as active.
    val activeRequests = requests.filter { it.driverId == selectedDriverId && it.status != "DELIVERED" && it.status != "CANCELLED" }

    // Tell the push registrar whether this courier currently has an active job.
    val isCourierBusy = activeRequests.isNotEmpty()
    // Keyed on the boolean, so the registrar is called once on entry and then only when busy
    // flips. It is not called on each list change.
    LaunchedEffect(isCourierBusy) {
        com.example.push.PushRegistrar.setCourierBusy(context, activeRequests.isNotEmpty())
    }

    val historyRequests = requests.filter { it.driverId == selectedDriverId && it.status == "DELIVERED" }

    // These states are not keyed, so they persist across recompositions but not across a return to
    // the approval gate.
    val inputTextState = remember { mutableStateOf("") }
    val inputVisibleState = remember { mutableStateOf(false) }
    val cancellingIdState = remember { mutableStateOf<Long?>(null) }
    val cancellingId by cancellingIdState
    val resetPromptState = remember { mutableStateOf(false) }
    val isResetPromptVisible by resetPromptState
    val menuVisibleState = remember { mutableStateOf(false) }
    val cancelTargetState = remember { mutableStateOf<DeliveryRequest?>(null) }
    val cancelTarget by cancelTargetState

    // Ask once per install to allow background work, unless battery optimizations
    // are already ignored for the app.
    var showBgPrompt by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        // The flag is written before the prompt is shown, so the prompt appears at most once even
        // if it is dismissed or the app is killed. When optimizations are already ignored, the
        // flag is not written, and a later visit can still prompt.
        val prefs = context.getSharedPreferences("delivro_bg", Context.MODE_PRIVATE)
        if (!prefs.getBoolean("courier_bg_prompt_shown", false) &&
            !com.example.util.BackgroundDelivery.isIgnoringBatteryOptimizations(context)) {
            prefs.edit().putBoolean("courier_bg_prompt_shown", true).apply()
            showBgPrompt = true
        }
    }

    // Sync this courier's active jobs now and every 12s while the screen is in
    // composition; the coroutine is cancelled when it leaves.
    LaunchedEffect(Unit) {
        // The first sync runs immediately rather than after the first 12s wait.
        viewModel.syncCourierActiveJobs()
        while (true) {
            delay(12_000)
            viewModel.syncCourierActiveJobs()
        }
    }

    // Give-back / cancel confirmation for the job with this id.
    cancellingId?.let { id ->
        val request = requests.find { it.id == id }
        // If the job has left requests, this is false and the picked-up cancel wording is used.
        val isAccepted = request?.status == "ASSIGNED"
        com.example.ui.components.ShieldConfirmationDialog(
            onDismiss = { clearAssignedRequest(cancellingIdState) },
            onConfirm = { confirmGiveBack(viewModel, id, cancellingIdState) },
            title = when {
                // Orange marks a give-back of an ASSIGNED job. Red marks a cancel of a job in any
                // other status.
                isAccepted -> if (lang == "fr") "Rendre cette course ?"
                                 else if (lang == "ar") "التخلي عن هذا الطلب؟"
                                 else "Give this job back?"
                else       -> if (lang == "fr") "Annuler la mission ?"
                                 else if (lang == "ar") "إلغاء المهمة؟"
                                 else "Cancel this job?"
            },
            warningText = when {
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
                isAccepted -> if (lang == "fr") "Oui, rendre"   else if (lang == "ar") "نعم، تخلٍّ"    else "Yes, give back"
                else       -> if (lang == "fr") "Oui, annuler"   else if (lang == "ar") "نعم، إلغاء"    else "Yes, cancel"
            },
            dismissText = if (lang == "fr") "Non" else if (lang == "ar") "لا" else "No",
            icon = Icons.Default.Close,
            iconTint = if (isAccepted) Color(0xFFEF6C00) else Color(0xFFD32F2F),
            confirmColor = if (isAccepted) Color(0xFFEF6C00) else Color(0xFFD32F2F)
        )
    }

    if (isResetPromptVisible) {
        // Both buttons route through helpers that receive resetPromptState, which controls this
        // dialog's visibility.
        com.example.ui.components.ShieldConfirmationDialog(
            onDismiss = { dismissResetPrompt(resetPromptState) },
            onConfirm = { confirmReset(viewModel, selectedDriver, resetPromptState) },
            title = if (lang == "fr") "Réinitialiser les gains ?" else if (lang == "ar") "إعادة تعيين الأرباح؟" else "Reset earnings?",
            warningText = if (lang == "fr") "Votre solde de portefeuille et vos gains du jour seront remis à zéro. Cette action est irréversible." else if (lang == "ar") "ستتم إعادة تعيين رصيد محفظتك وأرباح اليوم إلى الصفر. لا يمكن التراجع عن ذلك." else "Your wallet balance and today's earnings will be set to zero. This cannot be undone.",
            confirmText = if (lang == "fr") "Oui, réinitialiser" else if (lang == "ar") "نعم، إعادة تعيين" else "Yes, reset",
            dismissText = if (lang == "fr") "Annuler" else if (lang == "ar") "إلغاء" else "Cancel",
            icon = Icons.Default.Refresh,
            iconTint = Color(0xFFD32F2F),
            confirmColor = Color(0xFFD32F2F)
        )
    }

    // Cancel-my-job prompt shown to both assigned and accepted couriers.
    cancelTarget?.let { target ->
        // Failed cancel attempts for this job; starts over for each new target.
        val failedAttemptsState = remember(target.id) { mutableStateOf(0) }
        // failedAttempts is keyed on target.id, so a new target starts at zero.
        val failedAttempts by failedAttemptsState
        AlertDialog(
            onDismissRequest = { dismissCancelPrompt(cancelTargetState) },
            confirmButton = {
                val isAssigned = target.status == "ASSIGNED"
                TextButton(
                    onClick = { confirmCancelJob(viewModel, target, failedAttemptsState, cancelTargetState) },
                    modifier = Modifier.testTag("btn_cancel_job_confirm")
                ) {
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
                    // The error line appears only after at least one failed attempt on this
                    // target.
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
        // Enable leaves showBgPrompt set. Only dismissing or "Not now" hides the dialog.
        AlertDialog(
            onDismissRequest = { showBgPrompt = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        com.example.util.BackgroundDelivery.requestIgnoreBatteryOptimizations(context)
                    },
                    modifier = Modifier.testTag("btn_bg_prompt_enable")
                ) {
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

    // Right-to-left layout for Arabic.
    val layoutDirection = if (lang == "ar") LayoutDirection.Rtl else LayoutDirection.Ltr

    // Only screenContent gets the right-to-left direction. The dialogs above are outside this
    // provider and use the surrounding layout direction.
    CompositionLocalProvider(LocalLayoutDirection provides layoutDirection) {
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
