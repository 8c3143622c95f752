/*
 * Draws the dish search field, its hit rows and empty state, and the order-again strip with its
 * busy overlay and three dialogs, all as stateless composables. Data comes in only as parameters
 * (query text, MenuHit, SavedOrder, ReorderNotice, a busy flag and the lang code), and every user
 * action leaves through a callback, so the caller decides what changes next. The reorder pieces
 * share the caller's busy flag: while it is true, the strip's cards ignore taps, and
 * ReorderBusyOverlay, when shown, swallows taps on everything behind it. Each label is looked up
 * in Translations by key and lang. The testTag strings, some built from product ids or list
 * indexes, are the handles that semantics-based lookups use, so renaming them changes what those
 * lookups find.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.api.MenuHit
import com.example.api.SavedOrder
import com.example.data.model.ScheduleTime
import com.example.ui.components.FoodIcons
import com.example.ui.components.Translations
import com.example.ui.components.fmt
import com.example.ui.components.ldMoney

/**
 * Stateless Compose building blocks for the food screen: the dish search field and its result
 * rows, and the one-tap reorder strip with its overlay and dialogs.
 *
 * This file only draws; the caller owns the state and handles the callbacks. Labels are localized
 * through [Translations] and colours come from [MaterialTheme.colorScheme].
 */

// ══ SEARCH BAR + HITS ══

/** The dish search field. Shows a clear button while the query is not empty; the Search IME
 *  action drops focus and hides the keyboard. */
@Composable
fun MenuSearchField(
    query: String,
    onChange: (String) -> Unit,
    lang: String,
    onFocusChanged: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The focus manager and keyboard controller are read here during composition because the
    // onSearch lambda runs later, outside composition, where CompositionLocals cannot be read; the
    // keyboard controller can be null, hence the safe call below.
    val focus = LocalFocusManager.current
    val kb = LocalSoftwareKeyboardController.current
    // The field is fully controlled: it shows only the query passed in, so if the caller does not
    // write back the value from onChange, typing appears to do nothing.
    OutlinedTextField(
        value = query,
        onValueChange = onChange,
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
        trailingIcon = {
            if (query.isNotEmpty()) {
                // Clearing goes through onChange("") instead of local state, so the caller's query
                // becomes empty and the next recomposition removes this button; 48dp keeps a
                // minimum touch target inside the trailing slot.
                IconButton(onClick = { onChange("") }, modifier = Modifier.size(48.dp).testTag("menu_search_clear")) {
                    Icon(Icons.Filled.Close, Translations.get("fd169_search_clear", lang))
                }
            }
        },
        singleLine = true,
        shape = RoundedCornerShape(12.dp),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { focus.clearFocus(); kb?.hide() }),
        modifier = modifier.fillMaxWidth().heightIn(min = 56.dp)
            .onFocusChanged { onFocusChanged(it.isFocused) }
            .testTag("menu_search"),
        placeholder = { Text(Translations.get("fd169_search_ph", lang), maxLines = 1, overflow = TextOverflow.Ellipsis) },
    )
}

/** Price label: "sold out", "from …" for items sold in parts, or the unit price, fed through [ldMoney]. */
private fun prixLabel(hit: MenuHit, lang: String): String = when {
    // The sold-out check comes first, so an item that is both unavailable and sold in parts shows
    // the sold-out label, not a "from" price.
    !hit.item.disponible -> Translations.get("food_sold_out", lang)
    // Items sold in parts use prixDes rather than prix; the "from" label and the formatted amount
    // are joined with one space.
    hit.item.enParts -> Translations.get("food_from", lang) + " " + ldMoney(hit.item.prixDes, lang)
    else -> ldMoney(hit.item.prix, lang)
}

/** One hit row (≥ 72dp): photo if present, name (★ prefix only when [popular] and in stock),
 *  description, famille label and the price label. Tapping calls [onClick]; a sold-out hit is
 *  disabled and dimmed. */
