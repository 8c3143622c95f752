/*
 * Renders the courier's account tab in one of two modes: a scrolling hub of cards and settings
 * rows, or a single full-screen sub-page that replaces the hub. AccountTab keeps the selected page
 * in saveable state. Hub rows and the earnings link set it, and the sub-page's back arrow or the
 * system back button clear it, so only one of the two views is composed at a time. The hub reads
 * everything from the AccountData passed in and translates text with data.lang. Some sub-pages
 * also collect DeliveryViewModel flows or call it directly. Other actions leave through
 * AccountTab's callbacks or Android intents.
 */
package com.example.ui.screens.courier

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.LongDistance
import com.example.data.model.VehicleType
import com.example.util.WhatsAppRegistration
import com.example.ui.components.BalanceDueCard
import com.example.ui.components.BrandContactFooter
import com.example.ui.components.CourierCertificationCard
import com.example.ui.components.CourierEarningsDashboard
import com.example.ui.components.CourierEarningsTiles
import com.example.ui.components.CourierRankingCard
import com.example.ui.components.CourierReferralLateSection
import com.example.ui.components.CourierRewardsCard
import com.example.ui.components.ReferralLate
import com.example.ui.components.Translations
import com.example.ui.components.VehiclePicker
import com.example.ui.components.accountPayHint
import com.example.ui.components.accountRuleText
import com.example.ui.components.courier.CourierBtn
import com.example.ui.components.courier.CourierButton
import com.example.ui.components.courier.CourierColors
import com.example.ui.components.courier.CourierHeader
import com.example.ui.components.courier.CourierIcons
import com.example.ui.components.courier.LtrText
import com.example.ui.components.courier.ShowOverlay
import com.example.ui.components.courier.mirrorInRtl
import com.example.ui.components.courierMoney
import com.example.ui.components.earningsCommissionLine
import com.example.ui.components.fmt
import com.example.ui.components.rankPlace
import com.example.ui.components.rankStatusLine
import com.example.ui.screens.CourierHistoryCard
import com.example.ui.screens.MyTripsCard
import com.example.ui.screens.ldCourierBlockText
import com.example.ui.viewmodel.DeliveryViewModel
import com.example.util.BackgroundDelivery
import java.util.Locale
import kotlinx.coroutines.launch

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
    // rememberSaveable keeps the open page across configuration changes and process recreation.
    // initialPage seeds it only on first composition, so a later change to initialPage does not
    // move the tab.
    var page by rememberSaveable { mutableStateOf(initialPage) }
    // Shorthand translator bound to data.lang. It is rebuilt on every recomposition, so a new
    // language in data takes effect on the next redraw.
    val t: (String) -> String = { key -> Translations.get(key, data.lang) }
    // Copying the delegated state into a local lets the compiler smart-cast it to non-null for the
    // sub-page call below.
    val current = page
    if (current != null) {
        // This handler is registered only while a sub-page is open. Back then returns to the hub,
        // while back on the hub itself falls through to any outer handler.
        BackHandler { page = null }
        AccountPageScreen(
            page = current,
            d = data,
            viewModel = viewModel,
            onBack = { page = null },
            onPickVehicle = onPickVehicle,
            modifier = modifier,
        )
        // Because of this early return the hub is not composed while a sub-page shows. The hub's
        // own remembered state, such as its scroll position, is therefore dropped and starts fresh
        // when the user comes back.
        return
    }
    // Captured here so the certification button's lambda has an Android context for the WhatsApp
    // send.
    val context = LocalContext.current
    Column(
        modifier
            .fillMaxSize()
            .testTag("account_tab"),
    ) {
        CourierHeader(t("c_acct_title"), testTag = "account_header")
        // weight(1f) gives the scrolling body only the height the header leaves, which
        // verticalScroll needs as a bound to scroll within.
        Column(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .background(CourierColors.page)
                .verticalScroll(rememberScrollState())
                .padding(start = 16.dp, top = 14.dp, end = 16.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The hub's cards come in a fixed order: identity, an optional paused band, the online
            // toggle, earnings, money, then the settings group and the footer.
            IdentityCard(data)
            // Shown while push notifications are paused.
            if (data.info?.pushPaused == true) {
                // The band is shown only when info is present and pushPaused is exactly true. A
                // null info or a null flag hides it.
                PausedBand(data.lang)
            }
            OnlineToggle(data, onToggleOnline)
            // The trailing lambda is EarnedCard's onDetail. It opens the earnings page, the one
            // hub entry that is not a settings row.
            EarnedCard(data) { page = AccountPage.EARNINGS }
            // MoneyCard chooses its own variant from data.account and can end up drawing nothing.
            MoneyCard(data)
            // Settings group card.
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(Color.White)
                    .border(1.dp, CourierColors.line, RoundedCornerShape(18.dp)),
            ) {
                // historySub falls back to a "none" text when there are no figures for today.
                RowItem(
                    CourierIcons.clock, t("c_row_history"), historySub(data), "row_history",
                    onClick = { page = AccountPage.HISTORY },
                )
                // rankSub gives the "none" text both when ranking is missing and when the courier
                // has no rank yet.
                RowItem(
                    CourierIcons.trophy, t("c_row_rank"), rankSub(data), "row_rank",
                    onClick = { page = AccountPage.RANKING },
                )
                // subExtra adds the late-referral note under the subtitle only while
                // ReferralLate.shows is true for the current time.
                RowItem(
                    CourierIcons.gift, t("c_row_ref"), refSub(data), "row_ref",
                    subExtra = lateRefSub(data),
                    onClick = { page = AccountPage.REFERRAL },
                )
                // Long-distance trips row, shown only when long-distance is enabled.
                if (data.ldEnabled) {
                    // hasBlock is worked out once and drives the subtitle, the icon and the click
                    // target, so the three stay in step. With a block, the subtitle is the block
                    // text, or empty when ldCourierBlockText returns null.
                    val hasBlock = data.ldBlock != null
                    RowItem(
                        CourierIcons.route, t("c_row_trips"),
                        if (hasBlock) ldCourierBlockText(data.ldBlock, data.lang) ?: ""
                        else t("c_row_trips_none"),
                        "row_trips",
                        externalIcon = hasBlock,
                        onClick = {
                            if (hasBlock) {
                                // The block is lifted on the vehicle page or by certification.
                                page = if (data.ldBlock == LongDistance.CourierBlock.VEHICLE) AccountPage.VEHICLE
                                else AccountPage.CERT
                            } else {
                                // With no block, the row opens the trips page itself.
                                page = AccountPage.TRIPS
                            }
                        },
                    )
                }
                // The subtitle always shows the approved vehicle. A pending request adds a chip,
                // and its false flag makes RowItem draw that chip in amber.
                RowItem(
                    CourierIcons.car, t("c_row_vehicle"),
                    data.approvedVehicle.emoji + " " + t(data.approvedVehicle.labelKey),
                    "row_vehicle",
                    chip = data.pendingVehicle?.let {
                        // Requested vehicle that is not active yet.
                        fmt(t("c_vehicle_pending"), t(it.labelKey)) to false
                    },
                    onClick = { page = AccountPage.VEHICLE },
                )
                // Certification row — certified = green check.
                RowItem(
                    CourierIcons.shield, t("c_row_cert"), null, "row_cert",
                    iconTone = if (data.certified) Tone.GREEN else Tone.AMBER,
                    chip = (if (data.certified) "✓ " + t("c_cert_yes") else t("c_cert_no")) to data.certified,
                    onClick = { page = AccountPage.CERT },
                )
                // WhatsApp button below the row while not certified.
                if (!data.certified) {
                    // The button sits inside the settings card, right under the certification row,
                    // with the same side padding as the row content.
                    Box(
                        Modifier.padding(start = 14.dp, end = 14.dp, bottom = 14.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Tapping starts the document send at once, without opening the
                        // certification page.
                        CourierButton(
                            t("certif_send"),
                            { sendCertWhatsApp(context, data, data.lang) },
                            modifier = Modifier.fillMaxWidth(),
                            variant = CourierBtn.WhatsApp,
                            icon = CourierIcons.message,
                            large = true,
                            testTag = "cert_whatsapp",
                        )
                    }
                }
                // languageName knows only "fr" and "ar". Any other code shows as English.
                RowItem(
                    CourierIcons.globe, t("c_language"), languageName(data.lang), "row_language",
                    onClick = { page = AccountPage.LANGUAGE },
                )
                RowItem(
                    CourierIcons.list, t("c_prefs_title"), null, "row_prefs",
                    onClick = { page = AccountPage.PREFS },
                )
                // For test accounts the help row drops its chevron. The sender-mode row after it
                // then carries one.
                RowItem(
                    CourierIcons.help, t("c_row_help"), t("c_row_help_sub"), "row_help", chevron = !data.testAccount,
                    onClick = { page = AccountPage.HELP },
                )
                // Only test accounts get this row. It calls onSwitchToSender directly instead of
                // opening a sub-page.
                if (data.testAccount) {
                    RowItem(
                        CourierIcons.user, t("c_mode_exp"), t("c_mode_sub"), "row_mode_sender",
                        chevron = true, chip = t("c_test_pill") to false,
                        onClick = onSwitchToSender,
                    )
                }
            }
            // The footer sits inside the scrolling column, so it follows the last card rather than
            // staying pinned to the bottom.
            AccountFooter(data.lang)
        }
    }
}

