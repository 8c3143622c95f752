package com.example.pairing

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull

// Platform dependencies injected into the pairing logic. Pure Kotlin (no android.*).
class PairingEnv(
    val pushToken: suspend () -> String?,     // current push token, null when none came
    val pushRegisteredBefore: () -> Boolean,  // has a push endpoint been registered before?
    val deviceLabel: () -> String,
    val appVersion: String,
    val lang: () -> String,
    val now: () -> Long = { System.currentTimeMillis() },
    // Suspending delay; defaults to the coroutine delay (cancellable).
    val delayer: suspend (Long) -> Unit = { kotlinx.coroutines.delay(it) },
    // Wait up to ms for the wake -> returns early if the wake landed (the deferred completed), else times out.
    val pollWait: suspend (Long, CompletableDeferred<Unit>) -> Unit =
        { ms, wake -> withTimeoutOrNull(ms) { wake.await() } },
    // Invoked once pairing has completed; no-op by default.
    val onPaired: () -> Unit = {}
)
