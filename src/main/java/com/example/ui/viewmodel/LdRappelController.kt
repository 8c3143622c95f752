package com.example.ui.viewmodel

import com.example.api.LdError
import com.example.api.LdException
import com.example.api.LdRappel
import com.example.api.LdTermsAck
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * Shared order-screen controller for the REMISE + DISPONIBILITÉ facts of a [role].
 *
 *  - NO IMPLICIT CONSENT: [setAccepted] is the only writer of [accepted]; [ack] returns null
 *    unless accepted AND the rappel is Ready.
 *  - UNAVAILABLE IS DATA: any failure becomes [LdRappelState.Unavailable].
 *
 * `offline` is derived from the typed [LdError]: no typed error or a `NETWORK` kind → offline;
 * any other kind → "rappel unavailable".
 */
class LdRappelController(
    private val scope: CoroutineScope,
    private val role: String,
    private val fetch: suspend (role: String, price: Double?, lang: String?) -> Result<LdRappel>
) {
    val state = MutableStateFlow<LdRappelState>(LdRappelState.Idle)

    // The e-consent tick. Reset on every (re)load and on reset().
    val accepted = MutableStateFlow(false)

    // Identifies the most recent load; results from earlier loads are dropped.
    private var loadGen = 0

    /** Fetches (or re-fetches) the REMISE + DISPONIBILITÉ facts for the given price. */
    fun load(price: Double?, lang: String) {
        // Clear the tick before any new fetch, so consent given for earlier facts or another price
        // never carries over to the new ones.
        accepted.value = false
        state.value = LdRappelState.Loading
        val gen = ++loadGen
        scope.launch {
            fetch(role, price, lang)
                .onSuccess { if (gen == loadGen) state.value = LdRappelState.Ready(it) }
                .onFailure { e ->
                    if (gen != loadGen) return@onFailure
                    val le = (e as? LdException)?.error
                    // A failure that is not an LdException has no typed error, so it counts as
                    // offline with no message.
                    state.value = LdRappelState.Unavailable(
                        offline = (le == null || le.kind == LdError.Kind.NETWORK),
                        message = le?.detail
                    )
                }
        }
    }

    /** The e-consent tick — only accepted once the rappel is Ready. */
    fun setAccepted(value: Boolean) {
        // A tick given while Idle, Loading or Unavailable is stored as false, so consent can only
        // follow facts that are Ready.
        accepted.value = value && state.value is LdRappelState.Ready
    }

    val isReady: Boolean get() = state.value is LdRappelState.Ready

    /**
     * The consent proof for the accepted rappel. Null until accepted + Ready.
     */
    fun ack(): LdTermsAck? {
        val ready = state.value as? LdRappelState.Ready ?: return null
        // Ready alone is not enough; the tick must also be set.
        if (!accepted.value) return null
        return ready.rappel.ack()
    }

    /** Drops state + tick. */
    fun reset() {
        accepted.value = false
        state.value = LdRappelState.Idle
    }
}
