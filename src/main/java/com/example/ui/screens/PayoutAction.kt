/*
 * A no-argument callback; each invocation asks the view model to execute a payout for the held
 * driver's id.
 */
package com.example.ui.screens

import com.example.data.model.DriverProfile
import com.example.ui.viewmodel.DeliveryViewModel

internal class PayoutAction(
    private val viewModel: DeliveryViewModel,
    private val dr: DriverProfile
) : () -> Unit {
    override fun invoke() {
        viewModel.executePayout(dr.id)
    }
}
