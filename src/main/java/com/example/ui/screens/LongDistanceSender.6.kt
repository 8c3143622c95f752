package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.api.LdError
import com.example.api.LdInfo
import com.example.data.model.LdCountdown
import com.example.data.model.LdTimes
import com.example.ui.components.Translations
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.launch

/**
 * The same amber is used for the title and, at 10% alpha, for the block background.
 */
private val LdAmberText = Color(0xFFB45309)

@Composable
private fun LdTimesLines(info: LdInfo?, status: String, lang: String) {
    if (info == null) return
    // The clock is read once per composition, so the countdown changes only when this composable
    // recomposes.
    val now = System.currentTimeMillis()
    val lines = buildList {
        // Always show the desired delivery date, whatever the status,
        // falling back to "as soon as possible" when none is set.
        val desiredLabel = Translations.get("ld_desired_date", lang)
        // If the date cannot be parsed into a day start, the raw string is shown as is.
        val desired = (info.desiredDate)?.let { d ->
            LdTimes.dayStartMs(d)?.let { LdTimes.dayLabel(it, lang) } ?: d
        } ?: Translations.get("ld_asap", lang)
        add("📅 $desiredLabel : $desired")
        // Departure and arrival lines are shown only for these two statuses. Zero or negative
        // times count as unset and are skipped.
        if (status == "ASSIGNED" || status == "IN_TRANSIT") {
            if (info.departureAtMs > 0) add("🛫 ${Translations.get("ld_departure", lang)} ${LdTimes.label(info.departureAtMs, lang)}")
            if (info.arrivalAtMs > 0) {
                val eta = Translations.get("ld_arrival_expected", lang)
                // The countdown appears only while in transit and before arrival, so it is never
                // negative. The gap is converted from milliseconds to whole seconds: 90 500 ms
                // left gives 90.
                val countdown = if (status == "IN_TRANSIT" && info.arrivalAtMs > now)
                    " (${LdCountdown.label(((info.arrivalAtMs - now) / 1000).toInt(), lang)})" else ""
                add("🛬 $eta ${LdTimes.label(info.arrivalAtMs, lang)}$countdown")
            }
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        lines.forEach {
            Text(it, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
private fun LdReturnBlock(viewModel: DeliveryViewModel, returnId: Long, lang: String) {
    val scope = rememberCoroutineScope()
    val codesMap by viewModel.ldCodes.collectAsState()
    // This is null when no codes have been loaded for this return, which leaves both the code and
    // the row empty.
    val codes = codesMap[returnId]
    val code = codes?.delivery
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<LdError?>(null) }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = LdAmberText.copy(alpha = 0.10f)
    ) {
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                Translations.get("ld_return_title", lang),
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
                color = LdAmberText
            )
            // Only the delivery code is shown
            LdCodeRow(code = code, label = Translations.get("ld_code_delivery", lang))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Retry runs the same generation as the button below and toggles the same busy
                // flag.
                ErrorApiBanner(error, onRetry = { scope.launch {
                    busy = true
                    val r = viewModel.generateReturnCodes(returnId)
                    // A failure whose exception is not an LdError leaves error null, so no banner
                    // is shown for it.
                    if (r.isSuccess) error = null else error = r.exceptionOrNull() as? LdError
                    busy = false
                } }, lang = lang, modifier = Modifier.padding(top = 0.dp).let { it })
                // The button is offered only while there is no delivery code for this return.
                if (code == null) {
                    TextButton(
                        enabled = !busy,
                        onClick = {
                            scope.launch {
                                busy = true
                                val r = viewModel.generateReturnCodes(returnId)
                                if (r.isSuccess) error = null else error = r.exceptionOrNull() as? LdError
                                busy = false
                            }
                        }
                    ) {
                        if (busy) CircularProgressIndicator(strokeWidth = 2.dp, modifier = Modifier.size(14.dp))
                        else Text(Translations.get("ld_generate_return_codes", lang))
                    }
                }
            }
        }
    }
}
