/*
 * Shows a Material 3 confirmation dialog with a title row, a body message, a filled confirm button
 * and a text dismiss button. The caller owns visibility: the dialog only reports events through
 * the two callbacks. The confirm button calls onConfirm. The dismiss button and the dialog's own
 * dismiss request both call onDismissRequest. Each button gets a test tag so UI tests can find it.
 */
package com.example.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Default colours read MaterialTheme when the dialog is composed, so they follow the current
 * theme. Setting confirmEnabled to false disables only the confirm button, and the dialog can
 * still be cancelled.
 */
@Composable
fun ShieldConfirmationDialog(
    onDismissRequest: () -> Unit,
    onConfirm: () -> Unit,
    title: String,
    message: String,
    confirmText: String = "Confirm",
    dismissText: String = "Cancel",
    icon: ImageVector? = null,
    iconTint: Color = MaterialTheme.colorScheme.primary,
    containerColor: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
    confirmEnabled: Boolean = true,
    confirmTestTag: String = "dialog_confirm_btn",
    dismissTestTag: String = "dialog_dismiss_btn",
) {
    // The dismiss button passes onDismissRequest straight through, so cancelling and dismissing
    // the dialog run the same caller code.
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            Button(
                onClick = onConfirm,
                modifier = Modifier.testTag(confirmTestTag),
                enabled = confirmEnabled,
                colors = ButtonDefaults.buttonColors(
                    containerColor = containerColor,
                    contentColor = contentColor
                )
            ) {
                Text(text = confirmText, fontWeight = FontWeight.Bold)
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismissRequest,
                modifier = Modifier.testTag(dismissTestTag)
            ) {
                Text(text = dismissText)
            }
        },
        title = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // When icon is null, the row holds only the title. spacedBy adds its 8dp gap only
                // between children, so no gap appears before the title.
                if (icon != null) {
                    // The content description stays the same whatever icon is passed in.
                    Icon(
                        imageVector = icon,
                        contentDescription = "Dialog Icon",
                        modifier = Modifier.size(24.dp),
                        tint = iconTint
                    )
                }
                // The title is bold on top of the titleMedium style, so it stands out from the
                // bodyMedium message below it.
                Text(
                    text = title,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
            }
        },
        text = {
            Text(
                text = message,
                lineHeight = 20.sp,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    )
}
