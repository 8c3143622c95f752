/*
 * Shows a late-referral card for a courier, sends the entered referrer code and then shows a
 * closable confirmation. CourierReferralLateSection chooses what to render from the shared
 * ReferralLateState: the banner once a done message exists, nothing when the verify info is null
 * or offers no late referral at nowMs, and otherwise the card. The card reads and writes
 * state.input and state.error and calls onSubmit. The section builds onSubmit to check the input,
 * run claim in the given scope and store either a success text or an error text. state.busy is set
 * before the launch and cleared in finally, and while it is set the field and button are disabled.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.api.CourierJobsApi
import com.example.api.CourierReferralApi
import com.example.api.ReferralAnswer
import com.example.data.model.AppConditions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Hôte autonome : rend la carte quand [info] l'autorise ([CourierJobsApi.VerifyInfo.offersLateReferral]),
 * puis envoie le parrain saisi via [claim] et affiche le verdict.
 */
@Composable
fun CourierReferralLateSection(
    info: CourierJobsApi.VerifyInfo?,
    courierPhone: String,
    referralCredit: Double,
    lang: String,
    state: ReferralLateState,
    modifier: Modifier = Modifier,
    nowMs: Long = System.currentTimeMillis(),
    scope: CoroutineScope = rememberCoroutineScope(),
    claim: suspend (courierPhone: String, referrerPhone: String) -> ReferralAnswer = CourierReferralApi::claim,
) {
    // Un verdict déjà connu remplace la carte par la confirmation, tant qu'elle n'a pas été fermée.
    state.doneMessage?.let { done ->
        if (!state.closed) {
            // Keyed on state, so the lambda always sets closed on the same state object that this
            // section reads.
            val close = remember(state) { { state.closed = true } }
            ReferralDoneBanner(done, lang, close, modifier)
        }
        // Returns whenever doneMessage is set, even after the banner is closed, so once a claim is
        // accepted this state never shows the card again.
        return
    }
    // Sans verify ou sans offre de parrainage tardif : la section reste absente.
    if (info == null || !info.offersLateReferral(nowMs)) return
    // Passed through unchanged; the card shows a deadline line only when this value is non-null
    // and positive.
    val deadlineMs = info.referralLateUntilMs
    // Every captured value is a key, so a new phone, language, credit amount, scope or claim
    // function rebuilds the lambda instead of leaving a stale copy in use.
    val onSubmit = remember(state, lang, scope, claim, courierPhone, referralCredit) {
        {
            // While a request is running, a second submit does nothing, so the same claim is never
            // sent twice at once.
            if (!state.busy) {
                // A null result is handled as empty input: the empty-input error is shown and no
                // request is made.
                val referrer = AppConditions.referrerToSend(state.input)
                if (referrer == null) {
                    state.error = Translations.get("referral_err_empty", lang)
                } else {
                    // busy is set and the old error cleared before the coroutine starts, so the
                    // next composition already shows the spinner and the disabled field.
                    state.busy = true
                    state.error = null
                    scope.launch {
                        try {
                            val answer = claim(courierPhone, referrer)
                            // Only an Accepted answer produces the done message that swaps the
                            // card for the banner; any other answer becomes an error text and
                            // leaves the card open so the user can retry.
                            if (answer is ReferralAnswer.Accepted) {
                                state.doneMessage = ReferralLate.successText(answer, lang, referralCredit)
                            } else {
                                state.error = ReferralLate.errorText(answer, lang)
                            }
                        } finally {
                            // Clearing busy in finally re-enables the field and button even when
                            // claim throws or the coroutine is cancelled; the exception itself
                            // still goes to the scope.
                            state.busy = false
                        }
                    }
                }
            }
        }
    }
    ReferralLateCard(state, lang, referralCredit, deadlineMs, onSubmit, modifier)
}

/**
 * Carte compacte de parrainage tardif : titre, texte, échéance éventuelle, champ du parrain et bouton de validation.
 */
