/*
 * Draws one chat message in a lazy list, chosen by index from the given messages. The message's
 * sender type decides which side of the row it sits on and which colors it uses. Client messages
 * are aligned to the end with primary colors, and all others to the start with secondary-container
 * colors. A small sender-name label sits above a rounded bubble holding the text.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.model.ChatMessage

private class ActiveOrderItemContent(
    private val items: List<ChatMessage>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        p1: LazyItemScope,
        p2: Int,
    ) {
        // The index must be within items, or this throws.
        val message = items[p2]

        // Exact, case-sensitive match, so "client" or any other value is drawn as the other side.
        val isClient = message.senderType == "CLIENT"

        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = if (isClient) Alignment.End else Alignment.Start,
        ) {
            Text(
                text = message.senderName,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            // widthIn comes before background so the colored bubble is capped at 240dp, and
            // padding comes after it so the text is inset inside the color.
            Box(
                modifier = Modifier
                    .widthIn(max = 240.dp)
                    .background(
                        color = if (isClient) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.secondaryContainer,
                        shape = RoundedCornerShape(12.dp),
                    )
                    .padding(horizontal = 10.dp, vertical = 7.dp),
            ) {
                Text(
                    text = message.text,
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (isClient) {
                        MaterialTheme.colorScheme.onPrimary
                    } else {
                        MaterialTheme.colorScheme.onSecondaryContainer
                    },
                )
            }
        }
    }
}
