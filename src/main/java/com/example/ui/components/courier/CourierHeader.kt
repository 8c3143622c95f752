package com.example.ui.components.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A tab's fixed top bar: the title, an optional row under it ([content]) and a divider. */
@Composable
fun CourierHeader(
    title: String,
    modifier: Modifier = Modifier,
    testTag: String? = null,
    content: (@Composable RowScope.() -> Unit)? = null,
) {
    Column(
        modifier
            .fillMaxWidth()
            .background(Color.White)
            .let { if (testTag != null) it.testTag(testTag) else it },
    ) {
        Column(Modifier.padding(start = 18.dp, top = 14.dp, end = 18.dp, bottom = 12.dp)) {
            Text(
                title,
                color = CourierColors.ink,
                fontSize = 26.sp,
                fontWeight = FontWeight.ExtraBold,
                lineHeight = 31.sp,
            )
            if (content != null) {
                Row(
                    Modifier.fillMaxWidth().padding(top = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    content = content,
                )
            }
        }
        Box(Modifier.fillMaxWidth().height(1.dp).background(CourierColors.line))
    }
}
