package com.example.ui.screens.sender

import com.example.ui.viewmodel.DeliveryViewModel

/** True once the drop-off has been located. */
internal fun dropoffLocatedCheck(form: DeliveryViewModel.LdForm): Boolean = form.dropoffLocated != null
