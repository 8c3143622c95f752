/*
 * Renders an order's delivery status as a card, driven by a status string, a progress fraction and
 * a language code. A "CANCELLED" status gets its own error-colored notice and returns early. Every
 * other status is mapped to a state for each of four stages. OrderTrackingStepper passes those
 * states to StepNode and uses them to decide which StepDivider segments are tinted. StepNode
 * derives its colors and font weight from its state and adds a looping pulse halo to an ACTIVE
 * stage. Most text is picked inline for "ar" and "fr" with English for any other code, while stage
 * labels come from Translations.get.
 */
package com.example.ui.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Send
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Visual delivery stepper showing the order status stages.
 */
@Composable
fun OrderTrackingStepper(
    status: String,
    progress: Float,
    lang: String,
    modifier: Modifier = Modifier
) {
    // Cancelled orders get a separate notice card, and the return at the end of this block skips
    // all stage mapping. Matching is exact and case-sensitive, so "cancelled" in lower case falls
    // through to the stepper with every stage pending and an empty header.
    if (status == "CANCELLED") {
        Card(
            modifier = modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.2f))
        ) {
            Row(
                modifier = Modifier.padding(16.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(
                    imageVector = Icons.Default.Warning,
                    contentDescription = "Order Cancelled",
                    tint = MaterialTheme.colorScheme.error,
                    modifier = Modifier.size(32.dp)
                )
                Spacer(Modifier.width(12.dp))
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // Any language code other than "ar" or "fr" falls back to the English text,
                    // here and in every other inline string below.
                    Text(
                        text = when (lang) {
                            "ar" -> "تم إلغاء الشحنة"
                            "fr" -> "Commande annulée"
                            else -> "Order Cancelled"
                        },
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.error
                    )
                    Text(
                        text = when (lang) {
                            "ar" -> "جرى إلغاء هذه الشحنة بموجب رغبة العميل أو المندوب."
                            "fr" -> "Cette livraison a été annulée."
                            else -> "This shipment has been cancelled by customer or courier preference."
                        },
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onErrorContainer
                    )
                }
            }
        }
        return
    }

    // Determine active stage mapping
    val isDelivered = status == "DELIVERED"

    // Stage states per order status
    val stagePlaced = when (status) {
        "DELIVERED", "ASSIGNED", "IN_TRANSIT" -> StepState.COMPLETED
        "PENDING" -> StepState.ACTIVE
        else -> StepState.PENDING
    }
    // A stage is COMPLETED once the order has moved past it, ACTIVE while the order is at it, and
    // PENDING otherwise. For example, ASSIGNED gives placed COMPLETED, picked-up ACTIVE, and
    // in-transit and delivered PENDING. An unrecognized status leaves all four stages PENDING.
    val stagePickedUp = when (status) {
        "DELIVERED", "IN_TRANSIT" -> StepState.COMPLETED
        "ASSIGNED" -> StepState.ACTIVE
        else -> StepState.PENDING
    }
    val stageInTransit = if (isDelivered) StepState.COMPLETED else if (status == "IN_TRANSIT") StepState.ACTIVE else StepState.PENDING
    // The final stage never becomes ACTIVE; it goes straight from PENDING to COMPLETED, so it
    // never shows the pulse halo.
    val stageDelivered = if (isDelivered) StepState.COMPLETED else StepState.PENDING

    Card(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.25f)),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp)
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // An unrecognized status yields an empty string, but the Text below is still composed
            // with its 16dp bottom padding.
            val statusText = when (status) {
                "PENDING" -> if (lang == "ar") "بانتظار قبول السائق..." else if (lang == "fr") "En attente du coursier..." else "Waiting for courier match..."
                "ASSIGNED" -> if (lang == "ar") "تم قبول طلبك! السائق يتجه للاستلام" else if (lang == "fr") "Coursier en route pour la collecte" else "Courier is heading to pickup location"
                "IN_TRANSIT" -> if (lang == "ar") "الشحنة في الطريق للتسليم" else if (lang == "fr") "Colis en cours de livraison" else "Package is on its way to recipient"
                "DELIVERED" -> if (lang == "ar") "تم التسليم بنجاح! شكراً لك" else if (lang == "fr") "Colis livré avec succès !" else "Package delivered successfully!"
                else -> ""
            }

            // The test tag lets UI tests find this header by "tracking_header_status".
            Text(
                text = statusText,
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleSmall,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .padding(bottom = 16.dp)
                    .testTag("tracking_header_status")
            )

            // Nodes weigh 1 and dividers weigh 0.4, so the row is split into 5.2 parts. Each node
            // gets about 19% of the width and each divider about 8%, so the spacing stays even
            // whatever the label lengths.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 4.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // Step 1 - Order placed
                StepNode(
                    icon = Icons.Default.ShoppingCart,
                    label = Translations.get("stage_order_placed", lang),
                    state = stagePlaced,
                    modifier = Modifier.weight(1f)
                )

                // A divider is highlighted once the stage after it is ACTIVE or COMPLETED, so the
                // colored line reaches up to the current stage. For ASSIGNED, only this first
                // divider is highlighted.
                StepDivider(highlighted = stagePickedUp == StepState.COMPLETED || stagePickedUp == StepState.ACTIVE, modifier = Modifier.weight(0.4f))

                // Step 2 - Pickup
                StepNode(
                    icon = Icons.Default.Person,
                    label = Translations.get("stage_picked_up", lang),
                    state = stagePickedUp,
                    modifier = Modifier.weight(1f)
                )

                StepDivider(highlighted = stageInTransit == StepState.COMPLETED || stageInTransit == StepState.ACTIVE, modifier = Modifier.weight(0.4f))

                // Step 3 - Transit
                StepNode(
                    icon = Icons.Default.Send,
                    label = Translations.get("stage_in_transit", lang),
                    state = stageInTransit,
                    modifier = Modifier.weight(1f)
                )

                // Testing only COMPLETED here matches the other dividers' test in effect, because
                // stageDelivered is never ACTIVE.
                StepDivider(highlighted = stageDelivered == StepState.COMPLETED, modifier = Modifier.weight(0.4f))

                // Step 4 - Delivered
                StepNode(
                    icon = Icons.Default.CheckCircle,
                    label = Translations.get("stage_delivered", lang),
                    state = stageDelivered,
                    modifier = Modifier.weight(1f)
                )
            }

            // The progress detail appears only while the order is in transit; for every other
            // status the progress argument is not read.
            if (status == "IN_TRANSIT") {
                Spacer(Modifier.height(16.dp))
                // Delivery status details bar showcasing fractional percent
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.3f))
                ) {
                    Column(modifier = Modifier.padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        // SpaceBetween pushes the caption and the percentage to opposite ends of
                        // the row.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = if (lang == "ar") "مستوى التقدم" else if (lang == "fr") "Progression de la livraison" else "Transit progress",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.onPrimaryContainer,
                                fontWeight = FontWeight.Bold
                            )
                            // The percentage truncates toward zero: a progress of 0.375 becomes
                            // 37.5 and is shown as "37%". The text reflects the fraction as
                            // passed, with no bounds applied in this code.
                            Text(
                                text = "${(progress * 100).toInt()}%",
                                style = MaterialTheme.typography.bodySmall,
                                color = MaterialTheme.colorScheme.primary,
                                fontWeight = FontWeight.ExtraBold
                            )
                        }
                        
                        Spacer(Modifier.height(6.dp))
                        
                        // The bar uses the same fraction as the percentage text. The clip is
                        // applied after the height, which rounds the 6dp bar into a pill with a
                        // 3dp corner radius.
                        LinearProgressIndicator(
                            progress = progress,
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(6.dp)
                                .clip(RoundedCornerShape(3.dp)),
                            color = MaterialTheme.colorScheme.primary,
                            trackColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one stage: a 32dp circle with a 16dp icon, centered in a fixed 44dp box, with a small
 * label below. The fixed box keeps every node the same height whether or not it pulses, so labels
 * line up across the row.
 */
@Composable
fun StepNode(
    icon: ImageVector,
    label: String,
    state: StepState,
    modifier: Modifier = Modifier
) {
    val primary = MaterialTheme.colorScheme.primary
    val outline = MaterialTheme.colorScheme.outlineVariant

    // Completed stages are filled with primary. The active stage uses secondary so it stands apart
    // from completed ones. Pending stages keep the plain surface color with an outline-tinted
    // icon.
    val circleBg = when (state) {
        StepState.COMPLETED -> primary
        StepState.ACTIVE -> MaterialTheme.colorScheme.secondary
        StepState.PENDING -> MaterialTheme.colorScheme.surface
    }
    val iconTint = when (state) {
        StepState.COMPLETED -> MaterialTheme.colorScheme.onPrimary
        StepState.ACTIVE -> MaterialTheme.colorScheme.onSecondary
        StepState.PENDING -> outline
    }
    // Pending labels fade to 60% alpha, while the active label uses primary and ExtraBold to mark
    // the current stage.
    val labelTint = when (state) {
        StepState.COMPLETED -> MaterialTheme.colorScheme.onSurface
        StepState.ACTIVE -> primary
        StepState.PENDING -> MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.6f)
    }
    val textWeight = when (state) {
        StepState.COMPLETED -> FontWeight.Medium
        StepState.ACTIVE -> FontWeight.ExtraBold
        StepState.PENDING -> FontWeight.Normal
    }

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.size(44.dp),
            contentAlignment = Alignment.Center
        ) {
            // The halo is composed only for an ACTIVE node. When the state changes, the transition
            // leaves composition and its animation stops.
            if (state == StepState.ACTIVE) {
                val transition = rememberInfiniteTransition(label = "pulse")
                // Scale runs from 1 to 1.4 and alpha from 0.5 to 0, both over 1200ms with the same
                // easing, restarting each cycle. The halo therefore grows while it fades, then
                // snaps back; at the end of a cycle the 44dp halo is drawn about 62dp wide and
                // fully transparent.
                val scale by transition.animateFloat(
                    initialValue = 1f,
                    targetValue = 1.4f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(1200, easing = FastOutSlowInEasing),
                        repeatMode = RepeatMode.Restart
                    ), label = "scale"
                )
                val alpha by transition.animateFloat(
                    initialValue = 0.5f,
                    targetValue = 0f,
                    animationSpec = infiniteRepeatable(
                        animation = tween(1200, easing = FastOutSlowInEasing),
                        repeatMode = RepeatMode.Restart
                    ), label = "alpha"
                )
                // Scale comes before clip and background, so the whole circle grows. Scaling
                // affects only drawing, not layout, so the enlarged halo spills past the 44dp box
                // without moving neighboring nodes. It is drawn before the inner circle, so it
                // shows as a ring behind it.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .scale(scale)
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.secondary.copy(alpha = alpha))
                )
            }

            // The border is chained after the background, so it draws over the fill. Only pending
            // nodes get it, since their surface-colored fill would otherwise blend into the card.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(CircleShape)
                    .background(circleBg)
                    .then(if (state == StepState.PENDING) Modifier.border(1.dp, outline, CircleShape) else Modifier),
                contentAlignment = Alignment.Center
            ) {
                // The label doubles as the content description, so accessibility services announce
                // the stage name.
                Icon(
                    imageVector = icon,
                    contentDescription = label,
                    tint = iconTint,
                    modifier = Modifier.size(16.dp)
                )
            }
        }

        Spacer(Modifier.height(4.dp))
        // The 9sp text with an 11sp line height keeps wrapped labels compact inside the narrow
        // node column.
        Text(
            text = label,
            color = labelTint,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth(),
            fontSize = 9.sp,
            fontWeight = textWeight,
            lineHeight = 11.sp
        )
    }
}

/**
 * Draws a 2dp connector between nodes. As a RowScope extension it can only be called inside a Row.
 * It sets no width of its own, so it is zero-wide unless the caller's modifier supplies one, as
 * the weights above do.
 */
@Composable
fun RowScope.StepDivider(
    highlighted: Boolean,
    modifier: Modifier = Modifier
) {
    val color = if (highlighted) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant
    
    // Padding comes before height and background, so only the 2dp line is colored, not the 16dp
    // gap above it. That offset places the line within the circle's vertical span, which runs from
    // 6dp to 38dp inside the 44dp node box.
    Box(
        modifier = modifier
            .padding(top = 16.dp)
            .height(2.dp)
            .background(color)
    )
}
