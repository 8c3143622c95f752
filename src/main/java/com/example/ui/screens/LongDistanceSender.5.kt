package com.example.ui.screens

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import com.example.api.LdCodes
import com.example.api.LdError
import com.example.api.LdInfo
import com.example.data.model.DeliveryRequest
import com.example.ui.components.Translations
import com.example.ui.util.LdShare
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// --- State readers and writers for the track panel ---
private fun readInfos(infos: State<Map<Long, LdInfo>>): Map<Long, LdInfo> = infos.value

private fun readCodesMap(codesMap: State<Map<Long, LdCodes>>): Map<Long, LdCodes> = codesMap.value

private fun readCodesBusy(codesBusy: MutableState<Boolean>): Boolean = codesBusy.value

internal fun writeCodesBusy(codesBusy: MutableState<Boolean>, busy: Boolean) {
    codesBusy.value = busy
}

private fun readCodesError(codesError: MutableState<LdError?>): LdError? = codesError.value

internal fun writeCodesError(codesError: MutableState<LdError?>, error: LdError?) {
    codesError.value = error
}

private fun readConfirmNewCodes(confirmNewCodes: MutableState<Boolean>): Boolean = confirmNewCodes.value

private fun writeConfirmNewCodes(confirmNewCodes: MutableState<Boolean>, confirm: Boolean) {
    confirmNewCodes.value = confirm
}

// --- Share helpers (hand the code to the courier) ---
private fun shareViaWhatsApp(message: String?, context: Context, order: DeliveryRequest) {
    // A null message shares nothing; the courier is reached through the order's recipientPhone.
    if (message != null) LdShare.whatsApp(context, order.recipientPhone, message)
}

private fun shareViaSms(message: String?, context: Context, order: DeliveryRequest) {
    if (message != null) LdShare.sms(context, order.recipientPhone, message)
}

/**
 * No phone number is passed, so LdShare.any gets only the message.
 */
private fun shareViaAny(message: String?, context: Context) {
    if (message != null) LdShare.any(context, message)
}

// --- Confirm dialog toggles ---
private fun askNewCodes(confirmNewCodes: MutableState<Boolean>) {
    writeConfirmNewCodes(confirmNewCodes, true)
}

private fun dismissNewCodes(confirmNewCodes: MutableState<Boolean>) {
    writeConfirmNewCodes(confirmNewCodes, false)
}

// Fetches a fresh set of codes, then records any error and clears the busy flag.
internal fun requestNewCodes(
    viewModel: DeliveryViewModel, backendId: Long,
    codesError: MutableState<LdError?>, codesBusy: MutableState<Boolean>,
) {
    // Codes are stored only when non-null, but the error and busy flag are written on every
    // callback, whatever the outcome.
    viewModel.requestRawCodes(backendId) { c, err ->
        if (c != null) viewModel.storeLdCodes(backendId, c)
        // A null error is written too, so a successful fetch clears an error left by an earlier
        // attempt.
        writeCodesError(codesError, err)
        // Busy is cleared last, after the codes and error are recorded.
        writeCodesBusy(codesBusy, false)
    }
}

// --- The new-codes panel ---
@Composable
private fun newCodesTitle(lang: String) {
    // Same translation key as the confirm button label.
    Text(Translations.get("ld_new_codes", lang), fontWeight = FontWeight.Bold)
}

@Composable
private fun newCodesConfirmText(lang: String) {
    Text(Translations.get("ld_new_codes_confirm", lang))
}

@Composable
private fun newCodesConfirmButton(
    confirmNewCodes: MutableState<Boolean>, codesBusy: MutableState<Boolean>,
    scope: CoroutineScope, viewModel: DeliveryViewModel, backendId: Long,
    codesError: MutableState<LdError?>, lang: String,
) {
    // The dialog is closed and busy set synchronously in the click, before the coroutine starts;
    // only requestNewCodes clears busy again.
    Button(
        onClick = {
            writeConfirmNewCodes(confirmNewCodes, false)
            writeCodesBusy(codesBusy, true)
            scope.launch {
                requestNewCodes(viewModel, backendId, codesError, codesBusy)
            }
        },
        modifier = Modifier.testTag("ld_new_codes_confirm_btn")
    ) { Text(Translations.get("ld_new_codes", lang), fontWeight = FontWeight.Bold) }
}

@Composable
private fun cancelNewCodesButton(confirmNewCodes: MutableState<Boolean>, lang: String) {
    // Cancel only closes the dialog; busy and error keep their values.
    TextButton(onClick = {
        writeConfirmNewCodes(confirmNewCodes, false)
    }) { Text(Translations.get("cancel", lang)) }
}
