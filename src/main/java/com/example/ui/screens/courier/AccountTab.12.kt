package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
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
import com.example.ui.components.courier.CourierColors
import com.example.ui.components.courier.CourierIcons
import com.example.ui.viewmodel.DeliveryViewModel

// Language selection page: lists the available languages as selectable rows
// with a check mark on the current one.
@Composable
private fun LanguagePage(lang: String, viewModel: DeliveryViewModel) {
    // Clip comes before background so the white fill follows the 18dp corners.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White)
            .border(1.dp, CourierColors.line, RoundedCornerShape(18.dp))
    ) {
        // Each entry pairs a code passed to setLanguage with its label. The separator check below
        // assumes exactly three entries, so it must change with this list.
        listOf(
            "fr" to "Français",
            "ar" to "العربية",
            "en" to "English"
        ).forEachIndexed { index, item ->
            val (code, label) = item
            // Clickable comes before padding, so the whole row, padding included, is the tap
            // target; tags come out as "lang_fr", "lang_ar" and "lang_en".
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 64.dp)
                    .clickable(role = Role.RadioButton) { viewModel.setLanguage(code) }
                    .padding(horizontal = 16.dp)
                    .testTag("lang_$code"),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1f takes the free width, pushing the check to the trailing edge.
                Text(
                    text = label,
                    modifier = Modifier.weight(1f),
                    color = CourierColors.ink,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.ExtraBold,
                    lineHeight = 25.sp
                )
                // Only the row whose code equals lang gets the check; if lang matches none, no row
                // is marked.
                if (code == lang) {
                    Icon(
                        CourierIcons.check,
                        contentDescription = null,
                        tint = CourierColors.green,
                        modifier = Modifier.size(26.dp)
                    )
                }
            }
            // Separator between rows, not after the last one
            if (index < 2) Box(Modifier.fillMaxWidth().height(1.dp).background(CourierColors.line))
        }
    }
}
