package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.example.api.AdminApi
import com.example.api.AdminCourier
import com.example.data.model.AdminSettings
import com.example.ui.components.Translations
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The ADMIN workspace: the desk opens behind the PIN of [AdminSettings]; [onExit] leaves from the
 * PIN prompt. Sections and labels follow [ComposableSingletons].
 */
@Composable
fun AdminDesk(viewModel: DeliveryViewModel, onExit: () -> Unit = {}) {
    val settings by viewModel.adminSettings.collectAsState()
    val privacy by viewModel.privacySettings.collectAsState()
    var unlocked by rememberSaveable { mutableStateOf(false) }
    if (unlocked) AdminConsole(viewModel, settings, privacy.language)
    else AdminPinGate(settings.adminPin, privacy.language, onUnlock = { unlocked = true }, onCancel = onExit)
}

@Composable
private fun AdminPinGate(pin: String, lang: String, onUnlock: () -> Unit, onCancel: () -> Unit) {
    var entered by remember { mutableStateOf("") }
    var denied by remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxSize().padding(28.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Icon(Icons.Default.Lock, contentDescription = null, modifier = Modifier.size(40.dp), tint = MaterialTheme.colorScheme.primary)
        Text(Translations.get("auth_required", lang), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text(Translations.get("auth_instructions", lang))
        OutlinedTextField(
            value = entered,
            onValueChange = { entered = it; denied = false },
            label = { Text(Translations.get("enter_4_digit", lang)) },
            singleLine = true,
            isError = denied,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        )
        if (denied) Text(Translations.get("access_denied", lang), color = MaterialTheme.colorScheme.error)
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            TextButton(onClick = onCancel) { Text(Translations.get("cancel", lang)) }
            Button(onClick = { if (entered == pin) onUnlock() else denied = true }) { Text(Translations.get("verify", lang)) }
        }
    }
}

/** Colour presets offered beside the branding fields. */
private val palettes = listOf(
    BrandingPalette("Default", AdminSettings().primaryColorHex, AdminSettings().secondaryColorHex),
    BrandingPalette("Ocean", "#0061A4", "#001D36"),
    BrandingPalette("Forest", "#2E7D32", "#1B5E20"),
    BrandingPalette("Sunset", "#E65100", "#BF360C"),
)

private fun hexColor(hex: String): Color =
    runCatching { Color(android.graphics.Color.parseColor(hex)) }.getOrDefault(Color.Gray)

