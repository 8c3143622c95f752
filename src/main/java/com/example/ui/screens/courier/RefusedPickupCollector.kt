package com.example.ui.screens.courier

import androidx.compose.runtime.MutableState
import com.example.data.model.NotificationAlert
import kotlinx.coroutines.flow.FlowCollector

/** A refusal alert pushed during pickup surfaces as the action error and
 *  releases the busy flag. Only the PICKUP step reacts to it. */
private class RefusedPickupCollector(
    private val step: CourierRules.Step,
    private val actionError: MutableState<String?>,
    private val busy: MutableState<Boolean>
) : FlowCollector<NotificationAlert> {
    /**
     * Only alerts matching both the type and one of the listed titles count as refusals.
     */
    override suspend fun emit(alert: NotificationAlert) {
        // Any other title, including a reworded translation, is not treated as a refusal.
        val refused = alert.type == "PENDING" &&
            alert.title in setOf("Retrait impossible", "\u062A\u0639\u0630\u0651\u0631 \u0627\u0644\u0627\u0633\u062A\u0644\u0627\u0645",
                "Pickup refused")
        // Refusals arriving outside the PICKUP step change nothing.
        if (step == CourierRules.Step.PICKUP && refused) {
            actionError.value = alert.message
            busy.value = false
        }
    }
}
