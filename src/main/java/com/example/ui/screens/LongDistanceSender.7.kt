package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.components.LdErrorLine
import com.example.ui.components.Translations
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Return block: shows the return id, then the return code once known,
// otherwise a button that requests it.
@Composable
internal fun LdReturnBlock(
    returnId: Long,
    code: String?,
    lang: String,
    viewModel: DeliveryViewModel,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<LdError?>
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        modifier = Modifier.padding(10.dp)
    ) {
        // The translated template takes the return id as its only format argument.
        Text(
            text = "↩️ " + Translations.get("ld_return_sender", lang).format(returnId),
            style = MaterialTheme.typography.bodyMedium,
            fontWeight = FontWeight.Bold
        )
        // A null code means it is not known yet, so the button to request it is shown.
        if (code == null) {
            // Busy is set before the coroutine starts, so the button is disabled on the next
            // recomposition and a second tap cannot launch another request while the first is
            // pending.
            OutlinedButton(
                onClick = {
                    busy.value = true
                    scope.launch { sendLdReturn(viewModel, returnId, busy, error) }
                },
                enabled = !busy.value,
                modifier = Modifier.testTag("ld_return_code_btn")
            ) {
                Text(Translations.get("ld_return_code_btn", lang), fontWeight = FontWeight.Bold)
            }
        } else {
            Text(
                text = Translations.get("ld_return_code", lang).format(code),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.testTag("ld_return_code")
            )
        }
        // The error line sits below both branches, so a failed request stays visible next to the
        // button.
        LdErrorLine(error.value, lang)
    }
}