/**
 * Draws the identity card: a round avatar with the driver's initials, the name, and a line with
 * the approved vehicle followed by the phone number.
 */
@Composable
private fun IdentityCard(d: AccountData) {
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(18.dp))
            .background(Color.White)
            .border(
                1.dp, CourierColors.line, RoundedCornerShape(
                    18.dp
                )
            ).padding(14.dp).testTag(
                "identity_card"
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Round avatar showing the driver's initials
        Box(
            modifier = Modifier.size(56.dp).clip(CircleShape)
                .background(Color(0xFF21005D)),
            contentAlignment = Alignment.Center,
        ) {
            // The initials are computed by CourierRules.initials from the full name.
            Text(
                text = CourierRules.initials(d.driver.name),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }
        // A fixed gap between the avatar and the text column. weight(1f) then lets the text take
        // the rest of the width.
        Spacer(Modifier.width(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = d.driver.name, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold,
                color = CourierColors.ink, lineHeight = 24.sp,
                modifier = Modifier.testTag("identity_name"),
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The " · " separator ends this text, so the phone number can be drawn as its own
                // LtrText right after it.
                Text(
                    text = "${d.approvedVehicle.emoji} ${
                        Translations.get(
                            d.approvedVehicle.labelKey,
                            d.lang
                        )
                    } · ",
                    fontSize = 16.sp, color = CourierColors.muted, lineHeight = 20.sp,
                )
                LtrText(
                    d.driver.phone, modifier = Modifier.testTag("identity_phone"),
                    fontSize = 16.sp, weight = FontWeight.Normal, color = CourierColors.muted,
                )
            }
        }
    }
}

