/*
 * Hosts the app's top-level screen choice: App reads the terms flag from shared preferences and
 * the language, colours, conditions and role from view-model flows, then shows the terms, the role
 * gate or a workspace. Every workspace entry goes through open(), which stores the route, sets the
 * role guard and the view-model role, and only then changes the destination. Workspace collects
 * the request, driver and notification flows and pairs the device once a phone is known. It also
 * forwards alerts as system notifications and overlays the notification centre while its bell flag
 * is set.
 */
package com.example

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.api.RoleGuard
import com.example.pairing.PairingManager
import com.example.ui.components.Translations
import com.example.ui.navigation.Destination
import com.example.ui.screens.AdminDesk
import com.example.ui.screens.DriverScreen
import com.example.ui.screens.TermsScreen
import com.example.ui.screens.pairing.PairingDialogs
import com.example.ui.screens.sender.NotificationCenter165
import com.example.ui.screens.sender.SenderApp165
import com.example.ui.viewmodel.DeliveryViewModel
import com.example.util.NotificationSound
import com.example.util.Notifier
import com.example.util.RequestNotificationPermission

/**
 * The app shell: the terms until they are accepted, then the role gate, then the chosen workspace.
 * The accepted terms, the language and the last workspace survive a restart.
 */
@Composable
fun App(viewModel: DeliveryViewModel = viewModel()) {
    val context = LocalContext.current
    // Remembered so that recompositions reuse a single preferences handle; here it holds only the
    // terms flag.
    val prefs = remember { context.getSharedPreferences("delivro_app", Context.MODE_PRIVATE) }
    val privacy by viewModel.privacySettings.collectAsState()
    val settings by viewModel.adminSettings.collectAsState()
    val conditions by viewModel.conditions.collectAsState()
    val lang = privacy.language
    // Read once at first composition; onAccept writes the preference and this state together, so
    // the two stay in step.
    var termsAccepted by remember { mutableStateOf(prefs.getBoolean("terms_accepted", false)) }
    // Starts at whatever destination the last remembered route maps to, so a restart can land
    // directly in a workspace.
    var destination by remember { mutableStateOf(Destination.fromRoute(viewModel.lastWorkspaceRoute())) }
    val role by viewModel.currentRole.collectAsState()

    fun open(d: Destination) {
        // The route is stored first, so a restart reopens this workspace even if nothing else in
        // open() is kept.
        viewModel.rememberWorkspace(d.route)
        // The guard pins the sender or courier role; the admin desk uses neither role's endpoints.
        RoleGuard.lockedRole = d.role.takeIf { d == Destination.SENDER || d == Destination.COURIER }
        // By the time the role effect reruns for this change, destination is also set, so
        // destination.role matches the current role and that effect does not call open again.
        viewModel.setRole(d.role)
        destination = d
    }
    // Runs once: a restored workspace gets its guard and role applied again, while a restored role
    // gate skips this.
    LaunchedEffect(Unit) { if (destination.isWorkspace) open(destination) }
    // The guard's local refusals speak the app's language.
    LaunchedEffect(lang) { RoleGuard.lang = lang }
    // A workspace that switches the role (a courier going back to sending) moves the shell with it.
    LaunchedEffect(role) {
        // The role now, not the one of this composition: a restart's open() above has just set it.
        val now = viewModel.currentRole.value
        if (destination.isWorkspace && destination.role != now) {
            // When no workspace has the new role, firstOrNull gives null and the shell stays where
            // it is.
            Destination.entries.firstOrNull { it.isWorkspace && it.role == now }?.let { open(it) }
        }
    }

    // A hex string from the settings that parseColor rejects throws, and runCatching turns that
    // into the fixed default colour.
    val brand = lightColorScheme(
        primary = runCatching { Color(android.graphics.Color.parseColor(settings.primaryColorHex)) }.getOrDefault(Color(0xFF6750A4)),
        secondary = runCatching { Color(android.graphics.Color.parseColor(settings.secondaryColorHex)) }.getOrDefault(Color(0xFF21005D)),
    )
    MaterialTheme(colorScheme = brand) {
        Surface(Modifier.fillMaxSize()) {
            when {
                // The terms come first, ahead even of a workspace restored from the stored route.
                !termsAccepted -> TermsScreen(
                    lang = lang,
                    conditions = conditions,
                    onLanguageSelected = viewModel::setLanguage,
                    onAccept = {
                        prefs.edit().putBoolean("terms_accepted", true).apply()
                        termsAccepted = true
                    },
                )
                destination == Destination.ROLE_GATE -> RoleGate(lang, ::open)
                else -> {
                    // Leaving changes only the stored route and the destination; the guard and the
                    // role keep their last values until open() runs again.
                    Workspace(viewModel, destination, lang) {
                        viewModel.rememberWorkspace(Destination.ROLE_GATE.route)
                        destination = Destination.ROLE_GATE
                    }
                    // The pairing dialogs and the notification permission request appear only
                    // inside a workspace, so only after the terms are accepted.
                    PairingDialogs(lang)
                    RequestNotificationPermission()
                }
            }
        }
    }
}