@Composable
fun MenuSearchRow(hit: MenuHit, popular: Boolean, lang: String, onClick: () -> Unit) {
    val item = hit.item
    // This one flag drives four things below: whether the card takes taps, its 0.5 alpha, whether
    // the star is shown and the grey price colour.
    val soldOut = !item.disponible
    // disabledContainerColor is set to the same surface colour, so a sold-out card keeps its
    // background; the dimming comes only from the alpha modifier.
    Card(
        onClick = onClick,
        enabled = !soldOut,
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface,
            disabledContainerColor = MaterialTheme.colorScheme.surface,
        ),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.6f)),
        modifier = Modifier.fillMaxWidth().heightIn(min = 72.dp)
            .alpha(if (soldOut) 0.5f else 1f)
            .testTag("menu_hit_${item.idProduit}"),
    ) {
        Row(modifier = Modifier.padding(10.dp), verticalAlignment = Alignment.CenterVertically) {
            // The image and its trailing spacer appear only together, so a hit without an image
            // starts its text right at the card padding.
            if (item.imageUrl != null) {
                AsyncImage(
                    model = item.imageUrl, contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(64.dp).clip(RoundedCornerShape(10.dp)),
                )
                Spacer(Modifier.width(10.dp))
            }
            // The weight makes the text column take the width left over after the price, so a long
            // name wraps and ellipsizes at two lines instead of pushing the price off the card.
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // Example: popular = true and soldOut = true gives no star, because the star needs
                // both popular and in stock.
                Text(
                    text = (if (popular && !soldOut) "★ " else "") + item.designation,
                    style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
                // A blank or whitespace-only description is skipped, so no empty line is left
                // between the name and the famille label.
                if (item.description.isNotBlank()) {
                    Text(
                        item.description,
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                    )
                }
                // The famille label is the result of FoodIcons.iconFor(hit.famille), a space, then
                // the famille text; its tag carries the product id so each row's label can be
                // found on its own.
                Text(
                    FoodIcons.iconFor(hit.famille) + " " + hit.famille,
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.primary,
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.testTag("menu_hit_famille_${item.idProduit}"),
                )
            }
            Spacer(Modifier.width(10.dp))
            // The price sits outside the weighted column, so it keeps its natural width at the
            // row's end.
            Text(
                prixLabel(hit, lang),
                style = MaterialTheme.typography.labelLarge, fontWeight = FontWeight.Bold,
                color = if (soldOut) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.primary,
            )
        }
    }
}

/** The localized no-result empty state. Merged into one a11y node. */
@Composable
fun MenuSearchEmpty(lang: String) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 32.dp)
            .semantics(mergeDescendants = true) { }.testTag("menu_search_empty"),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text("\uD83D\uDD0E", fontSize = 32.sp)
        Text(Translations.get("fd169_search_empty", lang), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Text(
            Translations.get("fd169_search_empty_hint", lang),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
    }
}

// ══ ONE-TAP RE-ORDER ══

/** The order-again strip: a caption and a horizontal carousel of past orders. Each card (≥ 48dp)
 *  shows the day, the total, up to 2 summary lines plus a count of the rest, and a reorder call to
 *  action; while [busy] every card is disabled. */
