/*
 * Shows the courier account area as one composable that switches between a home menu and a single
 * detail page held in local state. The page state starts from initialPage, most menu callbacks set
 * it to an AccountPage value, and setting it to null, from the header back arrow or system back,
 * returns to the menu. The menu can also send the courier's documents through
 * WhatsAppRegistration, using translated labels. The data, kv and context values are handed on to
 * the detail pages that take them.
 */
package com.example.ui.screens.courier

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.example.data.model.LongDistance
import com.example.ui.components.Translations
import com.example.util.WhatsAppRegistration

// Courier account screen: a menu of account pages; the selected page is shown
// below a header whose back action returns to the menu.
@Composable
fun AccountTab(data: AccountData, language: String, onLanguageChange: (String) -> Unit, kv: KeyValueStorage, onSwitchToSender: () -> Unit, initialPage: AccountPage? = null) {
    val lang = language
    // remember keeps the selection across recompositions, and initialPage is read only on first
    // composition, so a later change to that argument does not move the open page.
    var page by remember { mutableStateOf(initialPage) }
    // Captured here because the document-sending callback and the referral and help pages need it.
    val context = LocalContext.current
    // Any value other than NONE counts as blocked; the onTrips callback below uses this flag to
    // redirect to the page matching the block.
    val blocked = data.ldBlock != LongDistance.CourierBlock.NONE

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(TWhite),
    ) {
        // The header and BackHandler exist only while a page is open, so on the menu this screen
        // does not intercept system back.
        page?.let { pg ->
            BackHandler { page = null }
            SubPageHeader(title = pg.title(lang), onBack = { page = null })
        }

        when (page) {
            // A null page means the menu is shown.
            null -> AccountHome(
                data = data,
                lang = lang,
                onEarnings = { page = AccountPage.EARNINGS },
                onHistory = { page = AccountPage.HISTORY },
                onRanking = { page = AccountPage.RANKING },
                onReferral = { page = AccountPage.REFERRAL },
                // A blocked courier is sent to the page that lifts the long-distance block
                onTrips = {
                    page = if (!blocked) AccountPage.TRIPS
                    else if (data.ldBlock == LongDistance.CourierBlock.VEHICLE) AccountPage.VEHICLE
                    else AccountPage.CERT
                },
                onVehicle = { page = AccountPage.VEHICLE },
                onCert = { page = AccountPage.CERT },
                onSendDocuments = {
                    val docs = listOf(
                        "certif_doc_id", "certif_doc_license",
                        "certif_doc_registration", "certif_doc_insurance",
                    ).map { Translations.get(it, lang) }
                    val tidVeh = Translations.get(data.approvedVehicle.labelKey, lang)
                    WhatsAppRegistration.sendCourierDocuments(context, data.driver.name, data.driver.phone, tidVeh, docs, lang)
                },
                onLanguageClick = { page = AccountPage.LANGUAGE },
                onPrefs = { page = AccountPage.PREFS },
                onHelp = { page = AccountPage.HELP },
                onSwitchToSender = { onSwitchToSender() },
            )
            AccountPage.EARNINGS -> CourierEarningsPage(data, lang, kv)
            AccountPage.HISTORY -> CourierHistoryPage(data, lang)
            AccountPage.RANKING -> { CourierRankingPage(data, lang) }
            AccountPage.REFERRAL -> { CourierReferralPage(data, context, kv, lang) }
            AccountPage.TRIPS -> { CourierTripsPage(data, lang, kv) }
            AccountPage.VEHICLE -> { VehiclePage(data, lang, kv) }
            AccountPage.CERT -> { CertificationPage(data, lang, kv) }
            // The chosen language goes up through onLanguageChange; this screen then shows
            // whichever language the caller passes back in.
            AccountPage.LANGUAGE -> { LanguagePage(lang, onLanguageChange) }
            AccountPage.PREFS -> { PrefsPage(data, lang, kv) }
            AccountPage.HELP -> { HelpPage(data, lang, context, kv) }
        }
    }
}
