package com.example.ui.screens.sender

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.example.data.model.DeliveryRequest
import com.example.ui.screens.SenderVerificationScreen
import com.example.ui.util.RefusalTexts
import com.example.ui.viewmodel.DeliveryViewModel

const val TAB_FOOD = "food"
const val TAB_SEND = "send"
const val TAB_TRACK = "track"

/**
 * Sender side, gated by registration.
 *
 *  - Unregistered -> [SenderVerificationScreen]: the name + phone
 *    capture.
 *  - Registered but waiting -> [SenderWaitingScreen]: the holding
 *    screen. Its check-again button bumps a tick that re-runs the
 *    account effect.
 *  - Open -> [SenderWorkspace].
 *
 * Arabic switches the whole tree to right-to-left.
 */
@Composable
fun SenderApp165(
    viewModel: DeliveryViewModel,
    requests: List<DeliveryRequest>,
    lang: String,
    unread: Int,
    onBell: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Only the exact code "ar" flips to right-to-left; any other value, regional variants
    // included, stays left-to-right.
    val layoutDir = if (lang == "ar") LayoutDirection.Rtl else LayoutDirection.Ltr

    CompositionLocalProvider(LocalLayoutDirection provides layoutDir) {
        val registered by viewModel.isSenderRegistered().collectAsState()
        val refusal by viewModel.registrationRefusal.collectAsState()
        // Remembered without keys, so this state lives as long as this composable stays in
        // composition and starts fresh if it is removed and added again.
        val account = remember { SenderAccountState() }
        val snap by account.snapshot.collectAsState()

        // Bumped by the holding screen's "check again" and by the
        // workspace's refresh; it re-runs the effect below.
        var refreshTick by remember { mutableStateOf(0) }

        // Re-runs when the registration changes or the tick is bumped.
        LaunchedEffect(registered, refreshTick) {
            // LaunchedEffect cancels a running check when a key changes, so bumping the tick
            // mid-check restarts it rather than queueing a second one.
            senderRegisteredEffect(account, viewModel, registered)
        }

        // Re-runs whenever the status, the failure flag or the
        // registration changes.
        val status = snap.status
        val failed = snap.failed
        LaunchedEffect(status, failed, registered) {
            // Only status, failed and registered restart this effect; a new refreshTick or other
            // snapshot fields alone do not.
            senderStatusEffect(registered, snap, refreshTick)
        }

        when (val gate = senderGate(registered, snap.status)) {
            SenderGate.NeedsSignup -> {
                // With no refusal the screen gets null and shows no message.
                val refusalText = refusal?.let { RefusalTexts.localized(it, lang) }
                SenderVerificationScreen(
                    lang = lang,
                    onSubmit = { name, phone ->
                        // Clear any earlier refusal before the new attempt.
                        viewModel.dismissRegistrationRefusal()
                        viewModel.registerSender(name, phone)
                    },
                    modifier = modifier,
                    refusalMessage = refusalText
                )
            }
            is SenderGate.Waiting -> {
                // Collected only inside this branch, so the name is observed only while the
                // holding screen shows.
                val displayName by viewModel.senderNameInput.collectAsState()
                SenderWaitingScreen(
                    lang = lang,
                    displayName = displayName,
                    phone = viewModel.registeredSenderPhone(),
                    rejected = gate.rejected,
                    balanceDue = snap.balanceDue,
                    checking = snap.checking,
                    onCheckAgain = { refreshTick++ },
                    modifier = modifier
                )
            }
            SenderGate.Open -> {
                SenderWorkspace(
                    viewModel = viewModel,
                    requests = requests,
                    lang = lang,
                    snap = snap,
                    unread = unread,
                    onBell = onBell,
                    onRefresh = { refreshTick++ },
                    modifier = modifier
                )
            }
        }
    }
}