// Online toggle card for the courier: status texts, a switch, and a "go online"
// button shown while the courier is offline.
@Composable
private fun OnlineToggle(d: AccountData, onToggle: (Boolean) -> Unit) {
    // Only the exact string "ONLINE" counts as online. Any other status, including a null-like or
    // differently cased value, is treated as offline.
    val on = d.driver.status == "ONLINE"

    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The whole card is clickable with a switch role and sends the inverted state. Tapping
        // anywhere on it flips the status, just as the Switch does.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(if (on) CourierColors.greenSoft else Color.White)
                .border(1.dp, if (on) CourierColors.greenLine else CourierColors.line, RoundedCornerShape(18.dp))
                .clickable(role = Role.Switch) { onToggle(!on) }
                .padding(horizontal = 16.dp, vertical = 10.dp)
                .testTag("online_card"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    Translations.get(if (on) "c_online_on" else "c_online_off", d.lang),
                    color = if (on) CourierColors.green else Color(0xFF2B3140),
                    fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 22.sp,
                    modifier = Modifier.testTag("online_title"),
                )
                Text(
                    Translations.get(if (on) "c_online_on_sub" else "c_online_off_sub", d.lang),
                    color = CourierColors.muted, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp,
                )
            }
            // The Switch hands its new checked value straight to onToggle.
            Switch(
                checked = on, onCheckedChange = onToggle,
                modifier = Modifier.testTag("courier_online_switch"),
                colors = SwitchDefaults.colors(checkedTrackColor = CourierColors.green),
            )
        }
        // This extra button shows only while offline and always asks for true, never a toggle.
        if (!on) CourierButton(Translations.get("c_go_online", d.lang), { onToggle(true) }, Modifier.fillMaxWidth(),
            icon = CourierIcons.zap, testTag = "account_go_online")
    }
}

/** Earned-money card: green amount + deliveries/commission sub + detail link row. */
@Composable
private fun EarnedCard(d: AccountData, onDetail: () -> Unit) {
    val lang = d.lang
    // Either part may be null and is then dropped by listOfNotNull. With both present they read "A
    // · B", with one it stands alone, and with neither the line is an empty string.
    val sub = listOfNotNull(
        CourierRules.deliveriesText(d.deliveriesToday, lang),
        earningsCommissionLine(d.earnings, lang),
    ).joinToString(" · ")
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White)
            .border(1.dp, CourierColors.line, RoundedCornerShape(18.dp))
            .padding(16.dp)
            .testTag("earned_card"),
    ) {
        // Locale.ROOT keeps the uppercasing the same whatever the device locale is.
        Text(
            text = Translations.get("c_earned_today", lang).uppercase(Locale.ROOT),
            color = CourierColors.muted,
            fontSize = 15.sp,
            lineHeight = 19.sp,
            fontWeight = FontWeight.Bold,
        )
        // The amount is formatted by courierMoney in the current language.
        Text(
            text = courierMoney(d.earnings.earnedToday, lang),
            modifier = Modifier.padding(top = 4.dp).testTag("earned_amount"),
            fontSize = 34.sp,
            lineHeight = 38.sp,
            color = CourierColors.green,
            fontWeight = FontWeight.ExtraBold,
        )
        Text(
            text = sub,
            modifier = Modifier.padding(top = 4.dp).testTag("earned_sub"),
            fontSize = 16.sp,
            lineHeight = 22.sp,
            color = CourierColors.muted,
        )
        // heightIn(min = 48.dp) gives the detail link a full-size touch target even though its
        // text is shorter.
        Row(
            modifier = Modifier
                .heightIn(min = 48.dp)
                .clickable(role = Role.Button, onClick = onDetail)
                .padding(top = 8.dp)
                .testTag("earned_detail"),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = Translations.get("c_earned_detail", lang),
                color = CourierColors.primary,
                fontSize = 16.sp,
                lineHeight = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            // mirrorInRtl flips the chevron so that it points forward in right-to-left layouts
            // too.
            Icon(
                imageVector = CourierIcons.chevron,
                contentDescription = null,
                tint = CourierColors.primary,
                modifier = Modifier.size(20.dp).mirrorInRtl(),
            )
        }
    }
}

@Composable
private fun SectionLabel(text: String) {
    // Draws small section headings: uppercased with the root locale, muted, with extra letter
    // spacing.
    Text(
        text = text.uppercase(Locale.ROOT),
        color = CourierColors.muted,
        fontSize = 14.sp,
        lineHeight = 18.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 1.sp,
    )
}

