package com.example.ui.screens.courier

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.data.model.DeliveryRequest
import com.example.ui.components.Translations
import com.example.ui.viewmodel.DeliveryViewModel

/**
 * Declares that the recipient refused to pay. On success the overlay closes;
 * otherwise the refuse sheet is shown again with the error.
 */
internal suspend fun refuseReturn(
    viewModel: DeliveryViewModel,
    job: DeliveryRequest,
    lang: String,
    context: Context,
    overlay: MutableState<Overlay>,
    refuseError: MutableState<String>,
    busy: MutableState<Boolean>
) {
    // A missing position does not block the declaration; both coordinates are sent as null.
    val p = position(context)
    when (val outcome = viewModel.declareRecipientRefusedPayment(job.id, p?.first, p?.second)) {
        is DeliveryViewModel.ReturnOutcome.Done -> overlay.value = Overlay.NONE
        is DeliveryViewModel.ReturnOutcome.Refused -> {
            refuseError.value = outcome.text
            // Every outcome except Done reopens the refuse sheet so the error is shown and the
            // user can retry.
            overlay.value = Overlay.REFUSE_SHEET
        }
        DeliveryViewModel.ReturnOutcome.NoLongerYours -> {
            refuseError.value = Translations.get("c_rf_gone", lang)
            overlay.value = Overlay.REFUSE_SHEET
        }
        DeliveryViewModel.ReturnOutcome.Offline -> {
            refuseError.value = Translations.get("fx_offline_retry", lang)
            overlay.value = Overlay.REFUSE_SHEET
        }
    }
    // Reset after every outcome because the when covers all of them and nothing returns early.
    busy.value = false
}