@Composable
fun ReorderStrip(
    orders: List<SavedOrder>,
    lang: String,
    busy: Boolean,
    onReorder: (SavedOrder) -> Unit,
) {
    // An empty orders list still draws the caption above an empty carousel; hiding the strip is
    // left to the caller.
    Column(modifier = Modifier.fillMaxWidth().testTag("reorder_strip"), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            Translations.get("fd169_again_title", lang),
            style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 16.dp),
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The key joins orderId, at and the index; the index keeps keys unique even when two
            // orders share id and timestamp, which LazyRow requires, but it also means inserting
            // an order at the front changes every later key.
            items(orders.size, key = { i -> "${orders[i].orderId}_${orders[i].at}_$i" }) { i ->
                val o = orders[i]
                // While busy, each card is disabled but keeps its surface colour, so the strip
                // looks the same and only stops reacting; the tapped SavedOrder is passed whole to
                // onReorder.
                Card(
                    onClick = { onReorder(o) },
                    enabled = !busy,
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(
                        containerColor = MaterialTheme.colorScheme.surface,
                        disabledContainerColor = MaterialTheme.colorScheme.surface,
                    ),
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
                    modifier = Modifier.width(264.dp).heightIn(min = 48.dp)
                        .testTag("reorder_card_$i"),
                ) {
                    Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // A timestamp of zero or less shows an empty day label; the weight
                            // keeps the total pinned to the right either way.
                            Text(
                                if (o.at > 0) ScheduleTime.day(o.at, lang) else "",
                                style = MaterialTheme.typography.labelLarge,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                maxLines = 1, overflow = TextOverflow.Ellipsis,
                                modifier = Modifier.weight(1f),
                            )
                            Text(
                                ldMoney(o.total, lang),
                                style = MaterialTheme.typography.titleSmall,
                                fontWeight = FontWeight.ExtraBold,
                                color = MaterialTheme.colorScheme.primary,
                            )
                        }
                        Column(verticalArrangement = Arrangement.spacedBy(2.dp), modifier = Modifier.testTag("reorder_summary_$i")) {
                            // summaryLines() is called again on each recomposition of this card.
                            val lines = o.summaryLines()
                            lines.take(2).forEach { line ->
                                Text(line, style = MaterialTheme.typography.bodyMedium, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            }
                            // Example: five summary lines show the first two, then the
                            // "fd169_more" text formatted with 5 - 2 = 3.
                            if (lines.size > 2) {
                                Text(
                                    Translations.get("fd169_more", lang).fmt(lines.size - 2),
                                    style = MaterialTheme.typography.bodyMedium,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    maxLines = 1,
                                )
                            }
                        }
                        // The call-to-action row has a 32dp minimum height, while the whole card
                        // keeps the 48dp minimum.
                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.heightIn(min = 32.dp)) {
                            Icon(
                                Icons.Filled.Refresh,
                                contentDescription = null,
                                modifier = Modifier.size(18.dp),
                                tint = MaterialTheme.colorScheme.primary,
                            )
                            Spacer(Modifier.width(6.dp))
                            Text(
                                Translations.get("fd169_again_cta", lang),
                                fontWeight = FontWeight.ExtraBold,
                                color = MaterialTheme.colorScheme.primary,
                            )
                        }
                    }
                }
            }
        }
    }
}

/** Full-screen scrim with a loading indicator while a reorder is in progress. Consumes every tap
 *  so nothing behind it can be used. */