@Composable
private fun QuietAction(label: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // A tinted pill-shaped button with at least 48dp height. Its label is held to one line and
    // ellipsized when it runs too long.
    Row(
        modifier = modifier
            .heightIn(min = 48.dp)
            .clip(RoundedCornerShape(18.dp))
            .background(CourierColors.surfaceTinted)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
    ) {
        Text(
            text = label,
            color = CourierColors.primary,
            fontSize = 16.sp,
            lineHeight = 20.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// Balance card for the courier account: the amount owed if any, otherwise the credit
// balance if positive; falls back to the plain balance-due card when no account is loaded.
@Composable
private fun MoneyCard(data: AccountData) {
  val lang = data.lang
  val account = data.account
  // With no account loaded, the plain BalanceDueCard shows data.balanceDue instead, and the richer
  // cards below are skipped.
  if (account == null) {
    BalanceDueCard(data.balanceDue, lang)
    return
  }
  when {
    // A debt takes precedence. When toPay is above zero the amber card shows even if there is also
    // a credit, and that credit then appears only as a line under the amount.
    account.toPay > 0 -> Column(
      Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(18.dp))
        .background(CourierColors.amberSoft)
        .border(1.dp, CourierColors.amberLine, RoundedCornerShape(18.dp))
        .padding(16.dp)
        .testTag("owe_card")
    ) {
      Text(Translations.get("c_owe", lang).uppercase(), fontSize = 15.sp, fontWeight = FontWeight.Bold,
        color = CourierColors.muted, lineHeight = 19.sp)
      Text(
        courierMoney(account.toPay, lang),
        fontSize = 34.sp, fontWeight = FontWeight.ExtraBold, color = CourierColors.amber, lineHeight = 38.sp,
        modifier = Modifier.padding(top = 4.dp).testTag("owe_amount")
      )
      Text(
        "${Translations.get("c_credits", lang)} : ${courierMoney(account.creditBalance, lang)}",
        fontSize = 16.sp, color = CourierColors.muted, lineHeight = 22.sp,
        modifier = Modifier.padding(top = 4.dp).testTag("owe_credits")
      )
      // The rule line appears only when accountRuleText returns text.
      accountRuleText(account, lang)?.let {
        Text(it, fontSize = 15.sp, color = CourierColors.muted, lineHeight = 21.sp,
          modifier = Modifier.padding(top = 6.dp).testTag("owe_rule"))
      }
      // The "how to pay" heading is emitted only together with a hint, so it never appears alone.
      accountPayHint(account, lang)?.let { hint ->
        Text(Translations.get("c_how_pay", lang), fontSize = 16.sp, fontWeight = FontWeight.ExtraBold,
          color = CourierColors.ink, lineHeight = 21.sp, modifier = Modifier.padding(top = 8.dp))
        Text(
          hint, fontSize = 16.sp, color = CourierColors.muted, lineHeight = 22.sp,
          textAlign = TextAlign.Start,
          modifier = Modifier.testTag("owe_pay_hint")
        )
      }
    }
    // Reached only when nothing is owed. If toPay is zero or less and creditBalance is zero or
    // less, neither branch matches and MoneyCard draws nothing.
    account.creditBalance > 0 -> Column(
      Modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(18.dp))
        .background(CourierColors.greenSoft)
        .border(1.dp, CourierColors.greenLine, RoundedCornerShape(18.dp))
        .padding(16.dp)
        .testTag("credit_card")
    ) {
      Text(Translations.get("c_credit_ok", lang).uppercase(), fontSize = 15.sp, fontWeight = FontWeight.Bold,
        color = CourierColors.muted, lineHeight = 19.sp)
      Text(
        courierMoney(account.creditBalance, lang),
        fontSize = 34.sp, fontWeight = FontWeight.ExtraBold, color = CourierColors.green, lineHeight = 38.sp,
        modifier = Modifier.padding(top = 4.dp).testTag("credit_amount")
      )
      // The credit amount is formatted a second time here, to fill the placeholder of the
      // explanatory sentence.
      Text(
        fmt(Translations.get("c_credit_ok_sub", lang), courierMoney(account.creditBalance, lang)),
        fontSize = 16.sp, color = CourierColors.muted, lineHeight = 22.sp,
        modifier = Modifier.padding(top = 4.dp)
      )
    }
  }
}

/**
 * Needs today's figures to exist. The count comes from today, but the amount prefers the week's
 * net and falls back to today's net when there is no week. For example, today with 3 jobs and no
 * week formats 3 and today's net.
 */
private fun historySub(d: AccountData): String =
    d.history?.today?.let {
        fmt(Translations.get("c_row_history_sub", d.lang), it.count, courierMoney(d.history.week?.net ?: it.net, d.lang))
    } ?: Translations.get("c_row_history_sub_none", d.lang)

/**
 * Returns the same "none" text both for a missing ranking and for a ranking where the courier has
 * no rank.
 */
private fun rankSub(d: AccountData): String {
    val r = d.ranking ?: return Translations.get("c_row_rank_sub_none", d.lang)
    val me = r.me.rank
    return if (me != null) {
        // The place and the score fill the sub template, and rankStatusLine is appended after " ·
        // ".
        fmt(Translations.get("c_row_rank_sub", d.lang), rankPlace(d.lang, me), r.me.score) + " · " + rankStatusLine(d.lang, r.me, r.rules)
    } else Translations.get("c_row_rank_sub_none", d.lang)
}

/**
 * A blank code counts the same as no code and gives the "none" text.
 */
private fun refSub(d: AccountData): String =
    d.info?.referralCode?.takeIf { it.isNotBlank() }?.let {
        fmt(Translations.get("c_row_ref_sub", d.lang), it)
    } ?: Translations.get("c_row_ref_sub_none", d.lang)

/**
 * Checked against the clock on each recomposition, so the note appears or disappears only when the
 * hub redraws.
 */
private fun lateRefSub(d: AccountData): String? =
    if (ReferralLate.shows(d.info, d.referralLate, System.currentTimeMillis()))
        Translations.get("c_ref_late", d.lang) else null

/**
 * Gives the language's own name for display. It covers only the codes matched here, and every
 * other code reads as English.
 */
private fun languageName(lang: String): String =
    when (lang) {
        "fr" -> "Français"
        "ar" -> "العربية"
        else -> "English"
    }

// Draws a single tappable account row with an icon, title, optional
// subtitle, extra text and chip, and an optional divider below it.
@Composable
private fun RowItem(
    icon: ImageVector,
    title: String,
    sub: String?,
    tag: String,
    last: Boolean = false,
    muted: Boolean = false,
    iconTone: Tone = Tone.VIOLET,
    chip: Pair<String, Boolean>? = null,
    subExtra: String? = null,
    chevron: Boolean = true,
    externalIcon: Boolean = false,
    onClick: () -> Unit
) {
    // Each tone maps to a soft background for the icon tile and a stronger tint for the icon
    // itself.
    val (bg, fg) = when (iconTone) {
        Tone.VIOLET -> CourierColors.primarySoft to CourierColors.primary
        Tone.GREEN -> CourierColors.greenSoft to CourierColors.green
        Tone.AMBER -> CourierColors.amberSoft to CourierColors.amber
    }
    // The tag goes on the outer column, and the inner texts get tags built from it, such as
    // "row_rank_sub" or "row_cert_chip".
    Column(Modifier.fillMaxWidth().testTag(tag)) {
        // Each row is at least 68dp tall and clickable as a button across its full width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 68.dp)
                .clickable(role = Role.Button, onClick = onClick)
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Rounded-square tone icon tile (44×44 / r12)
            Box(
                Modifier.size(44.dp).clip(RoundedCornerShape(12.dp)).background(bg),
                contentAlignment = Alignment.Center
            ) {
                Icon(icon, null, modifier = Modifier.size(24.dp), tint = fg)
            }
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    text = title,
                    color = if (muted) CourierColors.muted else CourierColors.ink,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.ExtraBold,
                    lineHeight = 23.sp
                )
                // Each optional line is drawn only when its value is non-null. An empty string
                // still produces a line with no text in it.
                if (sub != null) {
                    Text(
                        text = sub,
                        modifier = Modifier.padding(top = 2.dp).testTag("${tag}_sub"),
                        color = CourierColors.muted,
                        fontSize = 15.sp,
                        lineHeight = 20.sp
                    )
                }
                if (subExtra != null) {
                    Text(
                        text = subExtra,
                        modifier = Modifier.testTag("${tag}_extra"),
                        color = CourierColors.primary,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 20.sp
                    )
                }
                if (chip != null) {
                    // The chip's Boolean picks the styling: true is green, false is amber.
                    val (label, isOk) = chip
                    Text(
                        text = label,
                        modifier = Modifier
                            .padding(top = 4.dp)
                            .clip(RoundedCornerShape(7.dp))
                            .background(if (isOk) CourierColors.greenSoft else CourierColors.amberSoft)
                            .padding(horizontal = 8.dp, vertical = 2.dp)
                            .testTag("${tag}_chip"),
                        color = if (isOk) CourierColors.green else CourierColors.amber,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.ExtraBold,
                        lineHeight = 17.sp
                    )
                }
            }
            // The chevron tint is a fixed color, not one taken from CourierColors.
            // A row that leaves the app shows the open-outside icon instead of the chevron.
            if (externalIcon) Icon(Icons.AutoMirrored.Filled.OpenInNew, null, modifier = Modifier.size(22.dp), tint = Color(0xFFA0A6B5))
            else if (chevron) Icon(CourierIcons.chevron, null, modifier = Modifier.size(22.dp).mirrorInRtl(), tint = Color(0xFFA0A6B5))
        }
        // A one-pixel divider follows every row unless last is true.
        if (!last) Box(Modifier.fillMaxWidth().height(1.dp).background(CourierColors.line))
    }
}

