/*
 * Renders a two-step courier signup form in Compose and reports the result through a callback.
 * CourierSignupScreen keeps the form state in remembered locals and switches its body on the
 * current SignupStep. It moves from PHONE to DETAILS only after the phone passes a digit count,
 * and `step` is only ever set forward. The DETAILS step collects a name, a vehicle type and an
 * optional ID photo from the camera contract, re-encoded as base64 JPEG. A non-blank name builds a
 * CourierRegistration for onRegistered, while SectionHeader, StepDots and PrimaryButton are
 * stateless helpers that lay both steps out alike.
 */
package com.example.ui.screens

import android.graphics.Bitmap
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.OutlinedButton
import androidx.compose.ui.platform.LocalContext
import com.example.ui.util.IdPhotoCapture
import java.io.ByteArrayOutputStream
import java.io.File
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.example.ui.components.Translations

/**
 * Declaration order drives StepDots: each entry draws one dot and ordinals decide which dots are
 * lit, so adding or reordering entries changes the indicator.
 */
private enum class SignupStep { PHONE, DETAILS }

/**
 * Courier registration flow, phone first:
 *  1. Phone (to start)   2. Identity + vehicle
 *
 * Themeable via MaterialTheme.colorScheme + the active language ([lang],
 * supports RTL for Arabic). On completion it hands the collected
 * [CourierRegistration] back to [onRegistered].
 */
