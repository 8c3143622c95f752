/*
 * Draws a courier's chat panel for an active delivery: a bordered column with a scrollable message
 * list above a single-line input and a send button. Messages come from a State list, and each one
 * is aligned and coloured by whether its senderType equals "COURIER". The caller owns
 * courierChatInput. The field's handler writes each keystroke into it, and the send handler reads
 * it, trims it, passes the text to the view model with the job's id, then clears it. Both handlers
 * are plain lambda factories that the panel remembers, so they are rebuilt only when their keys
 * change.
 */
package com.example.ui.screens

import com.example.ui.components.Translations
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.ChatMessage
import com.example.data.model.DeliveryRequest
import com.example.ui.viewmodel.DeliveryViewModel

/**
 * Holding the state objects rather than their values means each read of .value inside the panel
 * makes it recompose when that value changes.
 *
 * As an extension on AnimatedVisibilityScope, this can only be called from inside an
 * AnimatedVisibility content block.
 */
@Composable
internal fun AnimatedVisibilityScope.CourierChatPanel(
    lang: String,
    courierChatMessages: State<List<ChatMessage>>,
    courierChatInput: MutableState<String>,
    viewModel: DeliveryViewModel,
    activeJob: DeliveryRequest,
) {
        // Padding is applied both before and after the border, so the 8dp top gap sits outside the
        // outline and the 10dp padding sits inside it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(12.dp))
                .padding(10.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Messages list
            val msgScroll = rememberScrollState()
            // The list grows between 60dp and 200dp tall. Past that height, msgScroll lets the
            // user scroll instead of pushing the input row down. The scroll state is remembered,
            // so the position survives recomposition.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 60.dp, max = 200.dp)
                    .verticalScroll(msgScroll),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // This text shows only while the list is empty, and the forEach below then draws
                // nothing. Any lang other than "fr" or "ar" falls back to English.
                if (courierChatMessages.value.isEmpty()) {
                    Text(
                        text = when (lang) {
                            "fr" -> "Pas encore de messages."
                            "ar" -> "لا توجد رسائل بعد."
                            else -> "No messages yet."
                        },
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 11.sp
                    )
                }
                // Messages are drawn in list order. Any senderType other than exactly "COURIER"
                // (the comparison is case-sensitive) counts as the other party and is aligned to
                // the start.
                courierChatMessages.value.forEach { msg ->
                    val isCourier = msg.senderType == "COURIER"
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = if (isCourier) Alignment.End else Alignment.Start
                    ) {
                        Text(
                            text = msg.senderName,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        // Bubbles are capped at 240dp wide so long text wraps. Courier bubbles
                        // pair primary with onPrimary text, and others pair secondaryContainer
                        // with onSecondaryContainer, so each background keeps its matching content
                        // colour.
                        Box(
                            modifier = Modifier
                                .widthIn(max = 240.dp)
                                .background(
                                    color = if (isCourier) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.secondaryContainer,
                                    shape = RoundedCornerShape(12.dp)
                                )
                                .padding(horizontal = 10.dp, vertical = 7.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text(
                                text = msg.text,
                                style = MaterialTheme.typography.bodyMedium,
                                color = if (isCourier) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSecondaryContainer,
                            )
                        }
                    }
                }
            }

            // Text input row
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The field shows courierChatInput.value and writes back through the remembered
                // handler. Because remember is keyed on the state object, a new lambda is made
                // only if the caller passes a different MutableState.
                OutlinedTextField(
                    value = courierChatInput.value,
                    onValueChange = remember(courierChatInput) { courierChatInputHandler(courierChatInput) },
                    modifier = Modifier
                        .weight(1f)
                        .testTag("courier_chat_input"),
                    placeholder = { ChatInputPlaceholder(lang) },
                    singleLine = true,
                    shape = RoundedCornerShape(12.dp)
                )
                Spacer(Modifier.width(8.dp))
                // The click lambda is keyed on all three arguments. A new activeJob therefore
                // yields a handler that sends to that job's id rather than the previous one.
                FilledIconButton(
                    onClick = remember(courierChatInput, viewModel, activeJob) {
                        courierSendHandler(viewModel, activeJob, courierChatInput)
                    },
                    modifier = Modifier
                        .size(48.dp)
                        .testTag("courier_chat_send")
                ) {
                    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Send")
                }
            }
        }
}

/**
 * Returns a setter that copies every change from the field into the shared state unfiltered, so
 * the caller's state fully controls what the field displays.
 */
private fun courierChatInputHandler(courierChatInput: MutableState<String>): (String) -> Unit =
    { courierChatInput.value = it }

@Composable
private fun ChatInputPlaceholder(lang: String) {
    // The hint text is looked up in Translations by the key "c_chat_hint" and the current lang.
    Text(Translations.get("c_chat_hint", lang))
}

// Sends the typed text as the courier and clears the field; blank input sends nothing.
private fun courierSendHandler(
    viewModel: DeliveryViewModel,
    activeJob: DeliveryRequest,
    courierChatInput: MutableState<String>,
): () -> Unit = {
    val text = courierChatInput.value.trim()
    if (text.isNotEmpty()) {
        // For example, input "  hi " is trimmed to "hi" and sent with sender type "COURIER". Input
        // "   " trims to empty, so nothing is sent and the field keeps its spaces.
        viewModel.sendMessage(activeJob.id, text, "COURIER")
        // The field is cleared as soon as sendMessage returns. No result from that call is checked
        // here.
        courierChatInput.value = ""
    }
}
