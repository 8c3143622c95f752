package com.example.ui.components

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Support's phone and website from [SupportContact], each opening the dialer or the browser. */
@Composable
fun SupportContactCard(lang: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    OutlinedCard(modifier = modifier.fillMaxWidth().testTag("support_contact_card"), shape = RoundedCornerShape(12.dp)) {
        Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(Translations.get("c_row_help", lang), fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(
                    onClick = { openSupport(context, "tel:${SupportContact.PHONE_DIAL}", Intent.ACTION_DIAL) },
                    modifier = Modifier.testTag("support_call"),
                ) { Text("📞 ${SupportContact.PHONE_DISPLAY}") }
                OutlinedButton(
                    onClick = { openSupport(context, SupportContact.WEBSITE_URL, Intent.ACTION_VIEW) },
                    modifier = Modifier.testTag("support_web"),
                ) { Text("🌐 ${SupportContact.WEBSITE_DISPLAY}") }
            }
        }
    }
}

/** The support phone and website on one small line, under a screen's content. */
@Composable
fun BrandContactFooter(lang: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    Row(modifier = modifier.padding(vertical = 4.dp).testTag("brand_contact_footer"), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        androidx.compose.material3.TextButton(onClick = { openSupport(context, "tel:${SupportContact.PHONE_DIAL}", Intent.ACTION_DIAL) }) {
            Text(SupportContact.PHONE_DISPLAY)
        }
        androidx.compose.material3.TextButton(onClick = { openSupport(context, SupportContact.WEBSITE_URL, Intent.ACTION_VIEW) }) {
            Text(SupportContact.WEBSITE_DISPLAY)
        }
    }
}

// No app for the intent: the tap does nothing.
private fun openSupport(context: android.content.Context, uri: String, action: String) {
    runCatching { context.startActivity(Intent(action, Uri.parse(uri)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
}