// Draws the footer beneath the account content and maps an account page to its title key.

@Composable
private fun AccountFooter(lang: String) {
    // Centers the brand contact block and a version line under the account content.
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BrandContactFooter(lang)
        // fmt fills the c_footer template with a fixed string, which is not translated.
        Text(
            fmt(Translations.get("c_footer", lang), "1.78"),
            color = CourierColors.muted, fontSize = 14.sp, lineHeight = 18.sp,
            modifier = Modifier.padding(top = 4.dp).testTag("account_version"),
        )
    }
}

/**
 * The when has no else, so every AccountPage value must be listed here. Most titles reuse the key
 * of the hub row that opens the page, so the header repeats the row's title, while EARNINGS uses
 * the detail link's text.
 */
private fun pageTitle(p: AccountPage, lang: String): String = Translations.get(when (p) {
    AccountPage.EARNINGS -> "c_earned_detail"; AccountPage.HISTORY -> "c_row_history"
    AccountPage.RANKING -> "c_row_rank"; AccountPage.TRIPS -> "c_row_trips"
    AccountPage.VEHICLE -> "c_row_vehicle"; AccountPage.CERT -> "c_row_cert"
    AccountPage.LANGUAGE -> "c_language"; AccountPage.HELP -> "c_row_help"
    AccountPage.REFERRAL -> "c_row_ref"; AccountPage.PREFS -> "c_prefs_title"
}, lang)

/** One account page opened from the hub: a header with a back button and the
 * page title, a divider, and the page's scrollable content below.
 */
