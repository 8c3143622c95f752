/*
 * Shared helpers and building blocks for the sender screens: text lookup, dinar and name
 * formatting, colour and size tokens, and small Compose pieces such as buttons, chips, headers,
 * banners, the route recap and notification rows. `tr` checks `TranslationsExtra165` first and
 * hands unknown keys to `Translations.get`. Every composable draws with the `Sx` tokens and the
 * shared `sxShape`, so they share corner radius, text sizes and colours. `SxHeader` takes its bell
 * count, callbacks, initials and language from an `SxChrome`. `RouteRecap` collects the view
 * model's pickup and dropoff flows. `NotificationItem` draws one alert and reports taps and
 * deletes through callbacks that take the alert id.
 */
package com.example.ui.screens.sender

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.NotificationAlert
import com.example.ui.components.Translations
import com.example.ui.components.TranslationsExtra165
import com.example.ui.viewmodel.DeliveryViewModel
import java.text.DateFormat
import java.util.Date

/* ─── Texts ──────────────────────────────────────────────────────────────── */

/** Sender text for [key]: the 165 dictionaries first, then the base one; English, then the key, as fallback. */
fun tr(key: String, lang: String): String {
    // A key missing from the 165 table goes entirely to `Translations.get`, so that table's own
    // fallback applies. The English-then-key fallback below applies only to keys found here.
    val t = TranslationsExtra165.lookup(key) ?: return Translations.get(key, lang)
    // For example, a key found with only an "en" entry, asked for with lang "ar", returns the
    // English text. A key found with neither lang nor "en" returns the key itself.
    return t[lang] ?: t["en"] ?: key
}

/** "1 200 DA" — whole dinars grouped by non-breaking spaces; Arabic writes "دج". */
fun sxMoney(amount: Double, lang: String): String {
    // `Math.round` on a Double gives a Long, with halves rounded up: 1199.5 becomes 1200 and
    // -1500.4 becomes -1500.
    val n = Math.round(amount)
    // Grouping works on the digits without their sign. The minus sign is added back in front at
    // the end.
    val digits = kotlin.math.abs(n).toString()
    val grouped = StringBuilder()
    // A non-breaking space goes before each digit, other than the first, whose count of remaining
    // digits is a multiple of three. For "1200" (length 4), i = 1 leaves 3 digits, giving "1 200".
    // "999" gets no separator.
    digits.forEachIndexed { i, c ->
        if (i > 0 && (digits.length - i) % 3 == 0) grouped.append('\u00A0')
        grouped.append(c)
    }
    // -1500.4 with lang "fr" gives "-1 500 DA". The non-breaking space before the currency keeps
    // amount and unit on one line.
    return (if (n < 0) "-" else "") + grouped + "\u00A0" + (if (lang == "ar") "دج" else "DA")
}

/** First word of a name, or null when the name is blank. */
fun sxFirst(name: String?): String? = name?.trim()?.split(Regex("\\s+"))?.firstOrNull()?.takeIf { it.isNotBlank() }

/** Up to two initials of a name, upper-cased; "?" for a blank name. */
fun sxInitials(name: String): String =
    name.trim().split(Regex("\\s+")).filter { it.isNotBlank() }.take(2)
        .joinToString("") { it.first().uppercase() }.ifBlank { "?" }

/* ─── Tokens ─────────────────────────────────────────────────────────────── */

/** Sender UI tokens: colours and the three text sizes. */
object Sx {
    /**
     * Red fills DANGER buttons and RED banners and colours the cancel-confirm label.
     */
    val red = Color(0xFFC62828)
    val green = Color(0xFF2E7D32)
    val blue = Color(0xFF1565C0)
    /**
     * The bright orange is used for the ORANGE banner and the rating stars. The darker `orangeInk`
     * below is used for AMBER banners and warning text, where it must be readable as text.
     */
    val orange = Color(0xFFFFB300)
    val orangeInk = Color(0xFFB26A00)
    val whatsapp = Color(0xFF25D366)
    /**
     * `big` is for titles, `body` for button and chip labels and main lines, `small` for meta and
     * secondary lines.
     */
    val big = 26.sp
    val body = 17.sp
    val small = 14.sp
}

/**
 * One corner radius clips buttons, chips, banners and rows alike, so all sender cards have the
 * same outline.
 */
val sxShape = RoundedCornerShape(14.dp)

/**
 * `SxButton` maps SECONDARY to an outlined button, WHATSAPP and DANGER to filled buttons with
 * fixed colours, and PRIMARY to the theme's default filled colours.
 */
enum class SxKind { PRIMARY, SECONDARY, WHATSAPP, DANGER }

/** A banner shown on top of the Track tab (after a booking). */
data class TrackBanner(val title: String, val sub: String)

/* ─── Components ─────────────────────────────────────────────────────────── */

