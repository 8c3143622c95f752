/*
 * Renders a courier's card for one active delivery job inside a column: a header with the id and
 * status, a map with the pickup, dropoff and courier points plus a fetched road route, the
 * recipient's contact details masked by the sender's privacy settings, a hand-off to external
 * navigation, a per-job chat with the sender, an AI strategy request, and handover buttons that
 * depend on the job status. Cross-screen state comes from the caller as MutableState objects
 * (strategy loading flag and text, the job to rate, the job id to cancel), so the caller reacts to
 * what this card writes into them. Local state such as the road route, the chat open flag and the
 * draft is remembered with activeJob.id as its key, so it starts fresh whenever a different job is
 * shown. All labels pick Arabic for lang "ar", French for "fr" and English for any other value.
 */
package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.data.model.UserPrivacySettings
import com.example.ui.components.CourierJobMap
import com.example.ui.components.resolveJobPoint
import com.example.ui.util.RoadRoute
import com.example.ui.util.fetchRoadRoute
import com.example.ui.viewmodel.DeliveryViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Draws the body of the active job card; every piece of mutable state it changes beyond its own
 * remembered values belongs to the caller, which passes isStrategyLoading, aiStrategyText,
 * rateSenderReq and cancelJobId in and must watch them to show dialogs or run the cancellation.
 */