@Composable
private fun AccountPageScreen(
    page: AccountPage,
    d: AccountData,
    viewModel: DeliveryViewModel,
    onBack: () -> Unit,
    onPickVehicle: (VehicleType) -> Unit,
    modifier: Modifier,
) {
    val lang = d.lang
    // The test tag follows the page name, for example "account_page_history" for HISTORY.
    Column(
        modifier = modifier.fillMaxSize().testTag("account_page_${page.name.lowercase()}"),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().background(Color.White)
                .padding(start = 6.dp, top = 6.dp, end = 18.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 48dp circular back target. The icon inside has no description of its own because
            // this Box's semantics carries the translated label.
            Box(
                modifier = Modifier.size(48.dp)
                    .clip(CircleShape)
                    .clickable(role = Role.Button, onClick = onBack)
                    .testTag("account_back")
                    .semantics {
                        contentDescription = Translations.get("c_back_hub", lang)
                    },
                contentAlignment = Alignment.Center,
            ) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = CourierColors.ink)
            }
            Text(
                pageTitle(page, lang),
                modifier = Modifier.padding(start = 6.dp).testTag("account_page_title"),
                color = CourierColors.ink, fontSize = 22.sp,
                fontWeight = FontWeight.ExtraBold, lineHeight = 27.sp,
            )
        }
        // A divider between the fixed header and the scrolling content.
        Box(Modifier.fillMaxWidth().height(1.dp).background(CourierColors.line))
        // Every page shares one scroll container and the 14dp spacing, so a page's direct children
        // are stacked by this column.
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().background(CourierColors.page)
                .verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            // The when is exhaustive over AccountPage, so each page has exactly one body.
            when (page) {
                AccountPage.EARNINGS -> EarningsPage(d, viewModel)
                AccountPage.HISTORY -> {
                    // These four flows are collected only while the history page is composed, and
                    // collection stops when the user goes back.
                    val ldInfos by viewModel.ldInfos.collectAsState()
                    val ldOutcomes by viewModel.ldOutcomes.collectAsState()
                    val deletedBySupport by viewModel.deletedBySupport.collectAsState()
                    val courierCommissions by viewModel.courierCommissions.collectAsState()
                    // Only the requests this courier carried.
                    CourierHistoryCard(
                        requests = d.requests.filter { it.driverId == d.driver.id },
                        ldInfos = ldInfos,
                        ldOutcomes = ldOutcomes,
                        deletedBySupport = deletedBySupport,
                        lang = lang,
                        nowMs = System.currentTimeMillis(),
                        isPro = true,
                        history = d.history,
                        courierCommissions = courierCommissions,
                    )
                }
                AccountPage.RANKING -> {
                    val r = d.ranking
                    // Without ranking data the page shows only the "none" text.
                    if (r == null) {
                        Text(
                            Translations.get("c_row_rank_sub_none", lang),
                            color = CourierColors.muted, fontSize = 17.sp,
                        )
                    } else {
                        CourierRankingCard(r, lang, d.rankingNowMs)
                    }
                }
                AccountPage.REFERRAL -> {
                    val ci = d.info
                    // With a null info, the referral page shows its header and nothing else.
                    if (ci != null) {
                        // This is the same time check as the hub's late note, so the section and
                        // the note appear together.
                        if (ReferralLate.shows(ci, d.referralLate, System.currentTimeMillis())) {
                            CourierReferralLateSection(
                                info = ci,
                                courierPhone = d.driver.phone,
                                referralCredit = d.referralCredit,
                                lang = lang,
                                state = d.referralLate,
                                scope = d.scope,
                            )
                        }
                        CourierRewardsCard(
                            credit = ci.credit,
                            referralCode = ci.referralCode,
                            invited = ci.invited,
                            referralCredit = d.referralCredit,
                            lang = lang,
                        )
                    }
                }
                AccountPage.TRIPS -> MyTripsCard(
                    viewModel = viewModel,
                    driver = d.driver,
                    vehicle = d.approvedVehicle,
                    lang = lang,
                )
                AccountPage.VEHICLE -> VehiclePage(d, onPickVehicle)
                // startExpanded = true opens the certification card unfolded, since the user came
                // here for it.
                AccountPage.CERT -> CourierCertificationCard(
                    fullName = d.driver.name,
                    phone = d.driver.phone,
                    vehicleLabel = Translations.get(d.approvedVehicle.labelKey, lang),
                    certified = d.certified,
                    lang = lang,
                    startExpanded = true,
                )
                AccountPage.LANGUAGE -> LanguagePage(lang, viewModel)
                AccountPage.HELP -> HelpPage(lang)
                // A null info gives null prefs, which TypePrefsPage treats as every category
                // enabled.
                AccountPage.PREFS -> TypePrefsPage(lang, d.info?.typePrefs, d.driver.phone, viewModel)
            }
        }
    }
}

// ── Earnings: KPI tiles, dashboard and reset with confirmation ──
@Composable private fun EarningsPage(d: AccountData, viewModel: DeliveryViewModel) {
    val lang = d.lang
    // Plain remember, not saveable: after recreation the confirmation is closed again.
    val confirmReset = remember { mutableStateOf(false) }
    CourierEarningsTiles(d.earnings, d.deliveriesToday, d.driver.rating, lang)
    // Dashboard input: this driver's delivered jobs and the count of their cancelled ones.
    val completedDeliveries = d.requests.filter { it.driverId == d.driver.id && it.status == "DELIVERED" }
    // Cancelled jobs are only counted, while delivered ones are passed in full to the dashboard.
    val cancelledDeliveries = d.requests.count { it.driverId == d.driver.id && it.status == "CANCELLED" }
    CourierEarningsDashboard(completedDeliveries, cancelledDeliveries, d.driver.rating, d.earnings.wallet, lang, Modifier.fillMaxWidth())
    // The button only opens the confirmation. Nothing is reset until the user confirms.
    CourierButton(Translations.get("c_reset_earnings", lang), { confirmReset.value = true },
        modifier = Modifier.fillMaxWidth(), variant = CourierBtn.Warn, icon = CourierIcons.close, testTag = "reset_earnings_btn")
    if (confirmReset.value) {
        ShowOverlay {
            // On confirm, today's earnings and the wallet are zeroed through a copy of the driver,
            // the ledger is cleared, and then the overlay closes. Dismissing only closes it.
            ConfirmDialog(Translations.get("c_reset_title",lang), Translations.get("c_reset_body",lang),
            Translations.get("c_reset_yes",lang), Translations.get("c_reset_no",lang), btn = CourierBtn.Warn,
                onConfirm = {
                    viewModel.updateDriver(d.driver.copy(earningsToday = 0.0, walletBalance = 0.0))
                    // Clear the per-job earnings ledger as well.
                    viewModel.clearEarningsLedger();
                    confirmReset.value = false
                }, onDismiss = { confirmReset.value = false }, testTag = "reset_dialog")
        }
    }
}

