/*
 * Renders a sender sign-up form with name and phone fields, checks both locally, and calls
 * onSubmit with trimmed values only when both checks pass. Errors stay hidden until the first
 * press of the continue button sets tried, so an untouched form shows no red fields. The phone
 * field filters each edit, so its state only holds isDigit characters, '+' and spaces, at most 20
 * of them. A refusal message passed in by the caller appears as a red banner above the button.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.screens.sender.BannerKind
import com.example.ui.screens.sender.Sx
import com.example.ui.screens.sender.SxBanner
import com.example.ui.screens.sender.SxButton
import com.example.ui.screens.sender.tr
import com.example.ui.util.asciiDigits
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Icon

/**
 * Kept at top level so every recomposition hands leadingIcon the same lambda instance instead of a
 * new one.
 */
val personIconLambda = @Composable { Icon(Icons.Default.Person, contentDescription = null) }

val phoneIconLambda = @Composable { Icon(Icons.Default.Phone, contentDescription = null) }

/**
 * Sender sign-up: full name and phone. The server's refusal of an earlier attempt (e.g. the number
 * belongs to a courier) is shown above the button.
 */
@Composable
fun SenderVerificationScreen(
    lang: String,
    onSubmit: (name: String, phone: String) -> Unit,
    modifier: Modifier = Modifier,
    refusalMessage: String? = null,
) {
    // rememberSaveable keeps the typed text across configuration changes such as rotation.
    var name by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    // Set by the first button press and never reset, so from then on the error state follows each
    // edit live.
    var tried by rememberSaveable { mutableStateOf(false) }
    // Length is measured after trimming: " A " gives 1 and fails, while " Al " gives 2 and passes.
    val nameOk = name.trim().length >= 2
    // Only digits count, so '+' and spaces add nothing: "+998 90 123" has 8 digits and fails, and
    // one more digit makes it pass.
    val phoneOk = phone.asciiDigits().count { it.isDigit() } >= 9
    Column(
        modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState()).padding(horizontal = 24.dp, vertical = 28.dp)
            .testTag("sender_signup_screen"),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Text(tr("x_su_title", lang), fontSize = Sx.big, fontWeight = FontWeight.ExtraBold, lineHeight = 34.sp)
        Text(tr("x_su_sub", lang), fontSize = Sx.body, color = MaterialTheme.colorScheme.onSurfaceVariant)
        OutlinedTextField(
            value = name, onValueChange = { name = it },
            label = { Text(tr("x_su_name", lang)) }, leadingIcon = personIconLambda, singleLine = true,
            isError = tried && !nameOk,
            supportingText = if (tried && !nameOk) ({ Text(tr("x_su_err_name", lang)) }) else null,
            keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Next),
            modifier = Modifier.fillMaxWidth().testTag("signup_name"),
        )
        // Each edit is rewritten before it is stored: a paste of "(12) 34-5" keeps "12 345", and
        // anything past 20 characters is cut.
        OutlinedTextField(
            value = phone, onValueChange = { phone = it.asciiDigits().filter { c -> c.isDigit() || c == '+' || c == ' ' }.take(20) },
            label = { Text(tr("x_su_phone", lang)) }, leadingIcon = phoneIconLambda, singleLine = true,
            isError = tried && !phoneOk,
            supportingText = if (tried && !phoneOk) ({ Text(tr("x_su_err_phone", lang)) }) else null,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Done),
            modifier = Modifier.fillMaxWidth().testTag("signup_phone"),
        )
        // Shown whenever the caller passes a message, independent of the local checks.
        if (refusalMessage != null) SxBanner(refusalMessage, BannerKind.RED, tag = "signup_refusal")
        // tried is set before the check so a failing press still reveals the field errors; the
        // phone value is trimmed because the filter lets leading and trailing spaces through.
        SxButton(
            tr("x_continue", lang),
            onClick = {
                tried = true
                if (nameOk && phoneOk) onSubmit(name.trim(), phone.trim())
            },
            modifier = Modifier.fillMaxWidth(),
            testTag = "signup_submit",
        )
        // The help line always closes the column, whatever state the form is in.
        Text(tr("x_help", lang), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = Sx.small)
    }
}
