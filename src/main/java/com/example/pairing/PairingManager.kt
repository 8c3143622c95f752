/*
 * Exposes one entry point for device pairing. init builds a secret store, an API client and a
 * coroutine scope, hands them to a PairingEngine, and then registers an auth-header decorator and
 * a response observer with ApiHttp. The observer turns 401/403 rejections on non-pairing API
 * routes into engine notifications. Until an engine is installed, the state getters return fixed
 * fallback flows and every command returns without effect.
 */
package com.example.pairing

import android.content.Context
import android.os.Build
import com.example.api.ApiHttp
import com.example.api.DeviceAuthInterceptor
import com.example.push.PushRegistrar
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

/**
 * Façade unique de l'appairage. Câble le moteur ([PairingEngine]), la
 * couche API ([PairingApi]) et les hooks HTTP de [ApiHttp]. Tant que le
 * moteur n'est pas initialisé, les flux exposés restent sur leurs valeurs
 * par défaut.
 */
object PairingManager {
    /**
     * Volatile so that an engine written by init on one thread is seen by readers on other
     * threads, such as the observer on network threads.
     */
    @Volatile private var engine: PairingEngine? = null
    @Volatile internal var store: DeviceSecretStore? = null

    /**
     * Fallbacks returned while engine is null; nothing writes them, so they keep their initial
     * values.
     */
    private val idle = MutableStateFlow<PairingState>(PairingState.Unknown)
    private val noChallenge = MutableStateFlow<OldDeviceChallenge?>(null)
    private val noThanks = MutableStateFlow<String?>(null)
    private val noRequired = MutableStateFlow(false)

    /**
     * Both lambdas run on each request, so no header is added until store has been set.
     */
    private val decorator = DeviceAuthInterceptor(
        apiBase = { ApiHttp.host("https://www.courier.example") },
        header = { store?.header() },
    )

    // Rejets 401/403 sur les routes /api/ (hors /api/pairing/) : le code
    // d'erreur du corps JSON décide de la notification envoyée au moteur.
    private val observer = ApiHttp.Observer { request, response ->
        val path = request.url.encodedPath
        // Reads engine once into a local, so a later reset cannot null it between the checks
        // below.
        val e = engine ?: return@Observer
        // Example: /api/orders is inspected, while /api/pairing/status and /health are ignored.
        if (!path.startsWith("/api/") || path.startsWith("/api/pairing/")) return@Observer
        if (response.code == 401 || response.code == 403) {
            // peekBody reads at most 2048 bytes without consuming the response, so the caller can
            // still read the body. A missing or non-JSON body gives an empty code and no
            // notification.
            val body = runCatching { response.peekBody(2048).string() }.getOrNull()
            val json = runCatching { JSONObject(body ?: "") }.getOrNull()
            val code = json?.optString("code").orEmpty()
            // Only these two status/code pairs notify. A 403 carrying the 401 code does nothing.
            if (response.code == 401 && code == "APPAREIL_NON_JUMELE") {
                e.onRejected(json?.optString("reason"))
            } else if (response.code == 403 && code == "APPAREIL_AUTRE_NUMERO") {
                e.onOtherNumber()
            }
        }
    }

    val enabled: Boolean get() = engine != null
    /**
     * Evaluated on each access. A flow taken before init stays the fallback and never sees engine
     * updates.
     */
    val state: StateFlow<PairingState> get() = engine?.state ?: idle
    val challenge: StateFlow<OldDeviceChallenge?> get() = engine?.challenge ?: noChallenge
    val thanks: StateFlow<String?> get() = engine?.thanks ?: noThanks
    val required: StateFlow<Boolean> get() = engine?.required ?: noRequired

    // ── Cycle de vie ────────────────────────────────────────────────────

