package com.example.ui.screens.courier

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.api.LdError
import com.example.api.ldError
import com.example.data.model.DeliveryRequest
import com.example.ui.components.Translations
import com.example.ui.components.fmt
import com.example.ui.components.ldErrorMessage
import com.example.ui.util.currentLatLng
import com.example.ui.util.hasLocationPermission
import com.example.ui.viewmodel.DeliveryViewModel

/** Reports a failed attempt with a GPS stamp. */
internal suspend fun reportLdAttempt(
    viewModel: DeliveryViewModel,
    job: DeliveryRequest,
    lang: String,
    absentNote: String,
    context: Context,
    actionError: MutableState<String?>,
    note: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    val p = position(context)
    // An attempt needs a GPS stamp, so without a position nothing is sent and the error stays
    // local.
    if (p == null) {
        // Wrapped as an OTHER LdError with code 0 so it is formatted like the other LdError
        // messages.
        actionError.value = ldErrorMessage(LdError(LdError.Kind.OTHER, 0,
            Translations.get("ld_no_gps", lang)), lang)
        busy.value = false
        return
    }
    // On success any earlier error is cleared and the note shows both attempt counts, for example
    // 2 and 3.
    viewModel.ldFailedAttempt(job.id, p.first, p.second, absentNote).fold(
        onSuccess = { state ->
            actionError.value = null
            note.value = Translations.get("c_ld_attempt", lang)
                .fmt(state.attempts, state.maxAttempts)
        },
        onFailure = { onLdError(lang, actionError, it) }
    )
    busy.value = false
}

/** The courier's current GPS position, or null without permission or fix. */
internal suspend fun position(context: Context): Pair<Double, Double>? =
    if (hasLocationPermission(context)) currentLatLng(context) else null

/** Shows a failed long-distance call as its error text. */
internal fun onLdError(lang: String, actionError: MutableState<String?>, e: Throwable) {
    actionError.value = ldErrorMessage(e.ldError, lang)
}
