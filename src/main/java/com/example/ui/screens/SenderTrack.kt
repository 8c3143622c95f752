package com.example.ui.screens

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.example.api.DeliveryReportApi
import com.example.api.TrackLinkAnswer
import com.example.data.model.DeliveryRequest
import com.example.data.repository.TrackLinkStore
import com.example.ui.components.TrackShare
import com.example.ui.components.TrackShareCard
import com.example.ui.components.TrackShareTarget
import com.example.ui.util.LdShare
import com.example.ui.viewmodel.DeliveryViewModel
import kotlinx.coroutines.launch

/** Statuses of an order still under way. */
val LIVE_STATUSES = setOf("PENDING", "ASSIGNED", "IN_TRANSIT")

/**
 * The sender's own orders, newest first: every request of this device except the jobs it carries
 * as courier [courierId], unless it also booked them ([ids]).
 */
fun senderOrders(requests: List<DeliveryRequest>, courierId: Long?, ids: Set<Long>): List<DeliveryRequest> =
    requests.filter { it.id in ids || courierId == null || it.driverId != courierId }
        .sortedByDescending { it.timestamp }

/**
 * Share the public tracking page of an order with its recipient (WhatsApp, SMS or copy). The link
 * is asked from the server once and kept per backend id.
 */
@Composable
fun SenderTrackShare(vm: DeliveryViewModel, backendId: Long?, recipientPhone: String, lang: String, tag: String = "track_share") {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val store = remember(ctx) { TrackLinkStore(ctx) }
    var busy by remember { mutableStateOf(false) }
    var unavailable by remember(backendId) { mutableStateOf(backendId == null) }
    var copied by remember { mutableStateOf(false) }
    TrackShareCard(
        lang = lang, busy = busy, unavailable = unavailable, copied = copied,
        onShare = { target ->
            val id = backendId ?: return@TrackShareCard
            scope.launch {
                busy = true
                val url = store.link(id) ?: when (val a = DeliveryReportApi.trackLink(id)) {
                    is TrackLinkAnswer.Link -> a.url.also { store.save(id, it); store.setSupported(true) }
                    TrackLinkAnswer.Unsupported -> { store.setSupported(false); unavailable = true; null }
                    else -> null
                }
                busy = false
                if (url != null) {
                    copied = shareTrackLink(ctx, target, recipientPhone, TrackShare.message(lang, url))
                }
            }
        },
        modifier = Modifier.testTag(tag),
        tagPrefix = tag,
    )
}

/** Sends [message] to [phone] on [target]; true when it was copied to the clipboard. */
private fun shareTrackLink(ctx: Context, target: TrackShareTarget, phone: String, message: String): Boolean {
    when (target) {
        TrackShareTarget.WHATSAPP -> LdShare.whatsApp(ctx, phone, message)
        TrackShareTarget.SMS -> LdShare.sms(ctx, phone, message)
        TrackShareTarget.COPY -> {
            (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)
                ?.setPrimaryClip(ClipData.newPlainText("track", message))
            return true
        }
    }
    return false
}
