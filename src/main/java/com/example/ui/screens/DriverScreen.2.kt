package com.example.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.ui.viewmodel.DeliveryViewModel

private fun onCourierRegistered(model: DeliveryViewModel, registration: CourierRegistration) {
    model.registerCourier(
        phone = registration.phone,
        name = registration.fullName,
        vehicleType = registration.vehicleType
    )
}

/**
 * These states live at file level, so every composable in this file reads and writes the same
 * values, and they are kept across recompositions.
 */
private var titleText by mutableStateOf("")
private var visibleFlag by mutableStateOf(false)
private var counter by mutableStateOf(0)
private var activeFlag by mutableStateOf(false)
private var amount by mutableStateOf(0.0)
private var enabledFlag by mutableStateOf(false)

private fun incrementCounter() {
    counter = counter + 1
}

private var selectedId by mutableStateOf(0L)
private var inputText by mutableStateOf("")
private var pendingFlag by mutableStateOf(false)
private var cancelTargetId by mutableStateOf<Long?>(null)

private var dialogOpen by mutableStateOf(false)
private var editorOpen by mutableStateOf(false)
private var selectedRequest by mutableStateOf<DeliveryRequest?>(null)
private var sheetOpen by mutableStateOf(false)

private fun dismissCancelPrompt() {
    cancelTargetId = null
}

// Cancels the delivery on the courier's side
private fun confirmCancelDelivery(model: DeliveryViewModel, deliveryId: Long) {
    model.cancelDelivery(deliveryId, "COURIER")
    // Clearing cancelTargetId right after the request closes the prompt without waiting for the
    // result.
    cancelTargetId = null
}

private fun dismissDialog() {
    dialogOpen = false
}

private fun confirmDriverUpdate(model: DeliveryViewModel, profile: DriverProfile) {
    // The profile is sent with averageRating and totalEarnings set to 0.0, whatever the passed
    // profile holds.
    model.updateDriver(profile.copy(averageRating = 0.0, totalEarnings = 0.0))
    dialogOpen = false
}

private var ratingValue by mutableStateOf(0)

private fun dismissSenderRating() {
    selectedRequest = null
}

@Composable
private fun senderRatingTitle(s: String) {
    // Any language code other than "fr" or "ar" falls back to English.
    val title = when (s) {
        "fr" -> "Noter l'expéditeur"
        "ar" -> "قيّم المرسل"
        else -> "Rate the sender"
    }
    Text(title)
}

@Composable
private fun senderRatingContent(s: String, request: DeliveryRequest) {
    Column {
        val prompt = when (s) {
            "fr" -> "Comment était votre échange avec "
            "ar" -> "كيف كان تعاملك مع "
            else -> "How was your delivery for "
        }
        // The prompt ends in a space so the sender name follows it, as in "How was your delivery
        // for Sam?".
        Text(text = "$prompt${request.senderName}?", style = MaterialTheme.typography.bodyMedium)
        Spacer(modifier = Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.Top) {
            for (star in 1..5) {
                IconButton(onClick = { ratingValue = star }) {
                    // A star is filled when its index is at most ratingValue, so tapping star 3
                    // fills stars 1 to 3 and a rating of 0 fills none.
                    val iconTint = if (star <= ratingValue) Color(0xFFFFC107) else MaterialTheme.colorScheme.outlineVariant
                    Icon(Icons.Default.Star, contentDescription = star.toString(), modifier = Modifier.size(34.dp), tint = iconTint)
                }
            }
        }
    }
}

@Composable
private fun rateSenderButton(model: DeliveryViewModel, request: DeliveryRequest, s: String) {
    // Saving stays disabled until a star is picked, so a rating of 0 is never sent.
    TextButton(
        enabled = ratingValue > 0,
        onClick = {
            model.rateSenderForDelivery(request.id, ratingValue)
            selectedRequest = null
        }
    ) {
        val actionLabel = when (s) {
            "fr" -> "Enregistrer"
            "ar" -> "حفظ التقييم"
            else -> "Save rating"
        }
        Text(actionLabel)
    }
}
