package com.example.ui.screens

import com.example.data.model.DeliveryRequest
import com.example.ui.viewmodel.DeliveryViewModel

internal class StartTransitClick(
    private val viewModel: DeliveryViewModel,
    private val activeJob: DeliveryRequest
) : Function0<Unit> {
    /**
     * Each tap forwards the captured job's id to startTransit.
     */
    override fun invoke() {
        viewModel.startTransit(activeJob.id)
    }
}