// ── Vehicle type: pending-change banner + picker ──
@Composable private fun VehiclePage(d: AccountData, onPick: (com.example.data.model.VehicleType) -> Unit) {
    val lang = d.lang
    val pending = d.pendingVehicle
    // The amber banner appears only while a vehicle change is pending.
    if (pending != null) {
        Column(
            Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(CourierColors.amberSoft).padding(14.dp).testTag("vehicle_pending"),
        ) {
            Text("⏳ ${fmt(Translations.get("c_vehicle_pending", lang), Translations.get(pending.labelKey, lang))}", color = CourierColors.amber, fontSize = 18.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 23.sp)
            // The body names the approved vehicle that stays in use until the change is accepted.
            Text(fmt(Translations.get("c_vehicle_pending_body", lang), Translations.get(d.approvedVehicle.labelKey, lang)), modifier = Modifier.padding(top = 4.dp), color = CourierColors.ink, fontSize = 16.sp, lineHeight = 22.sp)
        }
    }
    Text(Translations.get("c_vehicle_hint", lang), color = CourierColors.muted, fontSize = 16.sp, lineHeight = 22.sp)
    // The picker marks the pending vehicle when there is one, otherwise the approved one. A pick
    // goes straight to onPick.
    VehiclePicker(pending ?: d.approvedVehicle, lang, onSelect = onPick)
}

// Language selection page: lists the available languages as selectable rows
// with a check mark on the current one.
@Composable
private fun LanguagePage(lang: String, viewModel: DeliveryViewModel) {
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White)
            .border(1.dp, CourierColors.line, RoundedCornerShape(18.dp))
    ) {
        // The list order fixes the screen order, and its size of three is what the separator check
        // index < 2 below relies on.
        listOf(
            "fr" to "Français",
            "ar" to "العربية",
            "en" to "English"
        ).forEachIndexed { index, item ->
            val (code, label) = item
            Row(
                Modifier
                    .fillMaxWidth()
                    .heightIn(min = 64.dp)
                    .clickable(role = Role.RadioButton) { viewModel.setLanguage(code) }
                    .padding(horizontal = 16.dp)
                    .testTag("lang_$code"),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = label,
                    modifier = Modifier.weight(1f),
                    color = CourierColors.ink,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.ExtraBold,
                    lineHeight = 25.sp
                )
                // The check marks the row whose code equals lang. If lang is none of the three, no
                // row is checked.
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

@Composable
private fun TypePrefsPage(
    lang: String,
    initialPrefs: String?,
    phone: String,
    viewModel: DeliveryViewModel
) {
    // The scope is tied to this page's composition and runs the save call.
    val scope = rememberCoroutineScope()
    // These five category names are the only values read from the stored string. Any other value
    // in it is ignored.
    val allCats = listOf("food", "person", "document", "big", "heavy")
    // A blank or missing preference string means every category is enabled
    val initialSet =
        if (initialPrefs.isNullOrBlank()) allCats.toSet()
        else initialPrefs.split(",").map { it.trim() }.filter { it in allCats }.toSet()
    // Seeded only on first composition and restored after recreation, so a later change to
    // initialPrefs does not reset these toggles. A non-blank string with no known category, such
    // as "xyz", leaves every toggle off. "food, heavy,xyz" turns on only food and heavy.
    // The states themselves are also handed to saveTypePrefs.
    val food = rememberSaveable { mutableStateOf("food" in initialSet) }
    val person = rememberSaveable { mutableStateOf("person" in initialSet) }
    val doc = rememberSaveable { mutableStateOf("document" in initialSet) }
    val big = rememberSaveable { mutableStateOf("big" in initialSet) }
    val heavy = rememberSaveable { mutableStateOf("heavy" in initialSet) }
    var foodOn by food
    var personOn by person
    var docOn by doc
    var bigOn by big
    var heavyOn by heavy
    // Plain remember, so after recreation the button goes back to showing "save" even if the prefs
    // were stored.
    val savedState = remember { mutableStateOf(false) }
    var saved by savedState

    Column(modifier = Modifier.fillMaxWidth()) {
        Text(
            Translations.get("c_prefs_sub", lang),
            color = CourierColors.muted, fontSize = 15.sp, lineHeight = 21.sp,
            modifier = Modifier.padding(bottom = 12.dp)
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(18.dp))
                .background(Color.White)
                .border(1.dp, CourierColors.line, RoundedCornerShape(18.dp))
        ) {
            // Each entry pairs a label key with the current value and a setter. Every setter also
            // clears saved, so any change made after a save turns the button back to "save".
            val rows = listOf(
                "c_prefs_food" to (foodOn to { v: Boolean -> foodOn = v; saved = false }),
                "c_prefs_person" to (personOn to { v: Boolean -> personOn = v; saved = false }),
                "c_prefs_doc" to (docOn to { v: Boolean -> docOn = v; saved = false }),
                "c_prefs_big" to (bigOn to { v: Boolean -> bigOn = v; saved = false }),
                "c_prefs_heavy" to (heavyOn to { v: Boolean -> heavyOn = v; saved = false })
            )
            // The pair is destructured into the checked value and the setter, and the setter is
            // passed to the Switch unchanged.
            rows.forEachIndexed { i, (key, state) ->
                val (checked, onChange) = state
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 64.dp)
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        Translations.get(key, lang),
                        color = CourierColors.ink, fontSize = 18.sp, fontWeight = FontWeight.SemiBold,
                        lineHeight = 23.sp, modifier = Modifier.weight(1f)
                    )
                    Switch(
                        checked = checked, onCheckedChange = onChange,
                        colors = SwitchDefaults.colors(checkedThumbColor = Color.White, checkedTrackColor = CourierColors.green)
                    )
                }
                // Dividers go between rows only, so the last row has none.
                if (i < rows.size - 1) {
                    Box(modifier = Modifier.fillMaxWidth().height(1.dp).background(CourierColors.line))
                }
            }
        }
        Spacer(modifier = Modifier.height(16.dp))
        // The label and the style both follow saved: green "saved" after a successful store,
        // primary "save" otherwise.
        CourierButton(
            Translations.get(if (saved) "c_prefs_saved" else "c_prefs_save", lang),
            {
                // The coroutine is tied to this composition and is cancelled if the page leaves
                // before the server answers; saveTypePrefs sets saved to true once stored.
                scope.launch { saveTypePrefs(phone, food, person, doc, big, heavy, savedState) }
            },
            variant = if (saved) CourierBtn.Green else CourierBtn.Primary,
            testTag = "prefs_save"
        )
    }
}

