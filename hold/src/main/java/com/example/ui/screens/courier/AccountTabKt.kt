/*
 * Thin composable wrappers for the courier account screen: each takes the same parameters as one
 * target composable and calls it once, positionally, with no state, remembering or branching of
 * its own.
 */
package com.example.ui.screens.courier

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import com.example.ui.viewmodel.DeliveryViewModel

// Restart entry points: each one re-invokes its composable with the arguments it was first called with.
@Composable
internal fun accountTabLambda98(
    data: AccountData,
    model: DeliveryViewModel,
    onPageChange: (AccountPage) -> Unit,
    onSignOut: () -> Unit,
    onToggle: (Boolean) -> Unit,
    modifier: Modifier,
    page: AccountPage
) {
    // Arguments are positional, so this order must track AccountTab's parameter order, with page
    // last.
    AccountTab(data, model, onPageChange, onSignOut, onToggle, modifier, page)
}

@Composable
internal fun onlineToggleLambda53(data: AccountData, onToggle: (Boolean) -> Unit) {
    OnlineToggle(data, onToggle)
}

@Composable
internal fun earnedCardLambda56(data: AccountData, onDetail: () -> Unit) {
    EarnedCard(data, onDetail)
}

@Composable
internal fun moneyCardLambda57(data: AccountData) {
    MoneyCard(data)
}

@Composable
internal fun identityCardLambda45(data: AccountData) {
    IdentityCard(data)
}

/**
 * Same forwarding as moneyCardLambda57: both render MoneyCard from the one AccountData.
 */
@Composable
internal fun moneyCardLambda62(data: AccountData) {
    MoneyCard(data)
}

@Composable
internal fun rowItemLambda67(
    icon: ImageVector, title: String, sub: String, tag: String, last: Boolean,
    muted: Boolean, iconTone: Tone, chip: Pair<String, Boolean>?, subExtra: String?,
    onClick: (() -> Unit)?,
) {
    // title, sub and tag are all String, so a swap in either signature would still compile but put
    // text in the wrong slot; nullable chip, subExtra and onClick pass through unchanged.
    RowItem(icon, title, sub, tag, last, muted, iconTone, chip, subExtra, onClick)
}

@Composable
internal fun vehiclePageLambda98(data: AccountData, onPick: (VehicleType) -> Unit) {
    VehiclePage(data, onPick)
}

@Composable
internal fun languagePageLambda104(lang: String, viewModel: DeliveryViewModel) {
    LanguagePage(lang, viewModel)
}

@Composable
internal fun typePrefsPageLambda146(lang: String, initialPrefs: String, phone: String, viewModel: DeliveryViewModel) {
    // lang, initialPrefs and phone are all String, so their positions must match TypePrefsPage
    // exactly.
    TypePrefsPage(lang, initialPrefs, phone, viewModel)
}

@Composable
internal fun helpPageLambda159(lang: String) {
    HelpPage(lang)
}

@Composable
internal fun earningsPageLambda96(data: AccountData, viewModel: DeliveryViewModel) {
    EarningsPage(data, viewModel)
}
