/*
 * Binds one order to a no-argument callback that passes that order's id to onSelect each time it
 * is invoked.
 */
package com.example.ui.screens

import com.example.data.model.DeliveryRequest

private class TrackTabOrderSelect(
    private val onSelect: (Long) -> Unit,
    private val order: DeliveryRequest,
) : () -> Unit {
    override fun invoke() =
        onSelect(order.id)
}
