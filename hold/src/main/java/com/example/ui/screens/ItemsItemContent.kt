/*
 * Renders one row of a lazy list of delivery requests. When invoked with the list scope, a row
 * index, the composer and change flags, it looks up the request at that index, checks by id
 * whether it is the selected one, and draws it with OrderRow. The list, language, selection and
 * click handler are fixed for each instance, so a new list or selection needs a new instance. The
 * change flags decide whether the row is recomposed or skipped, and the click callback is kept in
 * a remembered slot between passes.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.example.data.model.DeliveryRequest

class ItemsItemContent(
    private val items: List<DeliveryRequest>,
    private val lang: String,
    private val selected: DeliveryRequest?,
    private val onSelect: (DeliveryRequest) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
        // dirty starts from the caller's flags. It gains a bit for scope and for index only when
        // the caller left that bit unset, by asking the composer whether each value differs from
        // the last pass.
        var dirty = changed
        if (changed and 6 == 0) {
            dirty = dirty or
                    (if (composer.changed(scope)) {
                        4
                    } else {
                        2
                    })
        }
        if (changed and 48 == 0) {
            dirty = dirty or
                    (if (composer.changed(index)) {
                        32
                    } else {
                        16
                    })
        }
        // The body runs unless the masked flags equal 146 while the composer can skip. For
        // example, changed = 0 with scope and index unchanged gives dirty = 2 or 16 = 18, and 18
        // and 147 = 18, so the row still recomposes.
        if (dirty and 147 != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    -632812321,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)"
                )
            }
            // The index must fall inside the captured list, otherwise this throws
            // IndexOutOfBoundsException.
            val item: DeliveryRequest = items[index]
            // This group must stay paired with endReplaceGroup before tracing ends.
            composer.startReplaceGroup(-1040874388)
            sourceInformation(
                composer,
                "C*237@10030L22,233@9865L205:SenderTrackTab.kt#2thlc2"
            )
            // A different instance with the same id still counts as selected, and a null selection
            // marks no row.
            val isSelected = selected != null && item.id == selected.id
            // Remembered click callback, recreated when onSelect or the item changes.
            sourceInformationMarkerStart(composer, 243523168, "CC(remember):SenderTrackTab.kt#9igjgp")
            // A non-short-circuit or is used, so both changed checks run on every pass.
            val invalid = composer.changed(onSelect) or composer.changed(item)
            var remembered: Any? = composer.rememberedValue()
            // Composer.Empty means nothing is stored in this slot yet, so the first pass always
            // creates the callback.
            if (invalid || remembered === Composer.Empty) {
                remembered = { onSelect(item) }
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val onClick = remembered as () -> Unit
            sourceInformationMarkerEnd(composer)
            OrderRow(
                item,
                lang,
                isSelected,
                onClick,
                composer,
                0
            )
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // A skipped row keeps the output from the previous composition.
            composer.skipToGroupEnd()
        }
    }
}