/** The three workspaces that Destination names, each with its title and description. */
@Composable
private fun RoleGate(lang: String, onPick: (Destination) -> Unit) {
    Column(
        Modifier.fillMaxSize().safeDrawingPadding().padding(20.dp).testTag("role_gate"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(Translations.get("role_gate_title", lang), fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Text(Translations.get("role_gate_subtitle", lang), color = MaterialTheme.colorScheme.onSurfaceVariant)
        // The list order sets the card order on screen, and each card's test tag comes from its
        // destination's route.
        listOf(
            Triple(Destination.SENDER, "c_sender_small", "role_gate_sender_desc"),
            Triple(Destination.COURIER, "courier_label", "role_gate_courier_desc"),
            Triple(Destination.ADMIN, "manager_desk", "role_gate_admin_desc"),
        ).forEach { (d, title, desc) ->
            Card(Modifier.fillMaxWidth().clickable { onPick(d) }.testTag("role_${d.route}")) {
                Column(Modifier.padding(16.dp)) {
                    Text(Translations.get(title, lang), fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text(Translations.get(desc, lang))
                }
            }
        }
    }
}

@Composable
private fun Workspace(viewModel: DeliveryViewModel, destination: Destination, lang: String, onLeave: () -> Unit) {
    val requests by viewModel.allRequests.collectAsState()
    val drivers by viewModel.allDrivers.collectAsState()
    val notifications by viewModel.allNotifications.collectAsState()
    val privacy by viewModel.privacySettings.collectAsState()
    val senderRegistered by viewModel.isSenderRegistered.collectAsState()
    // Local to the workspace, so the notification centre closes whenever the workspace leaves the
    // composition.
    var bell by remember { mutableStateOf(false) }
    // This device is paired to the workspace's phone as soon as that phone is known.
    LaunchedEffect(destination, senderRegistered, privacy.registeredCourierId, drivers) {
        // The sender phone is used only after registration. The courier phone stays null until the
        // drivers list holds the registered id, which is why drivers is a key of this effect.
        val phone = when (destination) {
            Destination.SENDER -> viewModel.registeredSenderPhone().takeIf { senderRegistered }
            Destination.COURIER -> drivers.firstOrNull { it.id == privacy.registeredCourierId }?.phone
            else -> null
        }
        // A null or blank phone skips pairing.
        if (!phone.isNullOrBlank()) PairingManager.ensure(phone, destination.role)
    }
    // The view model's alerts are also raised as system notifications, with their sound, unless the account's
    // Notifications switch is off (they stay listed in the notification centre).
    val context = LocalContext.current
    // Keyed on destination, so the collector restarts with the right courier flag after a
    // workspace switch. privacy is read through its State at each alert, so turning the switch off
    // takes effect without restarting collection.
    LaunchedEffect(destination) {
        viewModel.latestAlert.collect { a ->
            if (!privacy.allowNotificationPermission) return@collect
            // The courier flag is passed to both the sound and the notifier.
            val courier = destination == Destination.COURIER
            NotificationSound.play(context, a.type, courier)
            Notifier.notify(context, a.title, a.message, courier, a.type)
        }
    }
    when (destination) {
        // The unread count is recomputed from the current notification list on each recomposition.
        Destination.SENDER -> SenderApp165(viewModel, requests, lang, notifications.count { !it.isRead }, onBell = { bell = true })
        Destination.COURIER -> DriverScreen(viewModel, requests, drivers)
        else -> AdminDesk(viewModel, onExit = onLeave)
    }
    // Emitted after the workspace, so it is drawn over it; onClose is the only place here that
    // clears the flag.
    if (bell) {
        NotificationCenter165(
            lang, notifications, privacy.allowNotificationPermission,
            onRead = viewModel::markNotificationAsRead,
            onReadAll = viewModel::markAllNotificationsAsRead,
            onClearAll = viewModel::clearAllNotifications,
            onDelete = viewModel::deleteNotification,
            onClose = { bell = false },
        )
    }
}
