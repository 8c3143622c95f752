package com.example.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import com.example.api.LdError
import com.example.api.LdOffer
import com.example.api.LdOffersSnapshot
import com.example.data.model.DeliveryRequest
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Loads and shows the long-distance offers for a sender's order, polls for updates
// and asks for confirmation before an offer is accepted.
@Composable
private fun LdSenderOffersSection(
    viewModel: DeliveryViewModel,
    order: DeliveryRequest,
    backendId: Long,
    lang: String,
) {
    val scope = rememberCoroutineScope()
    // Keyed on backendId so another order starts with no snapshot and a zero fetch time; busy,
    // error and confirm below are not reset.
    val snapshot = remember(backendId) { mutableStateOf<LdOffersSnapshot?>(null) }
    val fetchedAt = remember(backendId) { mutableStateOf(0L) }   // wall clock of last fetch
    val now = remember { mutableStateOf(System.currentTimeMillis()) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<LdError?>(null) }
    val confirm = remember { mutableStateOf<LdOffer?>(null) }

    // Poll status every few seconds while the order is PENDING.
    LaunchedEffect(backendId) {
        while (true) {
            viewModel.ldOffers(backendId).onSuccess {
                snapshot.value = it
                fetchedAt.value = System.currentTimeMillis()
                // Leaving the coroutine ends polling for good once the status is no longer
                // PENDING; a failed fetch never stops it and is retried 5 seconds later.
                if (it.status != "PENDING") return@LaunchedEffect
            }
            delay(5000)
        }
    }
    // Tick the countdown once a second, offline of any request.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000)
            now.value = System.currentTimeMillis()
        }
    }

    val snap = snapshot.value
    if (snap == null || snap.status != "PENDING") return // only live while waiting for offers

    // Seconds since the last successful fetch, truncated: now 12_500 ms and fetchedAt 10_000 ms
    // give 2. Clamped at 0 in case the wall clock moves backwards.
    val elapsedSec = ((now.value - fetchedAt.value) / 1000).toInt().coerceAtLeast(0)

    com.example.ui.components.LdOffersPanel(
        snapshot = snap,
        elapsedSeconds = elapsedSec,
        strings = lang,
        loading = busy.value,
        error = error.value,
        onSelect = { confirm.value = it },
        onIncrementRequested = { newPrice ->
            scope.launch {
                busy.value = true
                error.value = null
                viewModel.ldIncrementRequest(order, newPrice)
                    .onSuccess {
                        // Local update from the snapshot seen at this composition; the next poll
                        // overwrites it with server data.
                        snapshot.value = snap.copy(requestedPrice = newPrice)
                    }
                    .onFailure { error.value = it as? LdError }
                busy.value = false
            }
        },
    )

    val chosen = confirm.value
    if (chosen != null) {
        AlertDialog(
            onDismissRequest = { confirm.value = null },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            busy.value = true
                            val r = viewModel.acceptOffer(order, chosen.courierId)
                            busy.value = false
                            // Cleared only after the request finishes, so the dialog stays open
                            // while it runs.
                            confirm.value = null
                            r.fold({ error.value = null }, { error.value = it as? LdError })
                        }
                    },
                ) { Text(if (isEnglishLang(lang)) "Accept" else "قبول") }
            },
            dismissButton = {
                TextButton(
                    onClick = { confirm.value = null },
                ) { Text(if (isEnglishLang(lang)) "Cancel" else "إلغاء") }
            },
            title = { Text(if (isEnglishLang(lang)) "Accept this offer?" else "قبول هذا العرض؟") },
            text = {
                Text(
                    if (isEnglishLang(lang)) "The order will switch to accepted upon acceptance."
                    else "عند القبول سيتحوّل الطلب إلى مقبول.",
                )
            },
        )
    }
}
