package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.api.Wilaya
import com.example.ui.components.CommunePicker
import com.example.ui.components.Translations
import com.example.ui.components.WilayaPicker
import com.example.ui.viewmodel.DeliveryViewModel

@Composable
private fun ldFromCommuneField(
    lang: String,
    viewModel: DeliveryViewModel,
    form: State<DeliveryViewModel.LdForm>,
) {
    // Reading form.value here makes the picker recompose when the chosen wilaya changes, so its
    // wilayaCode follows the selection.
    val f = form.value
    // pickup = true selects the sender side. ldToCommuneField passes false for the same two calls,
    // so the flag alone keeps the two sides apart.
    CommunePicker(
        label = Translations.get("ld_from_commune", lang),
        value = f.fromCommune,
        wilayaCode = f.fromWilaya,
        lang = lang,
        tag = "ld_from_commune",
        onSuggestion = { viewModel.suggestCommune(query = it, pickup = true) },
        onCommuneChange = { viewModel.setLdCommune(pickup = true, value = it) },
    )
}

@Composable
private fun ldToWilayaField(
    lang: String,
    to: Wilaya,
    viewModel: DeliveryViewModel,
    wilayas: State<List<Wilaya>>,
    form: State<DeliveryViewModel.LdForm>,
) {
    val f = form.value
    WilayaPicker(
        Translations.get("ld_to_wilaya", lang),
        to,
        wilayas.value,
        lang,
        "ld_to_wilaya",
        ldRouteSectionMovedHint(lang, viewModel, f.dropoffLocated, f.toWilaya),
        { viewModel.setLdWilaya(pickup = false, newValue = it.code) },
    )
}

@Composable
private fun ldToCommuneField(
    lang: String,
    viewModel: DeliveryViewModel,
    form: State<DeliveryViewModel.LdForm>,
) {
    val f = form.value
    CommunePicker(
        label = Translations.get("ld_to_commune", lang),
        value = f.toCommune,
        wilayaCode = f.toWilaya,
        lang = lang,
        tag = "ld_to_commune",
        onSuggestion = { viewModel.suggestCommune(query = it, pickup = false) },
        onCommuneChange = { viewModel.setLdCommune(pickup = false, value = it) },
    )
}

@Composable
fun LdParcelExtras(viewModel: DeliveryViewModel, lang: String) {
    // Each emission of ldForm recomposes this function, so both fields always show the view
    // model's current text.
    val form = viewModel.ldForm.collectAsState()
    Row(
        modifier = Modifier.fillMaxWidth().padding(top = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Raw text goes to the view model unparsed. The Decimal keyboard only suggests a layout
        // and does not block other characters. Equal weights split the row in half.
        OutlinedTextField(
            value = ldParcelForm(form).weightInput,
            onValueChange = { viewModel.setLdWeightInput(it) },
            modifier = Modifier.weight(1f).testTag("ld_weight_input"),
            label = { Text(Translations.get("ld_weight_kg", lang)) },
            suffix = { Text("kg") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true,
        )
        // The Number keyboard offers no decimal separator, unlike the weight field, but typed or
        // pasted text is still passed on as-is.
        OutlinedTextField(
            value = ldParcelForm(form).declaredInput,
            onValueChange = { viewModel.setLdDeclaredInput(it) },
            modifier = Modifier.weight(1f).testTag("ld_declared_input"),
            label = { Text(Translations.get("ld_declared_value", lang)) },
            suffix = { Text("DZD") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
    }
    Text(
        Translations.get("ld_declared_help", lang),
        modifier = Modifier.padding(top = 4.dp),
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Reads the snapshot at call time, so each caller sees the form as of this recomposition.
 */
private fun ldParcelForm(form: State<DeliveryViewModel.LdForm>) = form.value
