package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.Translations
import com.example.ui.components.courier.CourierColors
import com.example.ui.components.courier.CourierIcons

/**
 * A red inline error band with a dismiss button, shown for a failed accept.
 */
@Composable
private fun AcceptErrorBand(text: String, lang: String, onDismiss: () -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier =
            Modifier.fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(CourierColors.redSoft)
                .padding(start = 14.dp, top = 4.dp, bottom = 4.dp)
                .testTag("accept_error"),
    ) {
        Text(
            text = "⚠ $text",
            modifier = Modifier.weight(1f).padding(vertical = 8.dp),
            color = CourierColors.red,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 22.sp,
        )
        // The 48dp box gives a full-size touch target around the 22dp icon. Role.Button makes
        // accessibility services announce it as a button.
        Box(
            modifier =
                Modifier.size(48.dp)
                    .clickable(role = Role.Button, onClick = onDismiss)
                    .testTag("accept_error_dismiss"),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = CourierIcons.close,
                contentDescription = Translations.get("c_dismiss", lang),
                modifier = Modifier.size(22.dp),
                tint = CourierColors.red,
            )
        }
    }
}