@Composable
fun ReorderBusyOverlay(lang: String) {
    // The clickable with no indication and a remembered interaction source eats every tap without
    // a ripple; remember keeps the same source across recompositions.
    Surface(
        modifier = Modifier.fillMaxSize()
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = {})
            .testTag("reorder_busy"),
        color = MaterialTheme.colorScheme.scrim.copy(alpha = 0.35f),
    ) {
        // The Box centres the small loading card inside the full-screen scrim.
        Box(contentAlignment = Alignment.Center) {
            Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface, shadowElevation = 6.dp) {
                Row(
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 3.dp)
                    Spacer(Modifier.width(12.dp))
                    Text(Translations.get("fd169_loading", lang), fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

/** The notice shown after a reorder: either nothing could be reordered, or the items are ready,
 *  with the unavailable names and a price-change note when relevant. */
@Composable
fun ReorderNoticeDialog(
    notice: ReorderNotice,
    lang: String,
    onDismiss: () -> Unit,
    onViewCart: () -> Unit,
) {
    // r holds the unavailable names and the price-change flag read below.
    val r = notice.result
    // Tapping outside or pressing back calls onDismiss in both cases, so only the confirm button
    // can lead to the cart.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("reorder_notice"),
        title = {
            Text(
                Translations.get(if (notice.none) "fd169_none_title" else "fd169_ready_title", lang),
                fontWeight = FontWeight.ExtraBold,
            )
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    Translations.get(if (notice.none) "fd169_none_body" else "fd169_ready_body", lang),
                    style = MaterialTheme.typography.bodyMedium,
                )
                // Unavailable names are listed whether or not anything could be reordered, in the
                // error colour.
                if (r.unavailable.isNotEmpty()) {
                    // The separator changes only when lang is "ar"; every other language uses a
                    // comma and a space, so two names A and B become the isolated A, the
                    // separator, then the isolated B.
                    val sep = if (lang == "ar") "\u060C " else ", "
                    Text(
                        // Each name is wrapped in bidi isolates so mixed-direction names stay readable.
                        Translations.get("fd169_unavail", lang).fmt(r.unavailable.joinToString(sep) { "\u2068" + it + "\u2069" }),
                        style = MaterialTheme.typography.bodyMedium,
                        color = MaterialTheme.colorScheme.error,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.testTag("reorder_unavailable"),
                    )
                }
                // The price-change note is shown only when some items were reordered, even if
                // r.pricesChanged is true in the none case.
                if (!notice.none && r.pricesChanged) {
                    Text(
                        Translations.get("fd169_prices", lang),
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.testTag("reorder_prices"),
                    )
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = if (notice.none) onDismiss else onViewCart,
                modifier = Modifier.heightIn(min = 48.dp).testTag("reorder_notice_ok"),
            ) {
                Text(
                    Translations.get(if (notice.none) "fd169_close" else "fd169_view_cart", lang),
                    fontWeight = FontWeight.ExtraBold,
                )
            }
        },
    )
}

/** Asks whether the reordered items replace the current cart or are added to it. Every button is
 *  a ≥ 48dp TextButton. */
@Composable
fun ReorderMergeDialog(lang: String, onReplace: () -> Unit, onAdd: () -> Unit, onCancel: () -> Unit) {
    // Dismissing by tapping outside or pressing back calls onCancel, the same as the Cancel
    // button, so neither onReplace nor onAdd runs.
    AlertDialog(
        onDismissRequest = onCancel,
        modifier = Modifier.testTag("reorder_merge"),
        title = {
            Text(Translations.get("fd169_replace_title", lang), fontWeight = FontWeight.ExtraBold)
        },
        text = {
            Text(Translations.get("fd169_replace_body", lang), style = MaterialTheme.typography.bodyMedium)
        },
        confirmButton = {
            Row(verticalAlignment = Alignment.Top) {
                TextButton(
                    onClick = onAdd,
                    modifier = Modifier.heightIn(min = 48.dp).testTag("reorder_add"),
                ) {
                    Text(Translations.get("fd169_add", lang), fontWeight = FontWeight.ExtraBold)
                }
                TextButton(
                    onClick = onReplace,
                    modifier = Modifier.heightIn(min = 48.dp).testTag("reorder_replace"),
                ) {
                    Text(Translations.get("fd169_replace", lang), fontWeight = FontWeight.ExtraBold)
                }
            }
        },
        dismissButton = {
            TextButton(onClick = onCancel, modifier = Modifier.heightIn(min = 48.dp)) {
                // This label uses the shared "cancel" key rather than an fd169 key.
                Text(Translations.get("cancel", lang))
            }
        },
    )
}

/** Shows a reorder failure message in a dialog with a close button. */
@Composable
fun ReorderErrorDialog(message: String, lang: String, onDismiss: () -> Unit) {
    // The dialog has no title, and the message is shown as given, without going through
    // Translations; only the button label is localized.
    AlertDialog(
        onDismissRequest = onDismiss,
        modifier = Modifier.testTag("reorder_error"),
        text = {
            Text(message, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.testTag("reorder_error_text"))
        },
        confirmButton = {
            TextButton(onClick = onDismiss, modifier = Modifier.heightIn(min = 48.dp)) {
                Text(Translations.get("fd169_close", lang), fontWeight = FontWeight.ExtraBold)
            }
        },
    )
}
