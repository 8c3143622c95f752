package com.example.ui.screens

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import com.example.api.LdError
import com.example.api.LdOffer
import com.example.api.LdOffersSnapshot
import com.example.data.model.DeliveryRequest
import com.example.data.model.LdTimes
import com.example.ui.components.Translations
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.launch

// Offers that couriers made on a long-distance order, with a confirm dialog
// for choosing one of them.
@Composable
private fun LdSenderOffersSection(
    viewModel: DeliveryViewModel,
    order: DeliveryRequest,
    backendId: Long,
    lang: String,
) {
    val scope = rememberCoroutineScope()

    // Starts empty, so nothing is shown until the snapshot holds at least one offer.
    var snapshot     by remember { mutableStateOf(LdOffersSnapshot()) }
    var fetchedAt    by remember { mutableStateOf(0L) }
    // Read once on first composition; remember keeps that value across recompositions.
    var now          by remember { mutableStateOf(System.currentTimeMillis()) }
    var ldBusy       by remember { mutableStateOf(false) }
    var ldError      by remember { mutableStateOf<LdError>(LdError.None) }
    var pickedOffer  by remember { mutableStateOf<LdOffer?>(null) }

    // Every remember call sits above these early returns, so each composition reads the remembered
    // state in the same order, whichever path it takes.
    if (backendId <= 0L) return
    // Local copy, so the target request sends the same snapshot that this composition rendered.
    val s = snapshot
    if (s.offers.isEmpty()) return

    SenderLongDistanceBottomSheet(
        snapshot        = s,
        fetchedAtMillis = fetchedAt,
        nowMillis       = now,
        busy            = ldBusy,
        error           = ldError,
        onOfferPicked   = { pickedOffer = it },
        onTargetSelected = { target ->
            // Ask the backend for offers around the chosen target price.
            ldBusy = true
            scope.launch {
                try {
                    snapshot = viewModel.requestLdTarget(order, target, s)
                    ldError = LdError.None
                } catch (e: Throwable) {
                    // On failure the previous snapshot stays on screen; the message may be null.
                    ldError = LdError.LoadFailed(e.message)
                } finally {
                    // Clears busy on success and on failure alike, so the controls come back
                    // either way.
                    ldBusy = false
                }
            }
        },
    )

    // Confirm-choice dialog, shown only while an offer is picked.
    pickedOffer?.let { offer ->
        AlertDialog(
            onDismissRequest = {
                pickedOffer = null
            },
            title = {
                Text(Translations.get("offer_choose", lang), fontWeight = FontWeight.Bold)
            },
            text = {
                val confirmText = String.format(
                    Translations.get("ld_choose_confirm", lang),
                    offer.courierName,
                    offer.amount.toInt(),
                    if (offer.departureAtMs > 0L) LdTimes.label(offer.departureAtMs, lang) else "—",
                )
                Text(confirmText)
            },
            confirmButton = {
                Button(
                    onClick = {
                        ldBusy = true
                        scope.launch {
                            // ldBusy was set before launch, which disables the confirm button and
                            // stops a second tap from starting another choose call.
                            try {
                                viewModel.chooseLdOffer(order, offer)
                                ldError = LdError.None
                                // The dialog closes only on success; after a failure the picked
                                // offer stays, so the user can retry.
                                pickedOffer = null
                            } catch (e: Throwable) {
                                ldError = LdError.ChooseFailed(e.message)
                            } finally {
                                ldBusy = false
                            }
                        }
                    },
                    enabled = !ldBusy,
                    modifier = Modifier.testTag("ld_confirm_choose_btn"),
                ) {
                    Text(Translations.get("offer_choose", lang), fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { pickedOffer = null },
                ) {
                    Text(Translations.get("cancel", lang))
                }
            }
        )
    }
}
