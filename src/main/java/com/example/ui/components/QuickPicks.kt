package com.example.ui.components

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AssistChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.example.data.model.DeliveryRequest

/**
 * Quick picks offered before typed fields: places and recipients this device
 * has already used in its delivery-request history, offered back as chips.
 */
/** ≤ [max] historical places (full, untruncated label) from [orders] that were
 *  used as this job's pickup (when [pickup]) or dropoff, most recent first,
 *  de-duplicated by case-insensitive label. */
internal fun recentPlaces(
    orders: List<DeliveryRequest>,
    pickup: Boolean,
    max: Int = 4,
): List<RecentPlace> =
    orders
        .sortedByDescending { it.timestamp }
        .mapNotNull { o ->
            val lat = if (pickup) o.pickupLat else o.dropoffLat
            val lng = if (pickup) o.pickupLng else o.dropoffLng
            val label = if (pickup) o.pickupAddress else o.dropoffAddress
            // Entries without coordinates or with a blank label are skipped. Trimming happens
            // before the case-insensitive dedup, so " Home" and "home" collapse to the most recent
            // one.
            if (lat == null || lng == null || label.isBlank()) null
            else RecentPlace(label.trim(), lat, lng)
        }
        .distinctBy { it.label.lowercase() }
        .take(max)

/** ≤ [max] recent recipients (name + phone) with a plausible phone number,
 *  most recent first, de-duplicated by digits-only phone. */
internal fun recentRecipients(orders: List<DeliveryRequest>, max: Int = 4): List<RecentRecipient> =
    orders
        .sortedByDescending { it.timestamp }
        .filter { it.recipientName.isNotBlank() && it.recipientPhone.count(Char::isDigit) >= 9 }
        .map { RecentRecipient(it.recipientName.trim(), it.recipientPhone.trim()) }
        .distinctBy { r -> r.phone.filter(Char::isDigit) }
        .take(max)

/** Horizontally-scrollable chip strip under a query field.  Renders nothing
 *  when [labels] is empty, so callers need no guard.  Each chip label is
 *  ellipsized at one line and every chip keeps its index-suffixed test tag;
 *  [onPick] receives the strip index. */
@Composable
internal fun QuickPickRow(
    title: String,
    labels: List<String>,
    testTag: String,
    onPick: (Int) -> Unit,
) {
    // Returning before the Column also hides the title, not just the chips.
    if (labels.isEmpty()) return
    Column(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Text(title, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .testTag(testTag),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The index is the chip's position in labels, so callers must build labels in the same
            // order as the list they index back into.
            labels.forEachIndexed { index, label ->
                AssistChip(
                    onClick = { onPick(index) },
                    label = {
                        Text(
                            label,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    },
                    modifier = Modifier.testTag("${testTag}_$index"),
                )
            }
        }
    }
}

/** A tappable "pick a contact" affordance backed by the system contact picker.
 *  Calls [onPicked] with the selected contact's (name, phone).  Returning
 *  cancelled or no-phone contacts is a no-op. */
@Composable
internal fun rememberContactPicker(onPicked: (name: String, phone: String) -> Unit): () -> Unit {
    val context = LocalContext.current
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val uri = result.data?.data ?: return@rememberLauncherForActivityResult
        // A cancelled pick usually comes back with no data, but a non-OK result that still carries
        // data is dropped here too, so onPicked fires only for a completed pick.
        if (result.resultCode != Activity.RESULT_OK) return@rememberLauncherForActivityResult
        readPickedContact(context, uri)?.let { (name, phone) -> onPicked(name, phone) }
    }
    // Keyed on the launcher, so recompositions return the same lambda. A failing launch, such as
    // when no app handles ACTION_PICK, is swallowed and the tap does nothing.
    return remember(launcher) {
        { runCatching { launcher.launch(Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) } }
    }
}

/** Reads the picked contact's display name and phone.  Any failure yields
 *  null; a contact without a phone yields `blank → null` and is ignored. */
private fun readPickedContact(context: Context, uri: Uri): Pair<String, String>? = runCatching {
    // A null cursor or no first row yields null; use closes the cursor on every path.
    context.contentResolver.query(
        uri,
        arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
        null, null, null,
    )?.use { c ->
        if (!c.moveToFirst()) return@use null
        // Indices 0 and 1 follow the projection order above, so reordering the projection would
        // swap name and phone. A null column becomes an empty string.
        val name = c.getString(0).orEmpty()
        val phone = c.getString(1).orEmpty()
        // Only a blank phone rejects the contact; an empty name still reaches onPicked.
        if (phone.isBlank()) null else name to phone
    }
}.getOrNull()
