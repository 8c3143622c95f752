package com.example.ui.screens.courier

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.data.model.VehicleType
import com.example.ui.components.Translations
import com.example.ui.components.fmt
import com.example.ui.components.courier.CourierBtn
import com.example.ui.components.courier.CourierButton
import com.example.ui.components.courier.CourierColors
import com.example.ui.components.courier.CourierHeader
import com.example.ui.components.courier.CourierIcons
import com.example.ui.screens.ldCourierBlockText
import com.example.ui.viewmodel.DeliveryViewModel

/**
 * Account / settings tab: profile sections, settings rows and pushed sub-pages
 * ("early return" routing), plus the test-account switch row.
 *
 * While a page is selected (initially `initialPage`) the tab renders the matching
 * full-screen sub-page and back pops to the list.
 */
@Composable
fun AccountTab(
    data: AccountData,
    viewModel: DeliveryViewModel,
    onToggleOnline: (Boolean) -> Unit,
    onSwitchToSender: () -> Unit,
    onPickVehicle: (VehicleType) -> Unit,
    modifier: Modifier = Modifier,
    initialPage: AccountPage? = null,
) {
    // rememberSaveable keeps the open sub-page across recreation; initialPage is read only on
    // first composition, so later changes to it are ignored.
    var page by rememberSaveable { mutableStateOf(initialPage) }
    val t: (String) -> String = { key -> Translations.get(key, data.lang) }
    // Copied to a local val because a delegated var cannot be smart-cast; this gives a non-null
    // page for the sub-page call.
    val current = page
    if (current != null) {
        // Registered only while a sub-page is open, so back on the list itself falls through to
        // outer handlers.
        BackHandler { page = null }
        AccountPageScreen(
            page = current,
            data = data,
            viewModel = viewModel,
            onBack = { page = null },
            onPickVehicle = onPickVehicle,
            modifier = modifier,
        )
        // Early return: the list below leaves composition, so state remembered inside it, such as
        // the scroll position, is dropped and starts fresh when back pops to the list.
        return
    }
    // Read here, in composition, because the WhatsApp click lambda cannot read a CompositionLocal
    // itself.
    val context = LocalContext.current
    Column(
        modifier
            .fillMaxSize()
            .testTag("account_tab"),
    ) {
        CourierHeader(t("c_acct_title"), testTag = "account_header")
        // weight(1f) gives the body the space left below the header, so only the body scrolls and
        // the header stays fixed.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(CourierColors.page)
                .verticalScroll(rememberScrollState())
                .padding(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            IdentityCard(data)
            // Shown while push notifications are paused.
            if (data.info?.pushPaused == true) {
                PausedBand(data.lang)
            }
            OnlineToggle(data, onToggleOnline)
            EarnedCard(data) { page = SubPage.PAGE_EARNED }
            MoneyCard(data)
            // Settings group card.
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(Color.White)
                    .border(1.dp, CourierColors.line, RoundedCornerShape(18.dp)),
            ) {
                RowItem(
                    CourierIcons.clock, t("c_row_history"), historySub(data), "row_history",
                    onClick = { page = SubPage.PAGE_HISTORY },
                )
                RowItem(
                    CourierIcons.trophy, t("c_row_rank"), rankSub(data), "row_rank",
                    onClick = { page = SubPage.PAGE_RANK },
                )
                RowItem(
                    CourierIcons.gift, t("c_row_ref"), refSub(data), "row_ref",
                    note = lateRefSub(data),
                    onClick = { page = SubPage.PAGE_REF },
                )
                // Long-distance trips row, shown only when long-distance is enabled.
                if (data.ldEnabled) {
                    // With a block, the row shows its text, which is empty if ldCourierBlockText
                    // returns null, and opens the external signup. Without one it pushes the trips
                    // page.
                    val hasBlock = data.ldBlock != null
                    RowItem(
                        CourierIcons.route, t("c_row_trips"),
                        if (hasBlock) ldCourierBlockText(data.ldBlock, data.lang) ?: ""
                        else t("c_row_trips_none"),
                        "row_trips",
                        externalIcon = hasBlock,
                        onClick = {
                            if (hasBlock) {
                                openTripSignup(data.lang)
                            } else {
                                page = SubPage.PAGE_TRIPS
                            }
                        },
                    )
                }
                // The badge is null when no vehicle is pending, so the row then shows no badge.
                RowItem(
                    CourierIcons.car, t("c_row_vehicle"),
                    data.approvedVehicle.emoji + " " + t(data.approvedVehicle.labelKey),
                    "row_vehicle",
                    badge = data.pendingVehicle?.let {
                        // Requested vehicle that is not active yet.
                        fmt(t("c_vehicle_pending"), t(it.labelKey)) to false
                    },
                    onClick = { page = SubPage.PAGE_VEHICLE },
                )
                // Certification row — certified = green check.
                RowItem(
                    CourierIcons.shield, t("c_row_cert"), null, "row_cert",
                    tone = if (data.certified) Tone.GREEN else Tone.AMBER,
                    badge = (if (data.certified) "✓ " + t("c_cert_yes") else t("c_cert_no")) to data.certified,
                    onClick = { page = SubPage.PAGE_CERT },
                )
                // WhatsApp button below the row while not certified.
                if (!data.certified) {
                    // Sits inside the settings card, directly under the certification row it
                    // belongs to.
                    Box(
                        Modifier.padding(start = 14.dp, end = 14.dp, bottom = 14.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        CourierButton(
                            t("certif_send"),
                            { sendCertWhatsApp(context, data, data.lang) },
                            modifier = Modifier.fillMaxWidth(),
                            variant = CourierBtn.WhatsApp,
                            leading = CourierIcons.message,
                            large = true,
                            testTag = "cert_whatsapp",
                        )
                    }
                }
                RowItem(
                    CourierIcons.globe, t("c_language"), languageName(data.lang), "row_language",
                    onClick = { page = SubPage.PAGE_LANGUAGE },
                )
                RowItem(
                    CourierIcons.list, t("c_prefs_title"), null, "row_prefs",
                    onClick = { page = SubPage.PAGE_PREFS },
                )
                // The chevron is hidden for test accounts, where the sender-mode row follows.
                RowItem(
                    CourierIcons.help, t("c_row_help"), t("c_row_help_sub"), "row_help", chevron = !data.testAccount,
                    onClick = { page = SubPage.PAGE_HELP },
                )
                // This row leaves the tab through onSwitchToSender instead of setting page, so no
                // sub-page is pushed.
                if (data.testAccount) {
                    RowItem(
                        CourierIcons.user, t("c_mode_exp"), t("c_mode_sub"), "row_mode_sender",
                        chevron = true, badge = t("c_test_pill") to false,
                        onClick = onSwitchToSender,
                    )
                }
            }
            AccountFooter(data.lang)
        }
    }
}
