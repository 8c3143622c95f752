/*
 * Re-invokes the sender screens and bar with the caller's arguments and the same composer,
 * changing only the first flags word, and routes a bar item's tap to its callback. Each update
 * function takes its arguments in the target's order and calls that target once. The composer is
 * always passed just ahead of the flags. The trailing force argument is never read.
 */
package com.example.ui.screens.sender

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.example.ui.viewmodel.DeliveryRequest
import com.example.ui.viewmodel.DeliveryViewModel

// Small wrappers that re-invoke the screen and bar composables with updated
// change flags, plus the tap handler used by a bar item.

internal fun barItemSelect(onSelect: (id: String) -> Unit, id: String) {
    // Only the item's own id goes to the callback, so the caller decides what selecting it means.
    onSelect.invoke(id)
}

internal fun barItemUpdate(
    id: String,
    label: String,
    selected: Boolean,
    badge: Int,
    modifier: Modifier,
    onSelect: (id: String) -> Unit,
    icon: (Color, Composer, Int) -> Unit,
    changed: Int,
    composer: Composer,
    force: Int,
) {
    // Setting the lowest bit before updateChangedFlags leaves the other bits as they are: for
    // example, changed 6 becomes 7 and 0 becomes 1.
    BarItem(id, label, selected, badge, modifier, onSelect, icon, composer, updateChangedFlags(changed or 0x1))
}

internal fun sendFlowUpdate(
    model: DeliveryViewModel,
    lang: String,
    list: List<DeliveryRequest>,
    chrome: SxChrome,
    snapshot: SenderAccountState.Snapshot,
    i: Int,
    onEvent: (id: String) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier,
    changed: Int,
    changed1: Int,
    composer: Composer,
    force: Int,
) {
    // Only the first flags word is changed, and changed1 goes through exactly as received.
    SendFlow(model, lang, list, chrome, snapshot, i, onEvent, onDismiss, modifier, composer, updateChangedFlags(changed or 0x1), changed1)
}

internal fun senderApp165Update(
    viewModel: DeliveryViewModel,
    requests: List<DeliveryRequest>,
    lang: String,
    unread: Int,
    onBell: () -> Unit,
    modifier: Modifier,
    changed: Int,
    changed1: Int,
    composer: Composer,
    force: Int,
) {
    // This uses the same low-bit rule as BarItem, and changed1 passes through untouched.
    SenderApp165(viewModel, requests, lang, unread, onBell, modifier, composer, updateChangedFlags(changed or 0x1), changed1)
}

internal fun senderBottomBarUpdate(
    tab: String,
    trackBadge: Int,
    foodBadge: Int,
    lang: String,
    onSelect: (id: String) -> Unit,
    changed: Int,
    composer: Composer,
    force: Int,
) {
    // SenderBottomBar takes a single flags word, so there is no second word to forward.
    SenderBottomBar(tab, trackBadge, foodBadge, lang, onSelect, composer, updateChangedFlags(changed or 0x1))
}

internal fun senderWorkspaceUpdate(
    model: DeliveryViewModel,
    list: List<DeliveryRequest>,
    lang: String,
    snapshot: SenderAccountState.Snapshot,
    unread: Int,
    onOpen: () -> Unit,
    onSettings: () -> Unit,
    modifier: Modifier,
    changed: Int,
    changed1: Int,
    composer: Composer,
    force: Int,
) {
    // The callbacks onOpen and onSettings are handed over unchanged, and only the first flags word
    // gets the low bit.
    SenderWorkspace(model, list, lang, snapshot, unread, onOpen, onSettings, modifier, composer, updateChangedFlags(changed or 0x1), changed1)
}
