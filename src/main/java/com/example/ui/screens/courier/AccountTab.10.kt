package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.VehicleType
import com.example.ui.components.CourierCertificationCard
import com.example.ui.components.CourierRankingCard
import com.example.ui.components.CourierRewardsCard
import com.example.ui.components.ReferralLate
import com.example.ui.components.CourierReferralLateSection
import com.example.ui.components.Translations
import com.example.ui.components.courier.CourierColors
import com.example.ui.screens.CourierHistoryCard
import com.example.ui.screens.MyTripsCard
import com.example.ui.viewmodel.DeliveryViewModel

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
    Column(
        modifier = modifier.fillMaxSize().testTag("account_page_${page.name.lowercase()}"),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().background(Color.White)
                .padding(start = 6.dp, top = 6.dp, end = 18.dp, bottom = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A 48 dp circle gives a full-size touch target around the smaller arrow and clips the
            // ripple to a circle.
            Box(
                modifier = Modifier.size(48.dp)
                    .clip(CircleShape)
                    .clickable(role = Role.Button, onClick = onBack)
                    .testTag("account_back")
                    .semantics {
                        // The label sits on the clickable box, so screen readers announce the back
                        // button as one control with this text.
                        contentDescription = Translations.get("c_back_hub", lang)
                    },
                contentAlignment = Alignment.Center,
            ) {
                // No description of its own, since the enclosing box already carries the label and
                // repeating it would read it twice.
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null, tint = CourierColors.ink)
            }
            Text(
                pageTitle(page, lang),
                modifier = Modifier.padding(start = 6.dp).testTag("account_page_title"),
                color = CourierColors.ink, fontSize = 22.sp,
                fontWeight = FontWeight.ExtraBold, lineHeight = 27.sp,
            )
        }
        Box(Modifier.fillMaxWidth().height(1.dp).background(CourierColors.line))
        // weight(1f) gives this column the height left below the header and divider, so only the
        // page body scrolls and the back row stays fixed. The padding comes after verticalScroll,
        // so it scrolls along with the content.
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().background(CourierColors.page)
                .verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            when (page) {
                AccountPage.EARNINGS -> EarningsPage(d, viewModel)
                AccountPage.HISTORY -> {
                    // These flows are collected only inside this branch, so they are observed only
                    // while the history page is open.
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
                    // With no ranking yet, a muted "none" line replaces the card.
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
                    // Without courier info the referral page stays empty; neither section has data
                    // to show.
                    if (ci != null) {
                        // Whether the late-referral section appears depends on the current time at
                        // composition, and it is placed above the rewards card.
                        if (ReferralLate.shows(ci, d.referralLate, System.currentTimeMillis())) {
                            CourierReferralLateSection(
                                info = ci,
                                selfPhone = d.driver.phone,
                                rewardCredit = d.referralCredit,
                                lang = lang,
                                lateness = d.referralLate,
                                scope = d.scope,
                            )
                        }
                        CourierRewardsCard(
                            credit = ci.credit,
                            referralCode = ci.referralCode,
                            invited = ci.invited,
                            rewardCredit = d.referralCredit,
                            lang = lang,
                        )
                    }
                }
                AccountPage.TRIPS -> MyTripsCard(
                    viewModel = viewModel,
                    driver = d.driver,
                    approvedVehicle = d.approvedVehicle,
                    lang = lang,
                )
                AccountPage.VEHICLE -> VehiclePage(d, onPickVehicle)
                AccountPage.CERT -> CourierCertificationCard(
                    name = d.driver.name,
                    phone = d.driver.phone,
                    vehicleLabel = Translations.get(d.approvedVehicle.labelKey, lang),
                    certified = d.certified,
                    lang = lang,
                    verified = true,
                )
                AccountPage.LANGUAGE -> LanguagePage(lang, viewModel)
                AccountPage.HELP -> HelpPage(lang)
                // typePrefs is null whenever d.info is null, and is passed through as null rather
                // than defaulted.
                AccountPage.PREFS -> TypePrefsPage(lang, d.info?.typePrefs, d.driver.phone, viewModel)
            }
        }
    }
}
