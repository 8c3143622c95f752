package com.example.ld

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.example.AppDriver
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/* Small driving helpers for the long-distance tests: dialogs and menus live in windows of their own. */

private fun rootOf(v: View): ViewRootForTest? = (v as? ViewRootForTest)
    ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { rootOf(g.getChildAt(it)) } }

/**
 * Frames follow the test clock (one per 16 ms settled), so a popup's per-frame position polling
 * (the wilaya menus) cannot spin forever inside one settle. Call before AppDriver().
 */
fun framesFollowTheClock() {
    org.robolectric.shadows.ShadowChoreographer.setPaused(true)
    org.robolectric.shadows.ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(16))
}

/** The semantics nodes of every window (activity, dialogs, popups). */
fun AppDriver.everyNode(): List<SemanticsNode> {
    val g = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
    @Suppress("UNCHECKED_CAST")
    val views = (g.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(g) as List<View>).toList()
    return views.mapNotNull { rootOf(it) }.flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false) }
}

private fun SemanticsNode.tag() = config.getOrNull(SemanticsProperties.TestTag)

fun AppDriver.find(tag: String): SemanticsNode? = everyNode().firstOrNull { it.tag() == tag }

fun AppDriver.has(tag: String): Boolean = find(tag) != null

/** The text shown by the node [tag] (and its children). */
fun AppDriver.textOf(tag: String): String {
    waitUntil { has(tag) }
    val n = find(tag)!!
    return (listOf(n) + n.children).joinToString(" ") { c ->
        (c.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text } ?: "") +
            (c.config.getOrNull(SemanticsProperties.EditableText)?.text ?: "")
    }.trim()
}

fun AppDriver.allTexts(): List<String> = everyNode().mapNotNull { n ->
    n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }
}.filter { it.isNotBlank() }

/** Taps the node [tag] in any window (or its nearest tappable ancestor). */
fun AppDriver.tap(tag: String) {
    check(waitUntil { has(tag) }) { "no $tag on screen: " + allTexts() }
    val n = find(tag)!!
    var cur: SemanticsNode? = n
    while (cur != null && cur.config.getOrNull(SemanticsActions.OnClick) == null) cur = cur.parent
    fun down(m: SemanticsNode): SemanticsNode? =
        m.takeIf { it.config.getOrNull(SemanticsActions.OnClick) != null } ?: m.children.firstNotNullOfOrNull { down(it) }
    (cur ?: down(n))!!.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

fun AppDriver.write(tag: String, text: String) {
    check(waitUntil { has(tag) }) { "no $tag on screen: " + allTexts() }
    find(tag)!!.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
    settle()
}

/** The stand-in's answer to one JSON call (the other side of a job: the admin; or a paired phone's, with its [device] header). */
fun http(method: String, path: String, body: String? = null, token: String? = null, device: String? = null): String {
    val b = HttpRequest.newBuilder(URI.create(AppDriver.server.baseUrl + path)).header("Content-Type", "application/json")
    token?.let { b.header("Authorization", "Bearer $it") }
    device?.let { b.header(com.example.api.DeviceAuthInterceptor.HEADER, it) }
    b.method(method, body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody())
    return HttpClient.newHttpClient().send(b.build(), HttpResponse.BodyHandlers.ofString()).body()
}

/** The admin approves the account registered under [phone]. */
fun approve(phone: String) {
    val token = org.json.JSONObject(http("POST", "/api/admin/login", """{"password":"${AppDriver.ADMIN_PASSWORD}"}""")).getString("access_token")
    val list = org.json.JSONArray(http("GET", "/api/admin/couriers", token = token))
    val id = (0 until list.length()).map { list.getJSONObject(it) }.first { it.getString("phone").endsWith(phone.takeLast(9)) }.getLong("id")
    http("POST", "/api/admin/couriers/$id/approve", "{}", token)
}

fun AppDriver.hasTag(pred: (String) -> Boolean): Boolean = everyNode().any { it.tag()?.let(pred) == true }

/** Taps the first node whose tag matches [pred]. */
fun AppDriver.tapTag(pred: (String) -> Boolean) {
    var cur: SemanticsNode? = everyNode().first { it.tag()?.let(pred) == true }
    while (cur != null && cur.config.getOrNull(SemanticsActions.OnClick) == null) cur = cur.parent
    cur!!.config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}

/** Taps the node showing [text] (the last one, e.g. a dialog's button, when [last]). */
fun AppDriver.tapText(text: String, last: Boolean = false) {
    check(waitUntil { allTexts().any { text in it } }) { "no '$text' on screen: " + allTexts() }
    fun clickable(n: SemanticsNode): SemanticsNode? {
        var cur: SemanticsNode? = n
        while (cur != null && cur.config.getOrNull(SemanticsActions.OnClick) == null) cur = cur.parent
        return cur
    }
    val hits = everyNode().filter { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { text in it.text } == true }
        .mapNotNull { clickable(it) }
    (if (last) hits.last() else hits.first()).config[SemanticsActions.OnClick].action!!.invoke()
    settle()
}
