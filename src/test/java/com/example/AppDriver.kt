package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.io.File
import java.time.Duration
import java.time.Instant
import kotlin.coroutines.ContinuationInterceptor
import com.example.api.RoleGuard
import com.example.data.database.DeliveryDatabase
import com.example.pairing.PairingManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * Drives the app as a person would: MainActivity started through the real Application under
 * Robolectric, its Compose tree read and tapped through the semantics that Compose exposes.
 */
class AppDriver {
    val activity: MainActivity = run {
        // Compose's UI dispatcher outlives the test's looper: a dispatch the last app left scheduled would
        // keep this app from ever recomposing.
        val ui = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
        for (f in listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch"))
            ui.javaClass.getDeclaredField(f).apply { isAccessible = true }.setBoolean(ui, false)
        // A sandbox of another configuration may have started its own stand-in: this one is the app's.
        System.setProperty("delivery.api", server.baseUrl)
        // Each test gets a new Application, created before the test: the app's singletons start again on it,
        // pairing as DeliveryApplication.onCreate starts it.
        PairingManager.resetForTests()
        PairingManager.init(RuntimeEnvironment.getApplication())
        RoleGuard.lockedRole = null
        DeliveryDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    init { settle() }

    companion object {
        const val ADMIN_PASSWORD = "desk-password"

        /** The app's server stand-in on this machine; every API host of the app points at it. */
        val server: StubServer by lazy {
            StubServer(adminPassword = ADMIN_PASSWORD).start()
        }
    }

    private fun root(v: View): ViewRootForTest? = (v as? ViewRootForTest)
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    /** Lets the main looper, the frame clock and background work run for about [ms] of app time. */
    fun settle(ms: Long = 400) {
        repeat((ms / 16).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(2)
        }
    }

    fun nodes(): List<SemanticsNode> =
        root(activity.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)

    private fun SemanticsNode.label(): String =
        (config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text } ?: "") +
            (config.getOrNull(SemanticsProperties.EditableText)?.text ?: "")

    /** Every text on screen, in tree order. */
    fun texts(): List<String> = nodes().map { it.label() }.filter { it.isNotBlank() }

    fun shows(text: String) = texts().any { text in it }

    /** Waits until [cond] holds, letting the app and the server work meanwhile. */
    fun waitUntil(timeoutMs: Long = 15_000, cond: () -> Boolean): Boolean {
        // The timeout is app time (System.currentTimeMillis is the app's clock under Robolectric);
        // real time caps it too, so a slow machine can't stretch a wait without end.
        val end = System.currentTimeMillis() + timeoutMs
        val realEnd = Instant.now().toEpochMilli() + 4 * timeoutMs + 60_000
        while (System.currentTimeMillis() < end && Instant.now().toEpochMilli() < realEnd) {
            if (runCatching(cond).getOrDefault(false)) return true
            settle(100)
        }
        return cond()
    }

    fun node(tag: String): SemanticsNode {
        waitUntil { nodes().any { it.config.getOrNull(SemanticsProperties.TestTag) == tag } }
        return nodes().first { it.config.getOrNull(SemanticsProperties.TestTag) == tag }
    }

    fun click(tag: String) = tap(node(tag))

    fun clickText(text: String) {
        waitUntil { shows(text) }
        tap(nodes().first { text in it.label() })
    }

    /** Taps the node, or the nearest ancestor that takes taps. */
    private fun tap(n: SemanticsNode) {
        var cur: SemanticsNode? = n
        while (cur != null && cur.config.getOrNull(SemanticsActions.OnClick) == null) cur = cur.parent
        cur!!.config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    fun type(tag: String, text: String) {
        node(tag).config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        settle()
    }

    /** Writes what the screen shows as a PNG. */
    fun screenshot(file: File) {
        val v = activity.window.decorView
        val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(bmp))
        file.parentFile?.mkdirs()
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