@Composable
internal fun ColumnScope.DriverCartoonJobCardBody(
    activeJob: DeliveryRequest,
    viewModel: DeliveryViewModel,
    lang: String,
    context: Context,
    privacySettings: UserPrivacySettings,
    coroutineScope: CoroutineScope,
    activeDriver: DriverProfile?,
    isStrategyLoading: MutableState<Boolean>,
    aiStrategyText: MutableState<String?>,
    rateSenderReq: MutableState<DeliveryRequest?>,
    cancelJobId: MutableState<Long?>,
) {
    Column(modifier = Modifier.padding(16.dp)) {
    // ───────── Active Parcel Header Detail ─────────
                Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                ) {
                    // The job id goes into a localized prefix; like every label in this card, any
                    // lang other than "ar" or "fr" falls back to the English text.
                    Text(
                            text = if (lang == "ar") "رقم الشحنة: #${activeJob.id}" else if (lang == "fr") "CODE EXPÉDITION: #${activeJob.id}" else "SHIPMENT ID: #${activeJob.id}",
                            fontWeight = FontWeight.Bold,
                            color = MaterialTheme.colorScheme.primary
                    )
                    // Badge showing the raw status string, for example "IN_TRANSIT", unlocalized,
                    // in orange on a 20% alpha orange background.
                    Box(
                            modifier = Modifier
                                    .background(Color(0xFFFF9800).copy(alpha = 0.2f), RoundedCornerShape(4.dp))
                                    .padding(horizontal = 6.dp, vertical = 2.dp)
                    ) {
                        Text(
                                text = activeJob.status,
                                fontSize = 9.sp,
                                color = Color(0xFFFF9800),
                                fontWeight = FontWeight.Bold
                        )
                    }
                }

                Spacer(modifier = Modifier.height(10.dp))

                // A stored coordinate pair is used only when both latitude and longitude are
                // non-null; if either is missing (say pickupLat set but pickupLng null), the point
                // is resolved from the address against viewModel.landmarks, and it may still end
                // up null.
                val routePickup = activeJob.pickupLat?.let { lat -> activeJob.pickupLng?.let { lng -> lat to lng } }
                    ?: resolveJobPoint(activeJob.pickupAddress, viewModel.landmarks)
                // Same rule for the dropoff: stored coordinates first, address lookup through the
                // landmarks otherwise.
                val routeDropoff = activeJob.dropoffLat?.let { lat -> activeJob.dropoffLng?.let { lng -> lat to lng } }
                    ?: resolveJobPoint(activeJob.dropoffAddress, viewModel.landmarks)

                // Road route between pickup and dropoff, drawn on the map.
                val roadRoute = remember(activeJob.id) { mutableStateOf<RoadRoute?>(null) }
                // The effect restarts, cancelling any fetch in flight, when the job id or either
                // endpoint changes, so a route for old coordinates is never written after new ones
                // arrive.
                androidx.compose.runtime.LaunchedEffect(activeJob.id, routePickup, routeDropoff) {
                    val pPoint = routePickup
                    val dPoint = routeDropoff
                    if (pPoint != null && dPoint != null) {
                        // The fetched route (possibly null) is written into remembered state,
                        // which recomposes the map with the new line.
                        roadRoute.value = fetchRoadRoute(pPoint, dPoint)
                    } else {
                        // With an endpoint missing, the route is cleared so an earlier line does
                        // not stay on the map.
                        roadRoute.value = null
                    }
                }

                // The courier position uses the same both-coordinates-present rule but has no
                // address fallback; traveledPath stays null until fetchRoadRoute has returned a
                // route.
                CourierJobMap(
                    pickupPoint = routePickup,
                    dropoffPoint = routeDropoff,
                    courierPoint = activeJob.courierLat?.let { lat -> activeJob.courierLng?.let { lng -> lat to lng } },
                    traveledPath = roadRoute.value?.let { it.points },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(240.dp)
                        .clip(RoundedCornerShape(16.dp))
                        .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(16.dp))
                )

                Spacer(modifier = Modifier.height(12.dp))

                // Recipient contact details, masked according to the privacy settings
                val receiverName = if (privacySettings.profileVisibilityMode == "Private") {
                    // The name is replaced only when profileVisibilityMode equals "Private"
                    // exactly (a case-sensitive comparison); any other mode shows recipientName
                    // unchanged.
                    if (lang == "fr") "Destinataire Masqué (Shield)" else if (lang == "ar") "مستلم محجوب (Shield)" else "Shield Masked Recipient"
                } else {
                    activeJob.recipientName
                }
                
                // The phone is shielded when the sender turned off showPhoneNumberToCourier or
                // when the profile mode is "Private"; either condition on its own is enough.
                val receiverPhone = if (!privacySettings.showPhoneNumberToCourier || privacySettings.profileVisibilityMode == "Private") {
                    // The masked form also ends with a " [SHIELDED]" marker after the last two
                    // characters.
                    val p = activeJob.recipientPhone
                    // Numbers of 9 or more characters keep their first six and last two
                    // characters. For example, "0612345678" becomes "061234 *** ** 78". Shorter
                    // numbers are replaced entirely by a localized notice.
                    if (p.length >= 9) "${p.take(6)} *** ** ${p.takeLast(2)} [SHIELDED]" 
                    else if (lang == "fr") "[REPRÉFÉRENCE DE CONFIDENTIALITÉ]" else if (lang == "ar") "[مخفي بموجب إعدادات الخصوصية]" else "[HIDDEN BY SENDER PRIVACY PREFERENCE]"
                } else {
                    // Reached only when showPhoneNumberToCourier is true and the mode is not
                    // "Private", so the courier sees the number as stored.
                    activeJob.recipientPhone
                }

                Text(
                        text = "${if (lang == "ar") "المستلم: " else if (lang == "fr") "Destinataire : " else "Recipient: "}$receiverName",
                        fontWeight = FontWeight.Bold,
                        fontSize = 13.sp
                )

                // Dial the recipient in one tap via ACTION_DIAL when the number is visible.
                val isPhoneShielded = !(privacySettings.showPhoneNumberToCourier && privacySettings.profileVisibilityMode != "Private")
                // Keeps only digits and '+', so "+212 61-23 45" becomes "+212612345";
                // isPhoneShielded is the exact negation of the masking condition above, so the
                // tap-to-call row only ever shows the unmasked number.
                val dialable = activeJob.recipientPhone.filter { ch -> ch.isDigit() || ch == '+' }
                // The call row needs the number visible and at least six dialable characters; a
                // visible number with fewer, such as "12-34", falls through to plain text with no
                // call action.
                if (!isPhoneShielded && dialable.length >= 6) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$dialable"))) }
                            .padding(vertical = 2.dp)
                            .testTag("call_recipient_${activeJob.id}")
                    ) {
                        Icon(Icons.Default.Call, contentDescription = "Call", modifier = Modifier.size(16.dp), tint = Color(0xFF2E7D32))
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            "${if (lang == "ar") "الهاتف: " else if (lang == "fr") "Téléphone : " else "Phone: "}$receiverPhone",
                            fontSize = 12.sp,
                            fontWeight = FontWeight.SemiBold,
                            color = Color(0xFF2E7D32)
                        )
                        Spacer(modifier = Modifier.width(6.dp))
                        Text(
                            if (lang == "fr") "· Appeler" else if (lang == "ar") "· اتصال" else "· Call",
                            fontSize = 11.sp,
                            color = Color(0xFF2E7D32)
                        )
                    }
                } else {
                    // Plain, non-clickable line used both for shielded numbers and for visible
                    // ones that are too short to dial.
                    Text("${if (lang == "ar") "الهاتف: " else if (lang == "fr") "Téléphone : " else "Phone: "}$receiverPhone", fontSize = 11.sp)
                }
                
                // Shows the route as "pickup ➔ dropoff" using the raw address strings, whatever
                // coordinates were resolved for the map.
                Text(
                        text = "${if (lang == "ar") "العنوان: " else if (lang == "fr") "Adresse : " else "Address: "}${activeJob.pickupAddress} ➔ ${activeJob.dropoffAddress}",
                        fontSize = 11.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                )

                Spacer(modifier = Modifier.height(10.dp))

                // The click handler is remembered with context and activeJob as keys, so it is
                // rebuilt when the job object changes and always uses the current addresses.
                val openRoutesAction = remember(context, activeJob) {
                    {
                        try {
                            // Both addresses are joined with " to " and URL-encoded as a single
                            // query, for example "Port to Airport" becomes "Port%20to%20Airport".
                            val textBlock = "${activeJob.pickupAddress} to ${activeJob.dropoffAddress}"
                            val query = Uri.encode(textBlock)
                            // Navigation intent pinned to the Google Maps package, so it can open
                            // only that app and no other handler of the scheme.
                            val googleRawIntent = Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("google.navigation:q=$query")
                            ).apply {
                                setPackage("com.google.android.apps.maps")
                            }
                            // resolveActivity returns null when no installed activity matches the
                            // pinned intent; in that case the same encoded text goes into a web
                            // directions URL as the destination parameter.
                            if (googleRawIntent.resolveActivity(context.packageManager) != null) {
                                context.startActivity(googleRawIntent)
                            } else {
                                context.startActivity(
                                        Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/dir/?api=1&destination=$query"))
                                )
                            }
                        } catch (e: Exception) {
                            // Any failure to start an activity is logged and swallowed, so tapping
                            // the button never crashes the card.
                            Log.e("MapsBridge", "Maps trigger failed: ${e.message}")
                        }
                    }
                }

                OutlinedButton(
                        onClick = openRoutesAction,
                        modifier = Modifier.fillMaxWidth().testTag("open_route_maps"),
                        shape = RoundedCornerShape(10.dp)
                ) {
                    Text(if (lang == "fr") "📍 OUVRIR GUIDAGE GOOGLE MAPS" else if (lang == "ar") "📍 بدء الملاحة خرائط جوجل" else "📍 START NAVIGATION ROUTER")
                }

                Spacer(modifier = Modifier.height(12.dp))

                // ───────── Courier ⇄ Sender Chat ─────────
                var isChatOpen = remember(activeJob.id) { mutableStateOf(false) }
                // The chat open flag and the draft are remembered per job id, so switching jobs
                // closes the chat and empties the draft.
                var chatDraft = remember(activeJob.id) { mutableStateOf("") }
                // The message flow is created once per job id so recompositions do not start a new
                // collection; until it emits, an empty list is shown.
                val jobChatMessages = remember(activeJob.id) { viewModel.chatMessagesFor(activeJob.id) }.collectAsState(initial = emptyList())

                // Opening the chat starts observing this job's messages and closing it stops
                // observing; the effect also reruns when the job id changes.
                androidx.compose.runtime.LaunchedEffect(activeJob.id, isChatOpen.value) {
                    if (isChatOpen.value) viewModel.observeJobChat(activeJob)
                    else viewModel.stopObservingJobChat()
                }

                OutlinedButton(
                        onClick = { isChatOpen.value = !isChatOpen.value },
                        modifier = Modifier.fillMaxWidth().testTag("courier_chat_toggle"),
                        shape = RoundedCornerShape(10.dp)
                ) {
                    // The count is appended only when there are messages, e.g. three messages give
                    // "CHAT WITH SENDER (3)", and none gives the bare label.
                    val msgCount = jobChatMessages.value.size
                    Text(
                        if (lang == "fr") "💬 CHAT AVEC L'EXPÉDITEUR${if (msgCount > 0) " ($msgCount)" else ""}"
                        else if (lang == "ar") "💬 محادثة مع المُرسل${if (msgCount > 0) " ($msgCount)" else ""}"
                        else "💬 CHAT WITH SENDER${if (msgCount > 0) " ($msgCount)" else ""}"
                    )
                }

                // The chat panel, with a message list capped at 240dp and an input row, appears or
                // disappears with an animation as the flag toggles.
                AnimatedVisibility(visible = isChatOpen.value) {
                    Column(modifier = Modifier.fillMaxWidth().padding(top = 6.dp)) {
                        Card(
                            modifier = Modifier.fillMaxWidth().heightIn(max = 240.dp),
                            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
                        ) {
                            androidx.compose.foundation.lazy.LazyColumn(
                                reverseLayout = false,
                                modifier = Modifier.fillMaxWidth().padding(6.dp),
                                contentPadding = PaddingValues(4.dp)
                            ) {
                                // With no messages yet, a single prompt item is shown in place of
                                // the list.
                                if (jobChatMessages.value.isEmpty()) {
                                    item {
                                        Text(
                                            if (lang == "fr") "Envoyez un message à l'expéditeur." else if (lang == "ar") "أرسل رسالة إلى المُرسل." else "Send a message to the sender.",
                                            fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            modifier = Modifier.padding(8.dp)
                                        )
                                    }
                                } else {
                                    items(jobChatMessages.value) { msg ->
                                        val isMine = msg.senderFirebaseUid == com.example.data.BackendContainer.AuthManager.currentUserId
                                        val myRole = com.example.data.BackendContainer.AuthManager.currentRole.collectAsState().value
                                        val senderTag = if (isMine) (if (lang == "fr") "Moi" else if (lang == "ar") "أنا" else "Me")
                                                        else if (myRole == "COURIER") (if (lang == "fr") "Expéditeur" else if (lang == "ar") "المُرسل" else "Sender")
                                                        else (if (lang == "fr") "Coursier" else if (lang == "ar") "ساعي" else "Courier")
                                        // Own messages get a light green rounded background and
                                        // others stay transparent, so the two sides can be told
                                        // apart without alignment.
                                        Column(
                                            modifier = Modifier.fillMaxWidth()
                                                .background(if (isMine) Color(0xFF2E7D32).copy(alpha = 0.15f) else Color.Transparent, RoundedCornerShape(8.dp))
                                                .padding(6.dp)
                                        ) {
                                            Text(senderTag, fontSize = 9.sp, fontWeight = FontWeight.Bold, color = Color(0xFF2E7D32))
                                            Text(msg.body, fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
                                        }
                                    }
                                }
                            }
                        }
                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(top = 6.dp)) {
                            OutlinedTextField(
                                value = chatDraft.value,
                                onValueChange = { chatDraft.value = it },
                                modifier = Modifier.weight(1f).testTag("courier_chat_input"),
                                placeholder = { Text(if (lang == "fr") "Votre message..." else if (lang == "ar") "رسالتك..." else "Your message...", fontSize = 12.sp) },
                                singleLine = true,
                                textStyle = androidx.compose.ui.text.TextStyle(fontSize = 13.sp)
                            )
                            Spacer(modifier = Modifier.width(6.dp))
                            // Sending is enabled only for a non-blank draft; the draft goes to
                            // sendJobChatMessage as typed, untrimmed, and is cleared right away
                            // without waiting for the send to finish.
                            Button(
                                onClick = {
                                    viewModel.sendJobChatMessage(activeJob, chatDraft.value)
                                    chatDraft.value = ""
                                },
                                enabled = chatDraft.value.isNotBlank(),
                                modifier = Modifier.testTag("courier_chat_send")
                            ) {
                                Text(if (lang == "fr") "ENVOYER" else if (lang == "ar") "إرسال" else "SEND")
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(12.dp))

                // ───────── AI Strategy Suggestion Card ─────────
                Card(
                        colors = CardDefaults.cardColors(
                                containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.4f)
                        ),
                        modifier = Modifier.fillMaxWidth()
                ) {
                    Column(modifier = Modifier.padding(10.dp)) {
                        Text(
                                text = "🤖 Gemini AI Route Analyst",
                                fontWeight = FontWeight.ExtraBold,
                                fontSize = 11.sp,
                                color = MaterialTheme.colorScheme.primary
                        )
                        Spacer(modifier = Modifier.height(4.dp))

                        Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                        ) {
                            // While no strategy has been loaded, or while a request is running
                            // (the text is reset to null), the placeholder instructions are shown.
                            Text(
                                    text = aiStrategyText.value ?: "Press below to analyze logistics metrics & set optimal navigation profile.",
                                    fontSize = 10.sp,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    modifier = Modifier.weight(1f)
                            )
                        }

                        Spacer(modifier = Modifier.height(8.dp))

                        // The click sets the loading flag and clears the old text before
                        // launching, which disables the button at once; enabled =
                        // !isStrategyLoading keeps a second tap from starting another request.
                        Button(
                                modifier = Modifier.fillMaxWidth(),
                                onClick = {
                                    isStrategyLoading.value = true
                                    aiStrategyText.value = null
                                    coroutineScope.launch {
                                        try {
                                            // A missing driver profile leaves an empty name in the
                                            // prompt, and the language is inserted as its raw
                                            // code, for example "Advise in fr language."
                                            val prompt = "As a delivery mapping AI, provide a concise and cheerful strategy (4 succinct lines) for deliveries. We have driver ${activeDriver?.fullName ?: ""}, destination job order: ${activeJob.title} (weight: ${activeJob.parcelWeightKg}kg) from (${activeJob.pickupAddress}) to (${activeJob.dropoffAddress}). Advise in $lang language."
                                            // The prompt goes to NovaRemoteClient.sendChatMessage
                                            // with null as the first argument plus a persona and a
                                            // mode key; only the reply field of the result is
                                            // used.
                                            val res = NovaRemoteClient.sendChatMessage(
                                                    null,
                                                    prompt,
                                                    "Fast & Proactive Driver Dispatch Logistician",
                                                    "delivery_planner"
                                            )
                                            aiStrategyText.value = res.reply
                                        } catch (e: Exception) {
                                            // Any exception replaces the text with a fallback
                                            // message, which is Arabic for "ar" and English for
                                            // every other language, French included.
                                            aiStrategyText.value = if (lang == "ar") "تعذر جلب اقتراحات Gemini. كن آمنا وديناميكيا أثناء التوصيل!" else "Failed to load Gemini suggestions. Remain safe & dynamic drivers!"
                                        } finally {
                                            // Runs on success and on failure, so the button is
                                            // always re-enabled once the coroutine ends.
                                            isStrategyLoading.value = false
                                        }
                                    }
                                },
                                shape = RoundedCornerShape(8.dp),
                                enabled = !isStrategyLoading.value
                        ) {
                            // While loading, a small spinner in the onPrimary color takes the
                            // place of the button label.
                            if (isStrategyLoading.value) {
                                CircularProgressIndicator(
                                        modifier = Modifier.size(14.dp),
                                        strokeWidth = 2.dp,
                                        color = MaterialTheme.colorScheme.onPrimary
                                )
                            } else {
                                Text(if (lang == "fr") "ANALYSER LES ROUTES" else if (lang == "ar") "تحليل المسارات بالذكاء الاصطناعي" else "ANALYZE STRATEGY")
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(14.dp))

                // ───────── Handover Verifications ─────────
                if (activeJob.status == "ASSIGNED") {
                    // Physical pickup
                    Button(
                            modifier = Modifier.fillMaxWidth(),
                            onClick = { viewModel.markJobPickedUp(activeJob) }
                    ) {
                        // The status "ASSIGNED" shows this single pickup button, whose tap passes
                        // the job to markJobPickedUp; the card moves on to the delivery branch
                        // once the status it is given reads "IN_TRANSIT".
                        Text(if (lang == "fr") "✅ MARCHANDISE RÉCUPÉRÉE / EN TRANSIT" else if (lang == "ar") "✅ تم استلام الشحنة والبدء في التوصيل" else "✅ PARCEL PACKED & OUT FOR TRANSIT")
                    }
                } else if (activeJob.status == "IN_TRANSIT") {
                    // Delivery confirmation
                    Column(
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // The "IN_TRANSIT" branch, which comes after pickup, shows a short hint
                        // and the delivery confirmation button.
                        Text(
                                text = if (lang == "ar") "أنت في الطريق. اضغط للتأكيد عند التسليم." else if (lang == "fr") "En route. Appuyez pour confirmer une fois livré." else "On the way — your location is shared live. Tap to confirm once delivered.",
                                fontSize = 11.sp,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                        // The job is copied into a local value so the callback works on the job as
                        // it was at tap time; completeAndPayJob runs inside the on-chain callback
                        // whatever ok is, and the rating prompt is raised only when ok is true and
                        // the sender has a non-empty wallet address.
                        Button(
                                onClick = {
                                    // Confirm delivery on-chain first, then settle the job in the backend.
                                    val job = activeJob
                                    viewModel.confirmDeliveryOnChain(job) { ok ->
                                        viewModel.completeAndPayJob(job)
                                        if (ok && job.senderWalletAddress.isNotEmpty()) {
                                            // Setting this caller-owned state is what asks the
                                            // enclosing screen to show the sender rating for this
                                            // job.
                                            rateSenderReq.value = job          // prompt the driver to rate the sender
                                        }
                                    }
                                },
                                modifier = Modifier.fillMaxWidth().height(52.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32))
                        ) {
                            Text(
                                    text = if (lang == "fr") "📦 MARCHANDISE LIVRÉE (Recevoir le Rate de l'Expéditeur)" else if (lang == "ar") "📦 تم التسليم بنجاح (اضغط لاستلام بدل الرحلة وتقييم المرسل)" else "📦 PACKAGE SECURELY HANDOVER RECEIVED",
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 11.sp
                            )
                        }
                    }
                }

                // Cancellation is offered in both active statuses; the button only records the job
                // id in caller-owned state, and the caller performs or confirms the cancellation
                // itself.
                if (activeJob.status == "ASSIGNED" || activeJob.status == "IN_TRANSIT") {
                    Spacer(modifier = Modifier.height(8.dp))
                    // Marks this job for cancellation
                    OutlinedButton(
                            onClick = { 
                                cancelJobId.value = activeJob.id 
                            },
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.outlinedButtonColors(
                                    contentColor = Color(0xFFD32F2F)
                            )
                    ) {
                        // Red outlined style sets this destructive action apart from the green
                        // delivery button above it.
                        Text(if (lang == "fr") "❌ ANNULER LE TRAJET / REJETER (Propagation au Réseau)" else if (lang == "ar") "❌ إلغاء الرحلة / رفض الشحنة (نشر للشبكة والمرسل)" else "❌ ABORT JOB / BROADCAST CANCELLATION TO SENDER")
                    }
                }
    }
}
