package com.example.ui.screens.courier

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.data.model.DeliveryRequest
import com.example.ui.components.Translations
import com.example.ui.viewmodel.DeliveryViewModel

/** Confirms the parcel was returned; on success the job is marked done in the tracker. */
internal suspend fun confirmReturn(
    viewModel: DeliveryViewModel,
    job: DeliveryRequest,
    tracker: ActiveJobsTracker,
    lang: String,
    context: Context,
    actionError: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    // A missing position does not block confirmation; both coordinates are sent as null.
    val p = position(context)
    when (val outcome = viewModel.confirmParcelReturned(job.id, false, p?.first, p?.second)) {
        is DeliveryViewModel.ReturnOutcome.Done -> tracker.markDone(job.id)
        is DeliveryViewModel.ReturnOutcome.Refused ->
            actionError.value = outcome.text
        // Only Done marks the job in the tracker; every other outcome keeps it active and shows an
        // error.
        DeliveryViewModel.ReturnOutcome.NoLongerYours ->
            actionError.value = Translations.get("c_rf_gone", lang)
        DeliveryViewModel.ReturnOutcome.Offline ->
            actionError.value = Translations.get("fx_offline_retry", lang)
    }
    // Reset after every outcome because the when covers all of them.
    busy.value = false
}
