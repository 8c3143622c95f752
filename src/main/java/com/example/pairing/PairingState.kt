/*
 * Lists the pairing states the screen can show. Some carry data, such as the seconds before a
 * retry in Wait, a VerificationInfo with a stale flag that defaults to false, or a failure code
 * that may be null.
 */
package com.example.pairing

/** États visibles du jumelage. */
sealed interface PairingState {
    object Unknown : PairingState
    object Checking : PairingState
    object Unavailable : PairingState
    object Blocked : PairingState
    class Wait(val retryAfterS: Int) : PairingState
    class NeedsPairing(val reason: String) : PairingState
    class Verification(val info: VerificationInfo, val stale: Boolean = false) : PairingState
    class Paired(val replaced: Boolean = false) : PairingState
    class Refused(val byOldDevice: Boolean) : PairingState
    class Busy(val step: PairStep) : PairingState
    class Failed(val code: String?) : PairingState
    /** Hors ligne ; `waitingToken` indique qu'on attend encore le jeton push. */
    class Offline(val waitingToken: Boolean = false) : PairingState
}
