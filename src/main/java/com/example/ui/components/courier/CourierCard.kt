package com.example.ui.components.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.screens.courier.CourierRules

/** White rounded card; a [flash]ing card (a job just arrived) gets a 2 dp primary border. */
@Composable
fun CourierCard(
    modifier: Modifier = Modifier,
    flash: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White)
            .border(
                if (flash) 2.dp else 1.dp,
                if (flash) CourierColors.primary else CourierColors.line,
                RoundedCornerShape(18.dp),
            )
            .padding(16.dp),
        content = content,
    )
}

/** Small rounded label on a tinted background. */
@Composable
fun CourierChip(
    text: String,
    background: Color,
    color: Color,
    modifier: Modifier = Modifier,
) {
    Text(
        text = text,
        modifier = modifier
            .clip(RoundedCornerShape(8.dp))
            .background(background)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = color,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 18.sp,
    )
}

/** The meal-kind pill: [text] is the kind (BOX, PIZZA, BIG_PIZZA); an unknown kind draws nothing. */
@Composable
fun MealKindPill(text: String, lang: String, modifier: Modifier = Modifier) {
    val label = CourierRules.mealKindText(text, lang) ?: return
    CourierChip(label, CourierColors.orangeSoft, CourierColors.orangeInk, modifier)
}

/**
 * One muted notice line with an optional [action] link on its end (for example "Change"); the
 * link calls [onAction].
 */
@Composable
fun InfoLine(
    text: String,
    action: String? = null,
    onAction: () -> Unit = {},
    testTag: String? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(Color.White)
            .border(1.dp, CourierColors.line, RoundedCornerShape(14.dp))
            .padding(horizontal = 14.dp, vertical = 6.dp)
            .let { if (testTag != null) it.testTag(testTag) else it },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text,
            modifier = Modifier.weight(1f).padding(vertical = 6.dp),
            color = CourierColors.muted,
            fontSize = 16.sp,
            lineHeight = 21.sp,
        )
        if (action != null) {
            Text(
                action,
                modifier = Modifier
                    .heightIn(min = 48.dp)
                    .clickable(role = Role.Button, onClick = onAction)
                    .padding(start = 12.dp, top = 13.dp, bottom = 13.dp)
                    .let { if (testTag != null) it.testTag("${testTag}_action") else it },
                color = CourierColors.primary,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = 21.sp,
            )
        }
    }
}