@Composable
fun SxButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    testTag: String = "",
    kind: SxKind = SxKind.PRIMARY,
) {
    /**
     * A minimum height of 54 dp gives a large touch target. The test tag is added only when
     * non-empty, so the default "" means no tag.
     */
    val m = modifier.heightIn(min = 54.dp).then(if (testTag.isNotEmpty()) Modifier.testTag(testTag) else Modifier)
    /**
     * One label lambda is shared by both button branches, so outlined and filled buttons render
     * text identically.
     */
    val label = @Composable { Text(text, fontSize = Sx.body, fontWeight = FontWeight.ExtraBold) }
    when (kind) {
        // Only SECONDARY becomes outlined. Every other kind falls to the filled `Button` below.
        SxKind.SECONDARY -> OutlinedButton(onClick, m, enabled = enabled, shape = sxShape) { label() }
        else -> Button(
            onClick, m, enabled = enabled, shape = sxShape,
            colors = when (kind) {
                // The inner `when` repeats the check on kind. PRIMARY reaches `else` and gets the
                // theme defaults.
                SxKind.WHATSAPP -> ButtonDefaults.buttonColors(containerColor = Sx.whatsapp, contentColor = Color.White)
                SxKind.DANGER -> ButtonDefaults.buttonColors(containerColor = Sx.red, contentColor = Color.White)
                else -> ButtonDefaults.buttonColors()
            },
        ) { label() }
    }
}

/**
 * A selectable pill: active chips fill with the primary colour, inactive ones with surfaceVariant,
 * and the caller keeps the selection state and flips it in `onClick`.
 */
@Composable
fun SxChip(label: String, active: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier, testTag: String = "") {
    val scheme = MaterialTheme.colorScheme
    // Modifier order matters here. `clip` comes before `background` so the fill follows the
    // rounded corners, and before `clickable` so the ripple is clipped too. `padding` comes after
    // `clickable`, so the padded area is tappable.
    Box(
        modifier
            .heightIn(min = 48.dp)
            .clip(sxShape)
            .background(if (active) scheme.primary else scheme.surfaceVariant)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 10.dp)
            .then(if (testTag.isNotEmpty()) Modifier.testTag(testTag) else Modifier),
        contentAlignment = Alignment.Center,
    ) {
        // A single line with an ellipsis keeps chips in a row the same height when a translation
        // is long.
        Text(label, color = if (active) scheme.onPrimary else scheme.onSurfaceVariant,
            fontSize = Sx.body, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Screen header: back link, step meta, title, and the chrome's bell + account initials. */
@Composable
fun SxHeader(
    title: String,
    step: Pair<Int, Int>? = null,
    meta: String? = null,
    backLabel: String? = null,
    onBack: (() -> Unit)? = null,
    chrome: SxChrome? = null,
    testTag: String = "",
) {
    // Status-bar padding keeps the back link and bell below the system status bar.
    Column(Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The back link appears only when `onBack` is given. Without a label it uses "x_back"
            // in the chrome's language, or "en" when there is no chrome.
            if (onBack != null) {
                TextButton(onClick = onBack, modifier = Modifier.testTag("sx_back")) {
                    Text("‹ " + (backLabel ?: tr("x_back", chrome?.lang ?: "en")), fontSize = Sx.body, fontWeight = FontWeight.Bold)
                }
            }
            // The weighted spacer pushes the bell and initials to the end of the row, even when no
            // back link is drawn.
            Spacer(Modifier.weight(1f))
            if (chrome != null) {
                IconButton(onClick = chrome.onBell, modifier = Modifier.testTag("sx_bell")) {
                    // The badge shows the unread count only when it is above zero. Zero or
                    // negative draws the bare bell.
                    BadgedBox(badge = { if (chrome.unread > 0) Badge { Text(chrome.unread.toString()) } }) {
                        Icon(Icons.Filled.Notifications, contentDescription = tr("x_nc_title", chrome.lang))
                    }
                }
                Box(
                    Modifier.size(40.dp).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer)
                        .clickable(onClick = chrome.onAccount).testTag("sx_account"),
                    contentAlignment = Alignment.Center,
                ) { Text(chrome.initials, fontWeight = FontWeight.ExtraBold) }
            }
        }
        // Step dots live inside the meta row, so a `step` passed without `meta` draws nothing.
        if (meta != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(meta, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = Sx.small, fontWeight = FontWeight.SemiBold)
                if (step != null) {
                    Spacer(Modifier.width(8.dp))
                    // `step.second` is the total number of dots and `step.first` the number
                    // filled. (2, 4) fills dots 0 and 1 and leaves two grey.
                    repeat(step.second) { i ->
                        Box(Modifier.padding(end = 4.dp).size(width = 18.dp, height = 5.dp).clip(CircleShape)
                            .background(if (i < step.first) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant))
                    }
                }
            }
        }
        // The title comes last, under the optional meta row. Its test tag is applied only when
        // non-empty.
        Text(title, fontSize = Sx.big, fontWeight = FontWeight.ExtraBold, lineHeight = 32.sp,
            modifier = if (testTag.isNotEmpty()) Modifier.testTag(testTag) else Modifier)
    }
}

/**
 * A tinted notice box: the kind picks one colour, used at full strength for text and at 12% alpha
 * for the background.
 */
