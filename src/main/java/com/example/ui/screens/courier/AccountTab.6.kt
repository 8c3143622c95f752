package com.example.ui.screens.courier

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.BalanceDueCard
import com.example.ui.components.Translations
import com.example.ui.components.accountPayHint
import com.example.ui.components.accountRuleText
import com.example.ui.components.courierMoney
import com.example.ui.components.fmt
import com.example.ui.components.courier.CourierColors

// Balance card for the courier account: the amount owed if any, otherwise the credit
// balance if positive; falls back to the plain balance-due card when no account is loaded.
@Composable
private fun MoneyCard(data: AccountData) {
  val lang = data.lang
  val account = data.account
  // Without a loaded account there is no toPay or credit to split on, so data.balanceDue is shown
  // on its own.
  if (account == null) {
    BalanceDueCard(data.balanceDue, lang)
    return
  }
  when {
    // toPay is checked before creditBalance, so an owed amount wins even when credit is also
    // positive. When neither is above zero, no branch matches and the card draws nothing.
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
      // The credit line is drawn even when creditBalance is zero.
      Text(
        "${Translations.get("c_credits", lang)} : ${courierMoney(account.creditBalance, lang)}",
        fontSize = 16.sp, color = CourierColors.muted, lineHeight = 22.sp,
        modifier = Modifier.padding(top = 4.dp).testTag("owe_credits")
      )
      // Shown only when accountRuleText returns text for this account.
      accountRuleText(account, lang)?.let {
        Text(it, fontSize = 15.sp, color = CourierColors.muted, lineHeight = 21.sp,
          modifier = Modifier.padding(top = 6.dp).testTag("owe_rule"))
      }
      // The "how to pay" heading and the hint appear together, and only when accountPayHint
      // returns a hint.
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
    // Reached only when nothing is owed (toPay <= 0), so the green credit card never sits beside
    // the amber one.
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
      // The subtitle is filled through fmt with the same credit amount as the headline.
      Text(
        fmt(Translations.get("c_credit_ok_sub", lang), courierMoney(account.creditBalance, lang)),
        fontSize = 16.sp, color = CourierColors.muted, lineHeight = 22.sp,
        modifier = Modifier.padding(top = 4.dp)
      )
    }
  }
}