@Composable
fun CourierSignupScreen(
    lang: String,
    onRegistered: (CourierRegistration) -> Unit,
    modifier: Modifier = Modifier
) {
    // An enum value can go into saved state, so the current step survives rotation and process
    // recreation.
    var step by rememberSaveable { mutableStateOf(SignupStep.PHONE) }

    // The field starts prefilled, and the three digits of that prefix count toward the nine-digit
    // check on continue, so six more typed digits are enough to pass.
    var phone by rememberSaveable { mutableStateOf("+213 ") }
    // Set only by the continue button and cleared on any edit, so the error text disappears as
    // soon as the user types.
    var phoneError by rememberSaveable { mutableStateOf(false) }

    var name by rememberSaveable { mutableStateOf("") }
    // Holds the type key (first element of a chip's Triple), not its label; the default equals the
    // first chip's key, so one chip is selected from the start.
    var vehicle by rememberSaveable { mutableStateOf("SCOOTER") }
    var nameError by rememberSaveable { mutableStateOf(false) }
    val context = LocalContext.current
    // Must outlive the trip to the camera activity, because the result callback reads it to find
    // the file the camera wrote into.
    var idTarget by rememberSaveable { mutableStateOf<File?>(null) }
    // Base64 JPEG of the last good capture, null until one succeeds; held with plain remember, so
    // it survives recomposition but not activity recreation, unlike the saveable fields.
    var idPhoto by remember { mutableStateOf<String?>(null) }
    // A cancelled or failed capture keeps the earlier photo, if any.
    val takeIdPhoto = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val file = idTarget
        // `ok` is false when the camera is cancelled or fails, and `file` is null if no target was
        // ever created.
        if (ok && file != null) {
            // A null bitmap from decodeForOcr skips the update, leaving any earlier photo in
            // place.
            IdPhotoCapture.decodeForOcr(file)?.let { bitmap ->
                val out = ByteArrayOutputStream()
                // Quality 80 on the 0–100 JPEG scale; the boolean result of compress is not
                // checked.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
                // NO_WRAP yields one line with no inserted newlines.
                idPhoto = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
            }
        }
    }

    // Only the exact code "ar" flips to right-to-left; this mirrors Row order and turns
    // Alignment.Start on the vehicle label to the right edge.
    CompositionLocalProvider(
        LocalLayoutDirection provides if (lang == "ar") LayoutDirection.Rtl else LayoutDirection.Ltr
    ) {
        // Padding comes after verticalScroll, so it sits inside the scrolled content and moves
        // with it, while the background covers the full viewport.
        Column(
            modifier = modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(16.dp))
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.Person, contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
            Spacer(Modifier.height(12.dp))
            Text(
                text = Translations.get("signup_title", lang),
                color = MaterialTheme.colorScheme.onBackground,
                fontWeight = FontWeight.ExtraBold,
                style = MaterialTheme.typography.titleLarge
            )
            Spacer(Modifier.height(8.dp))

            StepDots(step)

            Spacer(Modifier.height(20.dp))

            // Only one step's fields are composed at a time; values from PHONE stay in state while
            // DETAILS is shown.
            when (step) {
                SignupStep.PHONE -> {
                    SectionHeader(
                        Translations.get("signup_step_phone", lang),
                        Translations.get("signup_phone_hint", lang)
                    )
                    OutlinedTextField(
                        value = phone,
                        onValueChange = { phone = it; phoneError = false },
                        modifier = Modifier.fillMaxWidth().testTag("signup_phone_input"),
                        leadingIcon = { Icon(Icons.Default.Phone, contentDescription = null) },
                        isError = phoneError,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                        singleLine = true
                    )
                    if (phoneError) {
                        Spacer(Modifier.height(6.dp))
                        Text(
                            text = Translations.get("signup_phone_invalid", lang),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    Spacer(Modifier.height(20.dp))
                    // Only digits are counted and any other characters are allowed: "+213 55 12"
                    // has 7 digits and sets phoneError, while "+213 551234" has 9 and moves to
                    // DETAILS.
                    PrimaryButton(
                        text = Translations.get("signup_continue", lang),
                        testTag = "signup_phone_continue",
                        onClick = {
                            val digits = phone.count { it.isDigit() }
                            if (digits >= 9) step = SignupStep.DETAILS else phoneError = true
                        }
                    )
                }
                SignupStep.DETAILS -> {
                    SectionHeader(
                        Translations.get("signup_step_review", lang),
                        Translations.get("signup_details_hint", lang)
                    )
                    // An empty or whitespace-only name is caught only when Finish is pressed;
                    // editing clears the error.
                    OutlinedTextField(
                        value = name,
                        onValueChange = { name = it; nameError = false },
                        modifier = Modifier.fillMaxWidth().testTag("signup_name_input"),
                        label = { Text(Translations.get("signup_full_name", lang)) },
                        isError = nameError,
                        singleLine = true
                    )
                    Spacer(Modifier.height(14.dp))
                    Text(
                        Translations.get("signup_vehicle", lang),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelLarge,
                        modifier = Modifier.align(Alignment.Start)
                    )
                    Spacer(Modifier.height(8.dp))
                    // Equal-width chips, two per row: every chip gets the same
                    // weight, the same 1-line label and the same height.
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Each Triple is (type key, shown label, leading icon text); the labels
                        // are literal and not looked up in Translations. chunked(2) turns these
                        // four entries into two full rows.
                        listOf(
                            Triple("SCOOTER", "Moto", "\uD83C\uDFCD\uFE0F"),
                            Triple("CAR", "Car", "\uD83D\uDE97"),
                            Triple("VAN", "Van", "\uD83D\uDE9A"),
                            Triple("PICKUP", "Mini-truck", "\uD83D\uDEFB")
                        ).chunked(2).forEach { rowItems: List<Triple<String, String, String>> ->
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.spacedBy(8.dp),
                                verticalAlignment = Alignment.Top,
                            ) {
                                // weight(1f) splits the row width evenly among the chips and any
                                // padding spacer.
                                rowItems.forEach { (type, label, emoji) ->
                                    FilterChip(
                                        selected = vehicle == type,
                                        onClick = { vehicle = type },
                                        label = {
                                            Text(
                                                text = label,
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis,
                                            )
                                        },
                                        leadingIcon = { Text(emoji) },
                                        modifier = Modifier
                                            .weight(1f)
                                            .height(44.dp),
                                    )
                                }
                                // Pad a single chip in an odd-count list so it keeps the
                                // same width as the chips in full rows above it.
                                if (rowItems.size == 1) Spacer(modifier = Modifier.weight(1f))
                            }
                        }
                    }
                    // ID card photo: the camera writes into IdPhotoCapture's file, which is
                    // scaled down and sent with the registration as JPEG base64.
                    Spacer(Modifier.height(14.dp))
                    SectionHeader(
                        Translations.get("signup_step_id", lang),
                        Translations.get("signup_id_hint", lang)
                    )
                    OutlinedButton(
                        onClick = {
                            runCatching {
                                // The file is stored before launch so the callback can find it.
                                // runCatching discards any exception from creating the target or
                                // launching the camera, so a failure leaves the screen unchanged
                                // with no message.
                                val (file, uri) = IdPhotoCapture.newCaptureTarget(context)
                                idTarget = file
                                takeIdPhoto.launch(uri)
                            }
                        },
                        modifier = Modifier.fillMaxWidth().testTag("signup_id_photo")
                    ) {
                        // The prefix switches as soon as idPhoto is non-null, showing that a
                        // capture was kept.
                        Text((if (idPhoto != null) "\u2705 " else "\uD83D\uDCF7 ") + Translations.get("signup_step_id", lang))
                    }
                    // Shown below the photo button rather than under the name field.
                    if (nameError) {
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = Translations.get("signup_name_required", lang),
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    Spacer(Modifier.height(20.dp))
                    PrimaryButton(
                        text = Translations.get("signup_finish", lang),
                        testTag = "signup_finish",
                        onClick = {
                            if (name.isBlank()) {
                                // Leaves the user on DETAILS; nothing is passed to onRegistered.
                                nameError = true
                            } else {
                                // The phone is not checked again here. trim() drops the trailing
                                // space of an untouched prefix, and idPhotoBase64 may be null
                                // because the photo is optional.
                                onRegistered(
                                    CourierRegistration(
                                        phone.trim(), name.trim(), vehicle, idPhotoBase64 = idPhoto
                                    )
                                )
                            }
                        }
                    )
                }
            }
            Spacer(Modifier.height(32.dp))
        }
    }
}

@Composable
private fun SectionHeader(title: String, subtitle: String) {
    // Emits its texts and spacers straight into the caller's Column, so centering depends on that
    // Column's horizontal alignment. It ends with a 16dp gap before the step's first control.
    Text(
        text = title,
        color = MaterialTheme.colorScheme.onBackground,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.titleMedium
    )
    Spacer(Modifier.height(6.dp))
    Text(
        text = subtitle,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall
    )
    Spacer(Modifier.height(16.dp))
}

@Composable
private fun StepDots(step: SignupStep) {
    // One dot per SignupStep entry, laid out in order and mirrored under right-to-left direction.
    Row(
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        SignupStep.entries.forEach { s ->
            val active = s.ordinal <= step.ordinal
            Box(
                modifier = Modifier
                    .size(if (s == step) 10.dp else 8.dp)
                    .clip(CircleShape)
                    .background(
                        if (active) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.outlineVariant
                    )
            )
        }
    }
}

@Composable
private fun PrimaryButton(text: String, testTag: String, onClick: () -> Unit) {
    // Full width at a fixed 52dp height; the testTag passed in lets tests find the button for each
    // step.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().height(52.dp).testTag(testTag),
        shape = RoundedCornerShape(12.dp)
    ) {
        Text(text, fontWeight = FontWeight.Bold)
    }
}
