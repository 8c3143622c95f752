/*
 * Runs a device pairing flow against the backend and publishes its progress as state flows that a
 * UI can observe. Public calls such as ensure, retry, refreshNow and onRejected launch runPairing
 * on the given scope, and a mutex keeps those runs from overlapping. A run first drops a link that
 * belongs to another number, then checks an existing secret, resumes a pending pairing, or starts
 * a new one. From there it moves through start, verification polling, completion and confirmation.
 * The pending id, nonce and secret are kept in the store so that a later run can resume where an
 * interrupted one stopped.
 */
package com.example.pairing

import android.util.Base64
import android.util.Log
import java.security.SecureRandom
import java.util.concurrent.CancellationException
import kotlin.math.min
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class PairingEngine(
    private val store: DeviceSecretStore,
    private val api: PairingApi,
    private val scope: CoroutineScope,
    private val env: PairingEnv,
) {
    companion object {
        private const val TAG = "PairingEngine"

        /** Arrêt de sécurité : nombre maximal de redémarrages d'un flux de jumelage après échec/expiration. */
        private const val MAX_RESTARTS = 3
    }

    /** Pas de polling : 3 s pendant 2 min, 6 s jusqu'à 10 min, 30 s jusqu'à 1 h, puis 5 min. */
    internal fun pollDelayMs(elapsedMs: Long): Long = when {
        elapsedMs < 120_000 -> 3_000
        elapsedMs < 600_000 -> 6_000
        elapsedMs < 3_600_000 -> 30_000
        else -> 300_000
    }

    private val _state = MutableStateFlow<PairingState>(PairingState.Unknown)
    val state: StateFlow<PairingState> = _state

    /** Question de rapprochement renvoyée par le backend. */
    private val _challenge = MutableStateFlow<OldDeviceChallenge?>(null)
    val challenge: StateFlow<OldDeviceChallenge?> = _challenge
    private val _thanks = MutableStateFlow<String?>(null)
    val thanks: StateFlow<String?> = _thanks
    /**
     * Set from the backend's me response, or by onRejected for the ABSENT and NON_JUMELE reasons.
     */
    private val _required = MutableStateFlow(false)
    val required: StateFlow<Boolean> = _required
    /**
     * Held for the whole of runPairing, so a run launched after cancelling the previous job waits
     * until that job has released the lock.
     */
    private val mutex = Mutex()
    private var job: Job? = null
    /**
     * Replaced on every polling round of verificationLoop; refreshNow completes it to end the
     * current wait early.
     */
    private var wake: CompletableDeferred<Unit>? = null
    // nombre maximal de tours de polling (0 = sans limite)
    internal var pollGuard = 0
    /**
     * Throttles non-forced ensure calls; only a call that launches a run updates it.
     */
    private var lastEnsureAt = 0L
    private var lastRejectAt = 0L
    private fun nonce(): String {
        // Sixteen random bytes, encoded as URL-safe Base64 without padding or line breaks.
        val b = ByteArray(16); SecureRandom().nextBytes(b)
        return Base64.encodeToString(b, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    /**
     * A blank phone is ignored, and the profile is remembered before any throttling check. Without
     * force, the call does nothing while a run is active. It also does nothing when the state is
     * Paired or Unavailable and the last launch was under 60 s ago: with a launch at t=0, a call
     * at 45 s is dropped and a call at 61 s runs. With force, both checks are skipped and any
     * running job is cancelled.
     */
    fun ensure(phone: String, role: String, force: Boolean = false) {
        if (phone.isBlank()) return
        store.rememberProfile(phone, role)
        val now = env.now()
        if (!force) {
            if (job?.isActive == true) return
            val s = _state.value
            if ((s is PairingState.Paired || s is PairingState.Unavailable)
                && now - lastEnsureAt < 60_000
            ) return
        }
        lastEnsureAt = now
        job?.cancel()
        job = scope.launch { mutex.withLock { runPairing(phone, role) } }
    }

    /** Attend une issue du jumelage ou l'expiration du délai. */
    suspend fun awaitSettled(timeoutMs: Long) {
        withTimeoutOrNull(timeoutMs) {
            _state.first { s ->
                s is PairingState.Paired || s is PairingState.NeedsPairing ||
                    s is PairingState.Blocked || s is PairingState.Unavailable
            }
        }
    }

    /**
     * Refreshes only the required flag and the challenge. It does nothing without an active
     * secret, and the pairing state is never changed.
     */
    fun checkNow() {
        scope.launch {
            if (!store.hasActive()) return@launch
            val r = api.me()
            if (r.ok) PairingParse.me(r)?.let {
                _required.value = it.required
                _challenge.value = it.challenge
            }
            // échec : rien ne change
        }
    }

    /** « Réessayer maintenant » — réveille une attente visible. */
    fun refreshNow() {
        // Completing the deferred lets a pending pollWait return early. A new run is forced only
        // if no job is active and the state is one that waits for the user.
        wake?.complete(Unit)
        val s = _state.value
        if (job?.isActive != true && (s is PairingState.Offline || s is PairingState.Wait || s is PairingState.Failed)) {
            store.profile()?.let { (phone, role) -> ensure(phone, role, force = true) }
        }
    }

    fun retry() {
        store.profile()?.let { (phone, role) -> ensure(phone, role, force = true) }
    }

    /** Arrête le jumelage en cours et oublie le jumelage en attente. */
    fun cancel() {
        job?.cancel()
        store.clearPending()
        _state.value = PairingState.Unknown
    }

    /** Demande un nouveau code de vérification pour le jumelage en cours. */
    fun requestNewCode() {
        // Only acts while a code is shown. It reuses the pending nonce and passes the current
        // pairingId, so the backend can reissue a code for the same pairing rather than open a new
        // one.
        val cur = _state.value as? PairingState.Verification ?: return
        scope.launch {
            val (phone, role) = store.profile() ?: return@launch
            val nonce = store.pendingNonce() ?: return@launch
            val raw = api.start(phone, role, nonce, env.deviceLabel(), env.appVersion, store.storeKind(), env.lang(), env.pushToken(), cur.info.pairingId)
            val res = PairingParse.start(raw, env.now())
            if (res is PairingParse.Start.Verification) _state.value = PairingState.Verification(res.info)
            // sinon l'état reste tel quel
        }
    }

    /** Envoie la réponse à la question de rapprochement et affiche un remerciement en cas de succès. */
    fun answer(caseId: Int, ref: Int?, answer: String) {
        // On success, the answer text itself becomes the thanks message until dismissThanks clears
        // it.
        scope.launch {
            val r = api.answer(caseId, ref, answer)
            if (r.ok) {
                _challenge.value = null
                _thanks.value = answer
            } else if (r.http == 404 || r.http == 409) {
                _challenge.value = null   // déjà traité ou caduc : on efface
            }
            // autre échec : la question reste affichée
        }
    }

    fun dismissThanks() { _thanks.value = null }

    /**
     * The server-side delete is tried only with an active secret, and its failure is ignored, so
     * local data is cleared in every case.
     */
    suspend fun unpair() {
        job?.cancel()
        if (store.hasActive()) runCatching { api.deleteMe() }
        store.clear()
        store.clearPending()
        _challenge.value = null
        _state.value = PairingState.Unknown
    }

    /** Rejet du secret de l'appareil signalé par un autre canal — traité au plus une fois toutes les 30 s. */
    fun onRejected(reason: String?) {
        // The first report is always handled, because lastRejectAt starts at 0. Later reports
        // arriving less than 30 s after the last handled one are dropped.
        val now = env.now()
        if (now - lastRejectAt < 30_000 && lastRejectAt != 0L) return
        lastRejectAt = now
        // These two reasons also fall into the final branch below, so they set the flag and then
        // force a new run.
        if (reason == "ABSENT" || reason == "NON_JUMELE") _required.value = true
        // A revoked secret is cleared without any restart; the user has to pair again explicitly.
        if (reason == "REVOQUE") {
            store.clear()
            job?.cancel()
            _state.value = PairingState.NeedsPairing("REVOQUE")
        } else if (reason == "INVALIDE") {
            store.clear()
            // relance, au plus une fois par fenêtre de 30 s
            store.profile()?.let { (phone, role) -> ensure(phone, role, force = true) }
        } else {
            // Any other reason keeps the stored secret, and the forced run's checkExisting decides
            // what happens next.
            store.profile()?.let { (phone, role) -> ensure(phone, role, force = true) }
        }
    }

    /** Relance le jumelage si le numéro mémorisé ne correspond plus au lien enregistré. */
    fun onOtherNumber() {
        val (phone, role) = store.profile() ?: return
        // Nothing happens when no normalized phone is stored, or when it matches the normalized
        // profile number.
        if (store.phoneNorm() != null && store.phoneNorm() != PairingPhone.norm(phone)) {
            store.clear()
            ensure(phone, role, force = true)
        }
    }

    /**
     * The order matters. A link for another number must be removed before hasActive is checked, or
     * the old secret would be checked as if it were current. Resuming a pending pairing comes
     * before a new start, so its saved id and nonce are reused.
     */
    private suspend fun runPairing(phone: String, role: String) {
        try {
            val n = PairingPhone.norm(phone)
            // lien secret appartenant à un autre numéro → on l'efface avant tout
            store.phoneNorm()?.let { known ->
                if (known != n) {
                    if (store.hasActive()) runCatching { api.deleteMe() }
                    store.clear()
                }
            }
            if (store.hasActive()) { checkExisting(phone, role); return }
            // jumelage en attente de confirmation : on le reprend
            val pending = store.pendingSecret()
            if (pending != null && store.pendingId() != null && store.pendingNonce() != null) {
                if (confirmPending(phone, role, n, pending, 0)) return
            }
            startFlow(phone, role, n, 0)
        } catch (e: CancellationException) { throw e }
        catch (e: Exception) {
            Log.w(TAG, "jumelage : ${e.javaClass.simpleName}")
            _state.value = PairingState.Failed(null)
        }
    }

    private suspend fun checkExisting(phone: String, role: String) {
        _state.value = PairingState.Checking
        val r = api.me()
        // Only a 401 with APPAREIL_NON_JUMELE clears the secret. Any other non-ok, non-unavailable
        // response leaves the device shown as Paired.
        when {
            r.ok -> {
                PairingParse.me(r)?.let {
                    _required.value = it.required
                    _challenge.value = it.challenge
                }
                _state.value = PairingState.Paired()
            }
            r.unavailable -> _state.value = PairingState.Unavailable
            r.http == 401 && r.code == "APPAREIL_NON_JUMELE" -> {
                store.clear()
                if (r.reason == "REVOQUE") {
                    _state.value = PairingState.NeedsPairing("REVOQUE")
                    return
                }
                // The restart count starts again at 0 here, because this is the first start of the
                // run.
                startFlow(phone, role, PairingPhone.norm(phone), 0)
            }
            else -> _state.value = PairingState.Paired()
        }
    }

    private suspend fun awaitToken(): Pair<Boolean, String?> {
        // Sans jeton push alors qu'un enregistrement a déjà eu lieu, on ne démarre pas ;
        // sinon le jumelage se lance, même sans jeton.
        val t = env.pushToken()
        // Gives (false, null) only when there is no token and one was registered before. On first
        // use, the start goes ahead with a null token.
        return Pair(!(t == null && env.pushRegisteredBefore()), t)
    }

    private suspend fun startFlow(phone: String, role: String, n: String, restarts: Int) {
        // Restarts 0 to 3 are allowed, so a fourth restart fails with TROP_DE_REPRISES.
        if (restarts > MAX_RESTARTS) { _state.value = PairingState.Failed("TROP_DE_REPRISES"); return }
        // attempt is shared by the token wait, TooMany, PushTokenRequired and Offline. With the
        // default two delays, the third backoff of any of these kinds gives up and leaves Offline
        // showing.
        var attempt = 0
        var noAccount = 0
        while (true) {
            _state.value = PairingState.Busy(PairStep.STARTING)
            val (tokenOk, token) = awaitToken()
            if (!tokenOk) {   // pas de jeton push : attente avant un nouvel essai
                if (!backoff(attempt++, waitingToken = true)) return
                continue
            }
            // le nonce en attente est réutilisé s'il existe
            val nonce = store.pendingNonce() ?: nonce()
            val r = api.start(phone, role, nonce, env.deviceLabel(), env.appVersion, store.storeKind(), env.lang(), token, store.pendingId())
            when (val res = PairingParse.start(r, env.now())) {
                is PairingParse.Start.Direct -> {
                    // The pending id and nonce are saved before completing, so a run that is
                    // cancelled later can resume this pairing.
                    store.savePending(res.pairingId, nonce)
                    completeAndConfirm(phone, role, n, res.pairingId, nonce, restarts); return
                }
                is PairingParse.Start.Verification -> {
                    store.savePending(res.info.pairingId, nonce)
                    verificationLoop(phone, role, n, res.info, nonce, restarts); return
                }
                is PairingParse.Start.AlreadyPaired -> { _state.value = PairingState.Paired(); return }
                is PairingParse.Start.NoAccount -> {
                    // compte introuvable : deux nouveaux essais à 5 s, puis hors ligne
                    noAccount++
                    if (noAccount >= 3) { _state.value = PairingState.Offline(); return }
                    env.delayer(5_000)
                }
                is PairingParse.Start.Blocked -> {
                    _state.value = PairingState.Blocked
                    return
                }
                is PairingParse.Start.TooMany -> {
                    _state.value = PairingState.Wait(res.retryAfterS)
                    // For example, retryAfterS=120 shows Wait(120), sleeps 120 s (capped at 300 s)
                    // and loops once. A second TooMany, or one arriving after any earlier backoff,
                    // returns and leaves Wait showing.
                    if (attempt >= 1) return   // 1 seule tentative automatique ensuite
                    env.delayer(min(res.retryAfterS * 1000L, 300_000L)); attempt++
                }
                is PairingParse.Start.PushTokenRequired ->
                    if (!backoff(attempt++, waitingToken = true)) return
                is PairingParse.Start.Offline ->
                    if (!backoff(attempt++, waitingToken = false)) return
                is PairingParse.Start.InvalidNumber -> { _state.value = PairingState.Failed("NUMERO_INVALIDE"); return }
                is PairingParse.Start.Failure -> { _state.value = PairingState.Failed(res.code); return }
                is PairingParse.Start.Unavailable -> { _state.value = PairingState.Unavailable; return }
            }
        }
    }

    /** Délais entre les essais automatiques : 30 s puis 5 min. */
    var retryDelaysMs: List<Long> = listOf(30_000L, 300_000L)

    private suspend fun backoff(attempt: Int, waitingToken: Boolean): Boolean {
        // Offline is set even when the function gives up, so that state remains visible after
        // automatic retries stop.
        _state.value = PairingState.Offline(waitingToken)
        if (attempt >= retryDelaysMs.size) return false   // au-delà : plus d'essai automatique
        env.delayer(retryDelaysMs[attempt])
        return true
    }

    private suspend fun verificationLoop(
        phone: String, role: String, n: String,
        first: VerificationInfo, nonce: String, restarts: Int,
    ) {
        var info = first
        val t0 = env.now()
        var lastOk = t0
        _state.value = PairingState.Verification(info)
        var polls = 0
        while (true) {
            // pollGuard caps the number of rounds; reaching it returns and leaves the last
            // Verification state in place.
            if (pollGuard > 0) { if (polls >= pollGuard) return; polls++ }
            val elapsed = env.now() - t0
            // pas de polling croissant avec le temps écoulé ; refreshNow() peut écourter l'attente
            val pause = pollDelayMs(elapsed)
            val w = CompletableDeferred<Unit>(); wake = w
            env.pollWait(pause, w)
            val r = api.status(info.pairingId)
            when {
                r.unavailable -> { _state.value = PairingState.Unavailable; return }
                r.http == 404 && r.code == "JUMELAGE_INCONNU" -> {
                    // jumelage inconnu du backend : on oublie le jumelage en attente et on relance le start
                    store.clearPending()
                    startFlow(phone, role, n, restarts + 1)
                    return
                }
                // lastOk starts at t0, so within the first 30 s a failed poll leaves the state
                // unchanged. After that, the warning flag stays set until a successful poll
                // republishes the info.
                !r.ok -> {
                    // échec : avertissement si aucune réponse valide depuis plus de 30 s
                    if (env.now() - lastOk > 30_000) _state.value = PairingState.Verification(info, true)
                }
                else -> {
                    lastOk = env.now()
                    // A successful response with no body skips the merge and goes straight to the
                    // next round.
                    val b = r.body ?: continue
                    // Any state string not listed below falls through to the merge and stays in
                    // the loop.
                    when (b.optString("state")) {
                        "ISSUED", "PROVEN" -> { completeAndConfirm(phone, role, n, info.pairingId, nonce, restarts); return }
                        "CANCELLED", "EXPIRED", "DONE" -> {
                            store.clearPending()
                            startFlow(phone, role, n, restarts + 1)
                            return
                        }
                        "REFUSED" -> {
                            store.clearPending()
                            _state.value = PairingState.Refused(b.optString("by") == "OLD_DEVICE")
                            return
                        }
                    }
                    info = PairingParse.mergeStatus(info, b, env.now())
                    val cur = _state.value
                    // When the info on screen has the same pairingId but a different, non-null
                    // whatsapp value (for example after requestNewCode), the status is merged onto
                    // that shown info instead.
                    if (cur is PairingState.Verification && cur.info.pairingId == info.pairingId
                        && cur.info.whatsapp != info.whatsapp && cur.info.whatsapp != null
                    ) info = PairingParse.mergeStatus(cur.info, b, env.now())
                    _state.value = PairingState.Verification(info)
                }
            }
        }
    }

    private suspend fun completeAndConfirm(
        phone: String, role: String, n: String,
        pairingId: String, nonce: String, restarts: Int,
    ) {
        var tries = 0
        // complétion : jusqu'à trois essais hors ligne espacés de 5 s
        while (true) {
            _state.value = PairingState.Busy(PairStep.COMPLETING)
            // The same pairingId and nonce as the start are sent, so completion matches the
            // pending pairing.
            val r = api.complete(pairingId, nonce)
            val body = r.body
            if (r.ok && body != null) {
                val id = body.optString("device_id"); val secret = body.optString("secret")
                // optString gives an empty string for a missing key, so a missing field is also
                // rejected here.
                if (id.isEmpty() || secret.isEmpty()) {
                    _state.value = PairingState.Failed("REPONSE_ILLISIBLE")
                    return
                }
                val sec = DeviceSecret(id, secret)
                // The secret is written first and is activated only after confirmPending succeeds.
                store.save(n, sec, false)
                confirmPending(phone, role, n, sec, restarts)
                return
            }
            when {
                r.unavailable -> { _state.value = PairingState.Unavailable; return }
                r.offline -> {
                    // With the 5 s pause, this makes at most three calls before Offline is shown.
                    tries++
                    if (tries >= 3) { _state.value = PairingState.Offline(); return }
                    env.delayer(5_000)
                    continue
                }
                // The two 409 cases restart without clearing the pending pairing, so the next
                // start reuses its nonce and id.
                r.http == 409 && r.code == "VERIFICATION_EN_COURS" -> {
                    startFlow(phone, role, n, restarts + 1); return
                }
                r.http == 403 && r.code == "VERIFICATION_REFUSEE" -> {
                    store.clearPending()
                    _state.value = PairingState.Refused(false)
                    return
                }
                r.http == 409 && r.code == "CODE_VERROUILLE" -> {
                    startFlow(phone, role, n, restarts + 1); return
                }
                else -> {
                    store.clearPending()
                    startFlow(phone, role, n, restarts + 1)
                    return
                }
            }
        }
    }

    /**
     * Each return here gives true. Failures other than unavailable or offline wipe both the secret
     * and the pending data, then start over with restarts+1.
     */
    private suspend fun confirmPending(
        phone: String, role: String, n: String,
        sec: DeviceSecret, restarts: Int,
    ): Boolean {
        var tries = 0
        while (true) {
            _state.value = PairingState.Busy(PairStep.CONFIRMING)
            val r = api.confirm(sec.header)
            when {
                r.ok -> {
                    store.activate()
                    store.clearPending()
                    // replaced is true only when the response body has that flag set to true; a
                    // missing body gives false.
                    _state.value = PairingState.Paired(r.body?.optBoolean("replaced") == true)
                    // An error from the onPaired hook cannot undo a pairing that has already been
                    // stored.
                    runCatching { env.onPaired() }
                    // Refreshes the required flag and the challenge right away, now that an active
                    // secret exists.
                    checkNow()
                    return true
                }
                r.unavailable -> { _state.value = PairingState.Unavailable; return true }
                r.offline -> {
                    tries++
                    if (tries >= 3) { _state.value = PairingState.Offline(); return true }
                    env.delayer(5_000)
                }
                else -> {
                    store.clear()
                    store.clearPending()
                    startFlow(phone, role, n, restarts + 1)
                    return true
                }
            }
        }
    }
}
