package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.example.data.model.LdTimes
import com.example.ui.components.LdDesiredDateChooser
import com.example.ui.components.Translations
import com.example.ui.util.amountDigits
import com.example.ui.util.asciiDigits
import com.example.ui.viewmodel.DeliveryViewModel

private val LdAmberText = Color(0xFFB45309)

fun ldDesiredLabel(dayOffset: Int?, nowMs: Long, lang: String): String = when (dayOffset) {
    // A null offset means as soon as possible, and 0 and 1 get fixed words. Later days are shifted
    // from now by whole days in Long arithmetic, so the Int offset cannot overflow. For example, 3
    // gives nowMs + 259,200,000.
    null -> Translations.get("ld_asap", lang); 0 -> Translations.get("ld_today", lang); 1 -> Translations.get("ld_tomorrow", lang); else -> LdTimes.dayLabel(dayOffset * 86400000L + nowMs, lang)
}

@Composable
private fun LdParcelExtras(viewModel: DeliveryViewModel, lang: String) {
    val form by viewModel.ldForm.collectAsState()
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Weight keeps only digits and decimal separators, at most 6 characters.
        OutlinedTextField(value = form.weightKg, onValueChange = { v -> val clean = asciiDigits(v).filter { it.isDigit() || it == '.' || it == ',' }.take(6); viewModel.ldForm.value = viewModel.ldForm.value.copy(weightKg = clean) }, label = { Text(Translations.get("ld_weight", lang)) }, suffix = { Text(if (lang == "ar") "كغ" else "kg") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal, imeAction = ImeAction.Next), modifier = Modifier.weight(1f))
        OutlinedTextField(value = form.valueDzd, onValueChange = { v -> viewModel.ldForm.value = viewModel.ldForm.value.copy(valueDzd = amountDigits(v, 9)) }, label = { Text(Translations.get("ld_declared_value", lang)) }, suffix = { Text(if (lang == "ar") "دج" else "DA") }, singleLine = true, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number, imeAction = ImeAction.Next), modifier = Modifier.weight(1f))
    }
}

@Composable
fun LdCodCapNote(viewModel: DeliveryViewModel, lang: String) {
    // Nothing is drawn until a quote exists.
    val q by viewModel.ldQuote.collectAsState(); val c = q ?: return
    // The cap is converted to Long before formatting, which drops any fractional part.
    if (c.codAboveCap) Text("⚠ " + Translations.get("ld_cod_above_cap", lang) + " (" + String.format(Translations.get("ld_cod_cap", lang), c.codCap.toLong()) + ")", modifier = Modifier.testTag("ld_cod_above_cap"), color = LdAmberText, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall)
}

@Composable
fun LdDateStep(viewModel: DeliveryViewModel, lang: String) {
    // The clock is read once and remembered, so the chooser and its labels keep the same reference
    // instant across recompositions.
    val form by viewModel.ldForm.collectAsState(); val rules by viewModel.ldRules.collectAsState(); val now = remember { System.currentTimeMillis() }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The form is replaced by a copy, so observers of ldForm see the new offset.
        LdDesiredDateChooser(desiredDayOffset = form.desiredDayOffset, nowMs = now, lang = lang, onChange = { d -> viewModel.ldForm.value = viewModel.ldForm.value.copy(desiredDayOffset = d) })
        // The ASAP help shows 48 hours until the rules have loaded, then the window from the
        // rules.
        Text(text = if (form.desiredDayOffset == null) String.format(Translations.get("ld_asap_help", lang), rules?.asapWindowH ?: 48) else Translations.get("ld_day_help", lang), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
    }
}