@Composable
fun SxBanner(text: String, kind: BannerKind, modifier: Modifier = Modifier, title: String? = null, tag: String = "", onClose: (() -> Unit)? = null) {
    // AMBER maps to the darker `orangeInk` rather than `orange`, so its text stays legible on the
    // pale background.
    val color = when (kind) {
        BannerKind.GREEN -> Sx.green
        BannerKind.AMBER -> Sx.orangeInk
        BannerKind.RED -> Sx.red
        BannerKind.BLUE -> Sx.blue
        BannerKind.ORANGE -> Sx.orange
    }
    // The 12% alpha copy of the colour gives the light fill. The test tag goes last and only when
    // `tag` is non-empty.
    Row(
        modifier.fillMaxWidth().clip(sxShape).background(color.copy(alpha = 0.12f)).padding(12.dp)
            .then(if (tag.isNotEmpty()) Modifier.testTag(tag) else Modifier),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f)) {
            if (title != null) Text(title, color = color, fontSize = Sx.body, fontWeight = FontWeight.ExtraBold)
            // With a title, the title carries the banner colour and the body uses onSurface.
            // Without one, the body itself takes the banner colour.
            Text(text, color = if (title != null) MaterialTheme.colorScheme.onSurface else color, fontSize = Sx.small, fontWeight = FontWeight.SemiBold)
        }
        // The close cross appears only when `onClose` is given.
        if (onClose != null) TextButton(onClick = onClose) { Text("✕", color = color) }
    }
}

/** Bottom-bar icons, tinted. */
@Composable
fun sendIcon(c: Color) = Icon(Icons.AutoMirrored.Filled.Send, null, tint = c, modifier = Modifier.size(22.dp))

/**
 * Like `sendIcon`, the bottom-bar icons are 22 dp and have a null content description, so they
 * take their tint from the caller.
 */
@Composable
fun trackIcon(c: Color) = Icon(Icons.Filled.LocalShipping, null, tint = c, modifier = Modifier.size(22.dp))

@Composable
fun foodIcon(c: Color) = Icon(Icons.Filled.Restaurant, null, tint = c, modifier = Modifier.size(22.dp))

/** The chosen route (from → to) with a "Change" link. */
@Composable
fun RouteRecap(vm: DeliveryViewModel, lang: String, onChange: () -> Unit) {
    // Both flows are collected as state, so the recap redraws whenever the chosen pickup or
    // dropoff changes.
    val from by vm.senderPickup.collectAsState()
    val to by vm.senderDropoff.collectAsState()
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clip(sxShape)
            .background(MaterialTheme.colorScheme.surfaceVariant).padding(12.dp).testTag("route_recap"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // "From" is regular weight and "to" bold. Each is cut to one line with an ellipsis, so
            // long addresses keep the card short.
            Text(tr("x_r_from", lang) + " · " + from, fontSize = Sx.small, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(tr("x_r_to", lang) + " · " + to, fontSize = Sx.small, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        TextButton(onClick = onChange) { Text(tr("x_change", lang), fontWeight = FontWeight.Bold) }
    }
}

/** One row of the notification centre: tap marks it read, the cross deletes it. */
@Composable
fun NotificationItem(display: List<NotificationAlert>, i: Int, onRead: (Long) -> Unit, onDelete: (Long) -> Unit, lang: String) {
    // `i` must be a valid index into `display`; `display[i]` throws otherwise.
    val a = display[i]
    // The alert type's colour tints the title and the unread dot, and, at 8% alpha, the background
    // of unread rows.
    val color = alertColor(a.type)
    // Tapping calls `onRead` only for unread alerts. A read row ignores taps, apart from the
    // delete button.
    Row(
        Modifier.fillMaxWidth().clip(sxShape)
            .background(if (a.isRead) MaterialTheme.colorScheme.surface else color.copy(alpha = 0.08f))
            .clickable { if (!a.isRead) onRead(a.id) }
            .padding(10.dp).testTag("notif_item_${a.id}"),
        verticalAlignment = Alignment.Top,
    ) {
        // A read alert keeps the dot box but makes it transparent, so titles stay aligned between
        // read and unread rows.
        Box(Modifier.padding(top = 6.dp).size(10.dp).clip(CircleShape).background(if (a.isRead) Color.Transparent else color))
        Spacer(Modifier.width(8.dp))
        Column(Modifier.weight(1f)) {
            Text(a.title, fontWeight = if (a.isRead) FontWeight.SemiBold else FontWeight.ExtraBold, fontSize = Sx.body, color = color)
            Text(a.message, fontSize = Sx.small)
            // Only a short time of day is shown, in the device's default locale. The date is not
            // shown.
            Text(DateFormat.getTimeInstance(DateFormat.SHORT).format(Date(a.timestamp)), fontSize = 12.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Delete is offered whatever the read state and passes only the alert id.
        TextButton(onClick = { onDelete(a.id) }, modifier = Modifier.testTag("notif_delete_${a.id}")) {
            Text("✕", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = Sx.body)
        }
    }
}
