package com.example.ui.screens.sender

import com.example.api.CourierJobsApi
import com.example.api.CourierReportApi
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Account state of the sender: the verification verdict and the probe flags, updated by
 * [refresh] or set directly via [seed].
 */
class SenderAccountState {
    /**
     * Frozen shape of the account state: the verdict, the probe flags, the badge and the
     * balance due.
     */
    data class Snapshot(
        val status: String? = null,
        val failed: Boolean = false,
        val verified: Boolean = false,
        val badge: String? = null,
        val balanceDue: Double = 0.0,
        val checking: Boolean = false,
    )

    private val _snapshot = MutableStateFlow(Snapshot())
    val snapshot: StateFlow<Snapshot> = _snapshot

    // Replaceable seams for the account probe and the re-registration.
    internal var check: suspend (String) -> Result<CourierJobsApi.VerifyInfo> =
        { CourierJobsApi.verificationStatus(it) }
    internal var reRegister: suspend (String, String) -> Unit = { phone, name ->
        CourierReportApi.register(phone, name, "\u2014", null, null, null, "SENDER")
    }

    fun seed(s: Snapshot) { _snapshot.value = s }

    suspend fun refresh(vm: DeliveryViewModel, phone: String, name: String) {
        // Earlier fields stay visible while checking; every return path clears the flag.
        _snapshot.value = _snapshot.value.copy(checking = true)
        if (phone.isBlank()) {
            // A blank phone skips the probe and reads as pending review, not as failed.
            _snapshot.value = _snapshot.value.copy(status = "PENDING_REVIEW", failed = false, checking = false)
            return
        }
        val result = check(phone)
        if (result.isFailure) {
            // Keeps the last status, badge and balance; only the failure flag and checking change.
            _snapshot.value = _snapshot.value.copy(failed = true, checking = false)
            return
        }
        val info = result.getOrThrow()
        vm.noteAccountInfo(info)
        if (info.status != "NOT_FOUND") {
            vm.senderStrikes.value = info.strikes
            // Built fresh rather than copied, so every field, including the badge and balance,
            // comes from this probe.
            _snapshot.value = Snapshot(
                status = info.status, failed = false, verified = info.verified,
                badge = info.senderBadge, balanceDue = info.balanceDue, checking = false,
            )
            return
        }
        // Unknown account: register again, ignoring any failure.
        try { reRegister(phone, name) } catch (_: Throwable) {}
        // Pending review is set whether or not the re-registration succeeded.
        _snapshot.value = _snapshot.value.copy(status = "PENDING_REVIEW", failed = false, checking = false)
    }
}
