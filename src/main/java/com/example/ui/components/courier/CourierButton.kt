package com.example.ui.components.courier

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The kit's button: a rounded, at least 52 dp tall (60 dp when [large]) button in one of the
 * [CourierBtn] variants, with an optional leading [icon].
 */
@Composable
fun CourierButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: CourierBtn = CourierBtn.Primary,
    enabled: Boolean = true,
    icon: ImageVector? = null,
    large: Boolean = false,
    testTag: String? = null,
) {
    // Fill and content colour per variant; Outline keeps a white fill and draws a primary border.
    val (bg, fg) = when (variant) {
        CourierBtn.Primary -> CourierColors.primary to Color.White
        CourierBtn.Outline -> Color.White to CourierColors.primary
        CourierBtn.Green -> CourierColors.green to Color.White
        CourierBtn.Grey -> CourierColors.page to CourierColors.ink
        CourierBtn.Warn -> CourierColors.redSoft to CourierColors.red
        CourierBtn.WhatsApp -> CourierColors.whatsApp to Color.White
    }
    Button(
        onClick = onClick,
        modifier = modifier
            .heightIn(min = if (large) 60.dp else 52.dp)
            .let { if (testTag != null) it.testTag(testTag) else it },
        enabled = enabled,
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = bg,
            contentColor = fg,
            disabledContainerColor = bg.copy(alpha = 0.45f),
            disabledContentColor = fg.copy(alpha = 0.7f),
        ),
        border = if (variant == CourierBtn.Outline) BorderStroke(2.dp, CourierColors.primary) else null,
        contentPadding = PaddingValues(horizontal = 18.dp, vertical = 10.dp),
    ) {
        if (icon != null) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp))
            Spacer(Modifier.width(8.dp))
        }
        Text(
            text,
            fontSize = if (large) 19.sp else 17.sp,
            fontWeight = FontWeight.ExtraBold,
            lineHeight = 22.sp,
            textAlign = TextAlign.Center,
        )
    }
}