@Composable
fun ReferralLateCard(
    state: ReferralLateState,
    lang: String,
    referralCredit: Double,
    deadlineMs: Long?,
    onSubmit: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.fillMaxWidth().testTag("referral_late_card"),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(
                "🤝 " + Translations.get("referral_late_title", lang),
                modifier = Modifier.testTag("referral_late_title"),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.ExtraBold,
            )
            // With a positive credit the amount goes into the text truncated to an Int, for
            // example 12.9 shows as 12; a zero or negative credit uses the plain text without an
            // amount.
            val body = if (referralCredit > 0.0) {
                String.format(Translations.get("referral_late_body", lang), referralCredit.toInt())
            } else {
                Translations.get("referral_late_body_plain", lang)
            }
            Text(
                body,
                modifier = Modifier.testTag("referral_late_body"),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // A null, zero or negative deadline hides the line, so a missing date never appears as
            // a real one.
            if (deadlineMs != null && deadlineMs > 0L) {
                val deadline = "⏳ " + String.format(
                    Translations.get("referral_late_until", lang), ReferralLate.day(deadlineMs),
                )
                Text(
                    deadline,
                    modifier = Modifier.testTag("referral_late_until"),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            Text(
                Translations.get("referral_late_input", lang),
                modifier = Modifier.testTag("referral_late_input_label"),
                style = MaterialTheme.typography.labelLarge,
                fontWeight = FontWeight.Bold,
            )
            // The field is disabled while busy and marked as an error whenever state.error is
            // non-null, matching the message shown below it.
            OutlinedTextField(
                value = state.input,
                onValueChange = remember(state) {
                    {
                        // Filtre la saisie du parrain et efface l'erreur en cours.
                        state.input = AppConditions.cleanReferrerInput(it)
                        // Any edit clears the current error, so a message about a rejected code
                        // disappears as soon as the user changes the input.
                        state.error = null
                    }
                },
                modifier = Modifier.fillMaxWidth().testTag("referral_late_input"),
                enabled = !state.busy,
                leadingIcon = { Text("#") },
                isError = state.error != null,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Characters,
                    keyboardType = KeyboardType.Text,
                ),
                singleLine = true,
            )
            // Shown only while an error exists; the empty-input check and a rejected claim both
            // set this same field.
            state.error?.let { err ->
                Text(
                    "⚠ $err",
                    modifier = Modifier.testTag("referral_late_error"),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold,
                )
            }
            Button(
                onClick = onSubmit,
                modifier = Modifier.fillMaxWidth().heightIn(min = 46.dp)
                    .testTag("referral_late_validate"),
                enabled = !state.busy,
                shape = RoundedCornerShape(12.dp),
            ) {
                // While busy, the button shows a small white spinner and the sending label in
                // place of the validate label, and the button itself is disabled.
                if (state.busy) {
                    CircularProgressIndicator(Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                }
                Text(
                    Translations.get(if (state.busy) "referral_late_sending" else "referral_late_validate", lang),
                    modifier = Modifier.testTag("referral_late_validate_label"),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/** Bandeau de confirmation refermable après un parrainage accepté. */
@Composable
private fun ReferralDoneBanner(message: String, lang: String, onClose: () -> Unit, modifier: Modifier = Modifier) {
    // The message text takes the remaining width through its weight, so the close button stays at
    // the end of the row even when the text is long.
    Row(
        modifier.fillMaxWidth()
            .background(Color(0xFFE7F6EC), RoundedCornerShape(12.dp))
            .padding(12.dp)
            .testTag("referral_done"),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("✅", fontSize = 20.sp)
        Spacer(Modifier.width(10.dp))
        Text(
            message,
            modifier = Modifier.weight(1f).testTag("referral_done_message"),
            color = Color(0xFF15803D),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
        )
        // onClose comes from the section and sets state.closed, after which the section renders
        // nothing for this state.
        TextButton(onClick = onClose, modifier = Modifier.testTag("referral_done_close")) {
            Text(Translations.get("referral_done_close", lang), fontWeight = FontWeight.Bold)
        }
    }
}