@Composable
private fun HelpPage(lang: String) {
    // The context is needed for the intents and the battery settings calls below.
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(Color.White)
            .border(1.dp, CourierColors.line, RoundedCornerShape(18.dp)),
    ) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        RowItem(icon = CourierIcons.phone, title = Translations.get("c_help_call", lang), sub = "0500 00 00 00", tag = "help_call", onClick = { helpPageOpen(context, Intent(Intent.ACTION_DIAL, Uri.parse("tel:0500000000"))) })
        // The chat link opens through ACTION_VIEW, and the system picks the app that handles it.
        RowItem(icon = CourierIcons.message, title = Translations.get("c_help_wa", lang), sub = "0500 00 00 00", tag = "help_wa", onClick = { helpPageOpen(context, Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/213500000000"))) })
        RowItem(icon = CourierIcons.globe, title = "WWW.COURIER-SITE.EXAMPLE", sub = null, tag = "help_site", onClick = { helpPageOpen(context, Intent(Intent.ACTION_VIEW, Uri.parse("https://www.courier-site.example"))) })
        // Always asks for the battery exemption first, and opens the auto-start settings as well
        // only when hasAggressiveAutoStart returns true.
        RowItem(icon = CourierIcons.battery, title = Translations.get("c_help_battery", lang), sub = null, tag = "help_battery", onClick = {
            BackgroundDelivery.requestBatteryExemption(context)
            if (BackgroundDelivery.hasAggressiveAutoStart()) BackgroundDelivery.openAutoStartSettings(context)
        })
        // last = true keeps the divider off the final row of the card.
        RowItem(icon = CourierIcons.shield, title = Translations.get("c_help_terms", lang), sub = null, tag = "help_terms", last = true, onClick = {
            helpPageOpen(context, Intent(Intent.ACTION_VIEW, Uri.parse("https://www.delivery-app.example/terms")))
        })
    }
    // The same footer as the hub, placed after the help card.
    AccountFooter(lang)
}

/**
 * runCatching catches any exception from startActivity, for example when no installed app can
 * handle the intent, and wraps it in the Result. FLAG_ACTIVITY_NEW_TASK allows the start when the
 * context is not an Activity.
 */
private fun helpPageOpen(context: android.content.Context, intent: Intent): Result<Unit> = runCatching {
    context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Sends the certification documents list to support on WhatsApp, as the certification card does. */
private fun sendCertWhatsApp(context: android.content.Context, d: AccountData, lang: String) {
    // Four document names, in a fixed order, each translated into lang before sending.
    val documents = listOf("certif_doc_id", "certif_doc_license", "certif_doc_registration", "certif_doc_insurance")
        .map { Translations.get(it, lang) }
    val vehicleLabel = Translations.get(d.approvedVehicle.labelKey, lang)
    // The name, the phone, the translated vehicle and the document list go to
    // WhatsAppRegistration, which builds and sends the message.
    WhatsAppRegistration.sendCourierDocuments(context, d.driver.name, d.driver.phone, vehicleLabel, documents, lang)
}

/** A confirmation card: title, body, then the confirming button (in [btn] style) over the cancel one. */
@Composable
private fun ConfirmDialog(
    title: String,
    body: String,
    yes: String,
    no: String,
    btn: CourierBtn = CourierBtn.Primary,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    testTag: String,
) {
    // A white rounded card with 20dp padding, and the test tag passed in on its root.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(Color.White)
            .padding(20.dp)
            .testTag(testTag),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(title, color = CourierColors.ink, fontSize = 21.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 26.sp)
        Text(body, color = CourierColors.muted, fontSize = 16.sp, lineHeight = 22.sp)
        // The confirming button takes the style given in btn, while the cancel button is always
        // outlined. Their tags add "_yes" and "_no" to the card's tag.
        CourierButton(yes, onConfirm, Modifier.fillMaxWidth(), btn, testTag = "${testTag}_yes")
        CourierButton(no, onDismiss, Modifier.fillMaxWidth(), CourierBtn.Outline, testTag = "${testTag}_no")
    }
}