    fun init(context: Context) {
        // An early return on repeat calls keeps the decorator and observer from being registered
        // twice.
        if (engine != null) return
        // Keeps the application context, so the store and the env lambdas do not hold an Activity.
        val app = context.applicationContext
        val st = DeviceSecretStore(app).also { store = it }
        val api = PairingApi()
        // SupervisorJob stops one failing child from cancelling the engine's other coroutines.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        engine = PairingEngine(
            store = st, api = api, scope = scope,
            env = realEnv(app),
        )
        ApiHttp.addDecorator(decorator)
        ApiHttp.addObserver(observer)
    }

    /** Test seulement : câble sur des fakes injectés. */
    internal fun installForTests(st: DeviceSecretStore, e: PairingEngine) {
        store = st
        engine = e
        ApiHttp.addDecorator(decorator)
        ApiHttp.addObserver(observer)
    }

    /** Test seulement. */
    internal fun resetForTests() { engine = null; store = null }

    internal fun decoratorForTests(): DeviceAuthInterceptor = decorator

    private fun realEnv(app: Context) = PairingEnv(
        pushToken = { firebaseToken(app) },
        pushRegisteredBefore = {
            // Un compte est considéré connecté dès qu'un téléphone est enregistré.
            val prefs = app.getSharedPreferences("delivro_push", Context.MODE_PRIVATE)
            prefs.getString("phone", null) != null
        },
        deviceLabel = { deviceLabel() },
        appVersion = "1.78",
        lang = { PushRegistrar.language(app) },
        onPaired = { PushRegistrar.reregister(app) },
    )

    /**
     * Token FCM : deux tentatives limitées à 5 s chacune ; null si aucune
     * n'aboutit.
     */
    suspend fun firebaseToken(app: Context): String? {
        // Example: if the first attempt times out after 5 s and the second gets a token, that
        // token is returned. If both fail, null comes back after about 10 s.
        repeat(2) {
            val t = withTimeoutOrNull(5_000) {
                suspendCancellableCoroutine<String> { c ->
                    var done = false
                    PushRegistrar.tokenSource(app) { tok ->
                        if (!done) { done = true; c.resume(tok) }
                    }
                }
            }
            if (t != null) return t
        }
        return null
    }

    internal fun deviceLabel(): String {
        val maker = Build.MANUFACTURER.orEmpty().trim()
        val model = Build.MODEL.orEmpty().trim()
        // The prefix match ignores case. Samsung with SM-G991B gives "Samsung SM-G991B", and
        // Google with "Google Pixel 7" keeps the model alone.
        val name = if (model.startsWith(maker, true) || maker.isEmpty()) model
        else "$maker $model"
        // The result is capitalised and cut to 80 characters. If both fields are blank, it falls
        // back to "Android".
        return name.replaceFirstChar { it.uppercase() }.take(80).ifEmpty { "Android" }
    }

    // ── Commandes ───────────────────────────────────────────────────────

    fun ensure(phone: String, role: String) { engine?.ensure(phone, role) }
    /**
     * Returns at once when there is no engine. Otherwise it starts ensure and suspends for at most
     * timeoutMs until the engine settles.
     */
    suspend fun ensureAndAwait(phone: String, role: String, timeoutMs: Long = 20_000) {
        val e = engine ?: return
        e.ensure(phone, role)
        e.awaitSettled(timeoutMs)
    }
    fun checkNow() { engine?.checkNow() }
    fun refreshNow() { engine?.refreshNow() }
    fun retry() { engine?.retry() }
    fun cancel() { engine?.cancel() }
    fun requestNewCode() { engine?.requestNewCode() }
    fun answer(caseId: Int, ref: Int?, answer: String) { engine?.answer(caseId, ref, answer) }
    fun dismissThanks() { engine?.dismissThanks() }
    suspend fun unpair() { engine?.unpair() }

    fun profileRole(): String? = store?.profile()?.second
    /**
     * Gives 0 when there is no store or no active pairing.
     */
    fun pairedAtMs(): Long = (store?.takeIf { it.hasActive() }?.pairedAt() ?: 0L)
}
