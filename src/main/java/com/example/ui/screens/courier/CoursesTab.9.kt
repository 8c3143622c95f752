package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.Translations
import com.example.ui.components.courier.CourierButton
import com.example.ui.components.courier.CourierColors
import com.example.ui.components.courier.CourierIcons

@Composable
private fun OfflineCard(lang: String, onGoOnline: () -> Unit) {
    // The outer padding acts as a margin, applied before the clip, so the background and border
    // are drawn with rounded corners. The 18.dp padding comes after the border and insets the
    // content inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White)
            .border(1.dp, CourierColors.line, RoundedCornerShape(18.dp))
            .padding(18.dp)
            .testTag("jobs_offline"),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The two escapes form a single UTF-16 surrogate pair and must stay together, or the text
        // renders as broken characters.
        Text(text = "\uD83D\uDE34", fontSize = 40.sp)
        Text(
            text = Translations.get("c_offline_title", lang),
            color = CourierColors.ink,
            fontSize = 22.sp,
            fontWeight = FontWeight.ExtraBold,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(top = 8.dp, bottom = 6.dp),
            lineHeight = 27.sp
        )
        Text(
            text = Translations.get("c_offline_body", lang),
            color = CourierColors.muted,
            fontSize = 17.sp,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(bottom = 16.dp),
            lineHeight = 24.sp
        )
        // The test tag is how UI tests find this button, so renaming it breaks those lookups.
        CourierButton(
            text = Translations.get("c_go_online", lang),
            onClick = onGoOnline,
            modifier = Modifier.fillMaxWidth(),
            icon = CourierIcons.zap,
            testTag = "go_online_btn"
        )
    }
}

/**
 * The spinner and label are centred as one group, with a 10.dp gap between them.
 */
@Composable
private fun LoadingRow(lang: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 24.dp)
            .testTag("jobs_loading"),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 22.dp size with a 2.dp stroke keeps the spinner about as tall as the 17.sp label.
        CircularProgressIndicator(modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
        Spacer(Modifier.width(10.dp))
        Text(
            text = Translations.get("c_loading", lang),
            color = CourierColors.muted,
            fontSize = 17.sp
        )
    }
}