@Composable
private fun AdminConsole(viewModel: DeliveryViewModel, settings: AdminSettings, lang: String) {
    val scope = rememberCoroutineScope()
    val drivers by viewModel.allDrivers.collectAsState()
    val requests by viewModel.allRequests.collectAsState()

    // Server login: its token publishes the tariffs and approves couriers.
    val token = remember { mutableStateOf<String?>(null) }
    var password by remember { mutableStateOf("") }
    var loginError by remember { mutableStateOf<String?>(null) }
    val publishOk = remember { mutableStateOf(false) }
    val publishMsg = remember { mutableStateOf("") }

    var base by remember(settings.basePrice) { mutableStateOf(settings.basePrice.toString()) }
    var perKm by remember(settings.pricePerKm) { mutableStateOf(settings.pricePerKm.toString()) }
    var includedKm by remember(settings.includedKm) { mutableStateOf(settings.includedKm.toString()) }
    var m1 by remember(settings.multiplierUnder1kg) { mutableStateOf(settings.multiplierUnder1kg.toString()) }
    var m5 by remember(settings.multiplier1to5kg) { mutableStateOf(settings.multiplier1to5kg.toString()) }
    var m10 by remember(settings.multiplier5to10kg) { mutableStateOf(settings.multiplier5to10kg.toString()) }
    var mOver by remember(settings.multiplierOver10kg) { mutableStateOf(settings.multiplierOver10kg.toString()) }
    var brand by remember(settings.brandName) { mutableStateOf(settings.brandName) }
    var primary by remember(settings.primaryColorHex) { mutableStateOf(settings.primaryColorHex) }
    var accent by remember(settings.secondaryColorHex) { mutableStateOf(settings.secondaryColorHex) }
    var newPin by remember { mutableStateOf("") }
    var confirmPin by remember { mutableStateOf("") }

    val couriers = remember { mutableStateOf<List<AdminCourier>>(emptyList()) }
    val loading = remember { mutableStateOf(false) }
    val approvalError = remember { mutableStateOf<String?>(null) }
    val busyId = remember { mutableStateOf<Long?>(null) }
    LaunchedEffect(token.value) {
        token.value?.let { courierApprovalsCardReload(it, scope, loading, approvalError, couriers) }
    }

    val number = KeyboardOptions(keyboardType = KeyboardType.Decimal)
    LazyColumn(
        Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item(content = ComposableSingletons.headerCard)

        item(content = ComposableSingletons.metricsHeading)
        item {
            val bars = requests.groupingBy { it.status }.eachCount().map { (k, v) -> ChartBarData(k, v.toDouble()) }
            val max = bars.maxOfOrNull { it.value } ?: 1.0
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                bars.forEach { bar ->
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(bar.label, modifier = Modifier.width(110.dp), style = MaterialTheme.typography.bodySmall)
                        Box(
                            Modifier.weight(1f).height(14.dp)
                        ) {
                            Box(
                                Modifier.fillMaxWidth((bar.value / max).toFloat()).height(14.dp)
                                    .background(MaterialTheme.colorScheme.primary)
                            )
                        }
                        Text(" ${bar.value.toInt()}", style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }

        item {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = password,
                    onValueChange = { password = it; loginError = null },
                    label = { Text(Translations.get("sec_passcode", lang)) },
                    singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    modifier = Modifier.weight(1f),
                )
                if (token.value != null) Icon(Icons.Default.Check, contentDescription = null, tint = Color(0xFF2E7D32))
                Button(onClick = {
                    scope.launch {
                        AdminApi.login(password)
                            .onSuccess { token.value = it; loginError = null }
                            .onFailure { token.value = null; loginError = it.message }
                    }
                }) { Text(Translations.get("verify", lang)) }
            }
            loginError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }

        item(content = ComposableSingletons.tariffsHeading)
        item {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedTextField(base, { base = it }, label = ComposableSingletons.baseTariffLabel, keyboardOptions = number, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(perKm, { perKm = it }, label = ComposableSingletons.perKmLabel, keyboardOptions = number, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(
                    includedKm, { includedKm = it }, label = ComposableSingletons.includedKmLabel,
                    supportingText = ComposableSingletons.includedKmHint, keyboardOptions = number, modifier = Modifier.fillMaxWidth(),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    OutlinedTextField(m1, { m1 = it }, label = ComposableSingletons.under1kgLabel, keyboardOptions = number, modifier = Modifier.weight(1f))
                    OutlinedTextField(m5, { m5 = it }, label = ComposableSingletons.from1to5kgLabel, keyboardOptions = number, modifier = Modifier.weight(1f))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    OutlinedTextField(m10, { m10 = it }, label = ComposableSingletons.from5to10kgLabel, keyboardOptions = number, modifier = Modifier.weight(1f))
                    OutlinedTextField(mOver, { mOver = it }, label = ComposableSingletons.over10kgLabel, keyboardOptions = number, modifier = Modifier.weight(1f))
                }
                Button(
                    onClick = {
                        val parsed = settings.copy(
                            basePrice = base.toDoubleOrNull() ?: settings.basePrice,
                            pricePerKm = perKm.toDoubleOrNull() ?: settings.pricePerKm,
                            includedKm = includedKm.toDoubleOrNull() ?: settings.includedKm,
                            multiplierUnder1kg = m1.toDoubleOrNull() ?: settings.multiplierUnder1kg,
                            multiplier1to5kg = m5.toDoubleOrNull() ?: settings.multiplier1to5kg,
                            multiplier5to10kg = m10.toDoubleOrNull() ?: settings.multiplier5to10kg,
                            multiplierOver10kg = mOver.toDoubleOrNull() ?: settings.multiplierOver10kg,
                        )
                        viewModel.updateAdminRules(parsed)
                        // Logged in: the same tariffs go to every sender app.
                        token.value?.let { tk -> scope.launch { publishTariffs(viewModel, tk, parsed, publishOk, publishMsg) } }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletons.applyRulesContent,
                )
                if (publishMsg.value.isNotEmpty()) Text(
                    publishMsg.value,
                    color = if (publishOk.value) Color(0xFF2E7D32) else MaterialTheme.colorScheme.error,
                )
            }
        }

        item(content = ComposableSingletons.brandingHeading)
        item {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedTextField(brand, { brand = it }, label = ComposableSingletons.brandNameLabel, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(primary, { primary = it }, label = ComposableSingletons.primaryHexLabel, modifier = Modifier.fillMaxWidth())
                OutlinedTextField(accent, { accent = it }, label = ComposableSingletons.accentHexLabel, modifier = Modifier.fillMaxWidth())
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    palettes.forEach { p ->
                        Box(
                            Modifier.size(32.dp).clip(CircleShape).background(hexColor(p.pColor))
                                .semantics { contentDescription = p.name }
                                .clickable { primary = p.pColor; accent = p.sColor }
                        )
                    }
                }
                Button(
                    onClick = { viewModel.updateAdminRules(settings.copy(brandName = brand, primaryColorHex = primary, secondaryColorHex = accent)) },
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletons.applyBrandingContent,
                )
            }
        }

        item {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                OutlinedTextField(
                    newPin, { newPin = it }, label = ComposableSingletons.newPinLabel,
                    placeholder = ComposableSingletons.newPinPlaceholder, singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    confirmPin, { confirmPin = it }, label = ComposableSingletons.confirmPinLabel,
                    placeholder = ComposableSingletons.confirmPinPlaceholder, singleLine = true,
                    isError = confirmPin.isNotEmpty() && confirmPin != newPin,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword), modifier = Modifier.fillMaxWidth(),
                )
                Button(
                    onClick = {
                        if (newPin.isNotEmpty() && newPin == confirmPin) {
                            viewModel.updateAdminRules(settings.copy(adminPin = newPin))
                            newPin = ""; confirmPin = ""
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    content = ComposableSingletons.updatePinContent,
                )
            }
        }

        item(content = ComposableSingletons.fleetHeading)
        item {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        if (loading.value) CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                        Spacer(Modifier.weight(1f))
                        IconButton(
                            onClick = { token.value?.let { courierApprovalsCardReload(it, scope, loading, approvalError, couriers) } },
                            enabled = token.value != null,
                            content = ComposableSingletons.reloadIcon,
                        )
                    }
                    approvalError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    couriers.value.forEach { c ->
                        Text("${c.fullName} · ${c.phone} · ${c.vehicleType}", fontWeight = FontWeight.Bold)
                        Text(c.status, style = MaterialTheme.typography.bodySmall)
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            val tk = token.value
                            Button(
                                onClick = {
                                    if (tk != null) {
                                        busyId.value = c.id
                                        scope.launch { courierApprovalAction(tk, c, "approve", busyId, scope, loading, approvalError, couriers) }
                                    }
                                },
                                enabled = busyId.value != c.id,
                                content = ComposableSingletons.approveLabel,
                            )
                            OutlinedButton(
                                onClick = {
                                    if (tk != null) {
                                        busyId.value = c.id
                                        scope.launch { courierApprovalAction(tk, c, "reject", busyId, scope, loading, approvalError, couriers) }
                                    }
                                },
                                enabled = busyId.value != c.id,
                                content = ComposableSingletons.rejectLabel,
                            )
                        }
                    }
                }
            }
        }
        items(drivers, key = { it.id }) { dr ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text("${dr.name} · ${dr.vehicleType}", fontWeight = FontWeight.Bold)
                    Text("${dr.earningsToday.toInt()} DA · ${dr.walletBalance.toInt()} DA", style = MaterialTheme.typography.bodySmall)
                }
                Button(onClick = PayoutAction(viewModel, dr), content = ComposableSingletons.payoutContent)
            }
        }

        item {
            OutlinedButton(
                onClick = { viewModel.resetSystem() },
                modifier = Modifier.fillMaxWidth(),
                content = ComposableSingletons.factoryResetContent,
            )
        }
    }
}

/** Loads the courier accounts awaiting review into [couriers]; a failure leaves its message in [error]. */
internal fun courierApprovalsCardReload(
    adminToken: String,
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    couriers: MutableState<List<AdminCourier>>,
) {
    scope.launch {
        loading.value = true
        error.value = null
        AdminApi.listCouriers(adminToken)
            .onSuccess { couriers.value = it }
            .onFailure { error.value = it.message }
        loading.value = false
    }
}
