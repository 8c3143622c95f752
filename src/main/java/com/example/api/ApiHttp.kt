package com.example.api

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Single factory for every app-owned `OkHttpClient.Builder`, so the
 * role guard is installed on every app client.
 *
 * [builder] applies the guard together with connect/read (and optional
 * write) timeouts.
 *
 * [external] is for third-party hosts: no guard, only the timeouts.
 */
object ApiHttp {
    /** Per-request rewriter applied before the request is sent. */
    fun interface Decorator {
        fun decorate(request: Request): Request
    }

    /** Post-response observer hook. */
    fun interface Observer {
        fun observe(request: Request, response: Response)
    }

    /**
     * Copy-on-write lists let the gate iterate a snapshot on dispatcher threads while registration
     * goes on.
     */
    private val decorators = CopyOnWriteArrayList<Decorator>()
    private val observers = CopyOnWriteArrayList<Observer>()

    /** Test seam: when non-null, this `Interceptor` is used as a fake
     *  transport — it answers every request that passes the role guard
     *  instead of the network, and observers still see its responses.
     *  `@Volatile` so an install/reset pair is visible to the OkHttp
     *  dispatcher threads. */
    @Volatile
    internal var testInterceptor: Interceptor? = null

    fun addDecorator(decorator: Decorator) {
        // Adding an already registered decorator does nothing, and decorators run in registration
        // order.
        if (decorator !in decorators) decorators += decorator
    }

    fun addObserver(observer: Observer) {
        if (observer !in observers) observers += observer
    }

    private fun observe(request: Request, response: Response) {
        // Each observer's exception is swallowed, so one failing observer neither skips the rest
        // nor fails the call.
        for (o in observers) runCatching { o.observe(request, response) }
    }

    /**
     * The role guard runs first, so a blocked request never reaches the fake transport or the
     * network.
     */
    private val gate: Interceptor = Interceptor { chain ->
        RoleGuard.blockedResponse(chain.request())?.let { return@Interceptor it }
        // Decorators are skipped on this path, so observers see the undecorated request.
        testInterceptor?.let { fake ->
            // Fake transport short-circuits, but observers must still see it.
            val response = fake.intercept(chain)
            observe(chain.request(), response)
            return@Interceptor response
        }
        // The observed request is the decorated one, i.e. exactly what
        // was sent.
        var request = chain.request()
        for (d in decorators) request = d.decorate(request)
        val response = chain.proceed(request)
        observe(request, response)
        response
    }

    /** The app's API hosts; the system property "delivery.api" points them all at another address (e.g. a local server). */
    fun host(default: String): String = System.getProperty("delivery.api")?.trimEnd('/') ?: default

    fun builder(
        connectS: Long = 12, readS: Long = 20, writeS: Long? = null,
    ): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(connectS, TimeUnit.SECONDS)
        .readTimeout(readS, TimeUnit.SECONDS)
        .apply { writeS?.let { writeTimeout(it, TimeUnit.SECONDS) } }
        .addInterceptor(gate)

    /**
     * There is no gate here, so the role guard, decorators, observers and the test transport never
     * touch these clients.
     */
    fun external(
        connectS: Long = 10, readS: Long = 15, writeS: Long? = null,
    ): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(connectS, TimeUnit.SECONDS)
        .readTimeout(readS, TimeUnit.SECONDS)
        .apply { writeS?.let { writeTimeout(it, TimeUnit.SECONDS) } }
}
