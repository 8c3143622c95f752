package com.example.ui.screens.sender

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.components.VerificationCard
import com.example.ui.components.fmt
import com.example.ui.screens.TermsScreen
import com.example.ui.util.LdShare
import com.example.ui.viewmodel.DeliveryViewModel

/** NORTEX help line (call and WhatsApp), as the help texts give it. */
private const val HELP_PHONE = "0500 00 00 00"

/**
 * The sender's account: history, language, notifications, terms, help, privacy, the verified
 * badge and "become a courier".
 */
@Composable
fun AccountScreen165(
    vm: DeliveryViewModel,
    lang: String,
    snap: SenderAccountState.Snapshot,
    ordersCount: Int,
    foodCount: Int,
    onClose: () -> Unit,
    onOpenHistory: () -> Unit,
) {
    val ctx = LocalContext.current
    val privacy by vm.privacySettings.collectAsState()
    val name by vm.senderNameInput.collectAsState()
    val phone = vm.registeredSenderPhone()
    val conditions by vm.conditions.collectAsState()
    var showTerms by remember { mutableStateOf(false) }
    var askWipe by remember { mutableStateOf(false) }
    var showBecome by remember { mutableStateOf(false) }
    if (showTerms) {
        TermsScreen(lang, conditions, { vm.setLanguage(it) }, {}, readOnly = true, onClose = { showTerms = false })
        return
    }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).testTag("account_root")) {
        SxHeader(tr("x_ac_title", lang), backLabel = tr("x_back", lang), onBack = onClose, testTag = "account_title")
        Column(Modifier.padding(horizontal = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Text(name.ifBlank { "—" }, fontSize = Sx.big, fontWeight = FontWeight.ExtraBold)
            Text(phone, fontSize = Sx.body, color = MaterialTheme.colorScheme.onSurfaceVariant)
            if (snap.verified) SxBanner(tr("x_ac_verified", lang), BannerKind.GREEN, tag = "account_verified")
            else VerificationCard("SENDER", name, phone, false, lang)
            AccountRow(tr("x_ac_hist", lang), fmt(tr("x_ac_hist_s", lang), ordersCount.toString(), foodCount.toString()),
                "account_history", onOpenHistory)
            Text(tr("x_ac_lang", lang), fontWeight = FontWeight.ExtraBold, fontSize = Sx.small)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf("fr" to "Français", "ar" to "العربية", "en" to "English").forEach { (code, label) ->
                    SxChip(label, lang == code, { vm.setLanguage(code) }, Modifier.weight(1f), "account_lang_$code")
                }
            }
            SwitchRow(tr("x_ac_notif", lang), privacy.allowNotificationPermission, "account_notif") {
                vm.updatePrivacySettings(privacy.copy(allowNotificationPermission = it))
            }
            AccountRow(tr("x_ac_terms", lang), null, "account_terms") { showTerms = true }
            AccountRow(tr("x_ac_help", lang), tr("x_ac_help_s", lang), "account_help") {
                LdShare.whatsApp(ctx, HELP_PHONE, fmt(tr("x_help_msg", lang), name.ifBlank { "—" }, phone.ifBlank { "—" }))
            }
            Text(tr("x_ac_priv", lang), fontWeight = FontWeight.ExtraBold, fontSize = Sx.small)
            SwitchRow(tr("x_priv_phone", lang), !privacy.showPhoneNumberToCourier, "account_priv_phone") {
                vm.updatePrivacySettings(privacy.copy(showPhoneNumberToCourier = !it))
            }
            SwitchRow(tr("x_priv_name", lang), !privacy.showRealNameToCourier, "account_priv_name") {
                vm.updatePrivacySettings(privacy.copy(showRealNameToCourier = !it))
            }
            AccountRow(tr("x_priv_settings", lang), null, "account_priv_settings") {
                runCatching {
                    ctx.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + ctx.packageName))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
            AccountRow(tr("x_priv_wipe", lang), null, "account_wipe") { askWipe = true }
            AccountRow(tr("x_ac_courier", lang), tr("x_ac_courier_s", lang), "account_become") { showBecome = true }
        }
    }
    if (askWipe) AlertDialog(
        onDismissRequest = { askWipe = false },
        title = { Text(tr("x_wipe_title", lang)) }, text = { Text(tr("x_wipe_msg", lang)) },
        confirmButton = { TextButton(onClick = { askWipe = false; vm.clearAllOrders() }, modifier = Modifier.testTag("account_wipe_ok")) { Text(tr("x_yes", lang), color = Sx.red) } },
        dismissButton = { TextButton(onClick = { askWipe = false }) { Text(tr("x_no", lang)) } },
    )
    if (showBecome) AlertDialog(
        onDismissRequest = { showBecome = false },
        title = { Text(tr("x_become_t", lang)) }, text = { Text(tr("x_become_b", lang)) },
        confirmButton = { TextButton(onClick = {
            showBecome = false
            LdShare.whatsApp(ctx, HELP_PHONE, fmt(tr("x_become_msg", lang), name.ifBlank { "—" }, phone.ifBlank { "—" }))
        }) { Text(tr("x_become_wa", lang)) } },
        dismissButton = { TextButton(onClick = {
            showBecome = false
            runCatching { ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + HELP_PHONE.filter { it.isDigit() })).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
        }) { Text(tr("x_become_call", lang)) } },
    )
}

@Composable
private fun AccountRow(title: String, sub: String?, tag: String, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth().clip(sxShape).background(MaterialTheme.colorScheme.surfaceVariant)
        .clickable(onClick = onClick).padding(14.dp).testTag(tag)) {
        Text(title, fontSize = Sx.body, fontWeight = FontWeight.Bold)
        if (sub != null) Text(sub, fontSize = Sx.small, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
private fun SwitchRow(title: String, checked: Boolean, tag: String, onChange: (Boolean) -> Unit) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), fontSize = Sx.body)
        Switch(checked, onChange, Modifier.testTag(tag))
    }
}
