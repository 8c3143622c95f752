package com.example.ui.components.courier

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit

/** Text that always reads left to right (phone numbers, codes), also inside an RTL layout. */
@Composable
fun LtrText(
    text: String,
    modifier: Modifier = Modifier,
    fontSize: TextUnit = TextUnit.Unspecified,
    weight: FontWeight? = null,
    color: Color = CourierColors.ink,
) {
    // The paragraph itself is set to LTR, so "+213 5.." keeps its order inside RTL screens; the
    // text is left as given (tests and copy see the bare number).
    Text(
        text,
        modifier = modifier,
        color = color,
        fontSize = fontSize,
        fontWeight = weight,
        style = LocalTextStyle.current.copy(textDirection = TextDirection.Ltr),
    )
}

/** Flips a direction-bearing icon (a chevron) horizontally in right-to-left layouts. */
@Composable
fun Modifier.mirrorInRtl(): Modifier =
    if (LocalLayoutDirection.current == LayoutDirection.Rtl) this.scale(scaleX = -1f, scaleY = 1f) else this
