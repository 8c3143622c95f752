package com.example.ui.screens.courier

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.BrandContactFooter
import com.example.ui.components.Translations
import com.example.ui.components.fmt
import com.example.ui.components.courier.CourierColors

// Draws the footer beneath the account content and maps an account page to its title key.

@Composable
private fun AccountFooter(lang: String) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        BrandContactFooter(lang)
        // The version number is filled into the c_footer template, and the account_version tag
        // lets UI tests find this text, so keep it when restyling.
        Text(
            fmt(Translations.get("c_footer", lang), "1.78"),
            color = CourierColors.muted, fontSize = 14.sp, lineHeight = 18.sp,
            modifier = Modifier.padding(top = 4.dp).testTag("account_version"),
        )
    }
}

/**
 * With no else branch, this when compiles only while every AccountPage value is mapped, so adding
 * a page needs a title key here.
 */
private fun pageTitle(p: AccountPage, lang: String): String = Translations.get(when (p) {
    AccountPage.EARNINGS -> "c_earned_detail"; AccountPage.HISTORY -> "c_row_history"
    AccountPage.RANKING -> "c_row_rank"; AccountPage.TRIPS -> "c_row_trips"
    AccountPage.VEHICLE -> "c_row_vehicle"; AccountPage.CERT -> "c_row_cert"
    AccountPage.LANGUAGE -> "c_language"; AccountPage.HELP -> "c_row_help"
    AccountPage.REFERRAL -> "c_row_ref"; AccountPage.PREFS -> "c_prefs_title"
}, lang)
