/*
 * Draws a stylized delivery map card in which a Canvas paints a fixed backdrop of background,
 * block grid, coastline and roads, and then the data-driven layers on top of it. Those layers are
 * landmark dots, a dashed pickup-to-dropoff route and an optional pulsing driver marker. Landmark
 * and driver coordinates are fractions of the map size, scaled by the canvas pixel size for
 * drawing and by the BoxWithConstraints dp bounds for the text labels. One infinite transition
 * feeds the driver pulse, and a legend row is laid over the bottom of the map.
 */
package com.example.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.viewmodel.DeliveryViewModel

/**
 * Expects landmark x and y, and driverX and driverY, as fractions of the map's width and height,
 * so 0.5 means the centre. Values outside 0 to 1 are not clamped and place marks off the visible
 * map.
 */
@Composable
fun DeliveryMapView(
    landmarks: List<DeliveryViewModel.Landmark>,
    pickupName: String,
    dropoffName: String,
    driverX: Float = 0.0f,
    driverY: Float = 0.0f,
    showDriver: Boolean = false,
    vehicleLabel: String = "Motorcycle",
    modifier: Modifier = Modifier
) {
    // A single infinite transition drives both pulse values, so radius and alpha restart together
    // every 1200 ms.
    var animationState = rememberInfiniteTransition(label = "pulse")
    // Base pulse radius grows linearly from 8 to 24 and then jumps back to 8; the driver aura
    // multiplies it by 1.5, giving 12 to 36 pixels.
    val scaleAnim by animationState.animateFloat(
        initialValue = 8f,
        targetValue = 24f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "pulse"
    )
    // Alpha falls from 0.8 to 0 over the same cycle, so the aura fades out as it reaches its
    // largest radius.
    val alphaAnim by animationState.animateFloat(
        initialValue = 0.8f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "pulse_alpha"
    )

    // The fixed 240 dp height sets the canvas size that all fractional coordinates are scaled
    // against.
    Card(
        modifier = modifier
            .fillMaxWidth()
            .height(240.dp)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(16.dp)),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f)
        )
    ) {
        // BoxWithConstraints exposes maxWidth and maxHeight in dp, which the label overlay needs
        // to place each name at the same fraction used by the canvas.
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // Theme colors are read here because the Canvas draw lambda is not composable and
            // cannot read MaterialTheme itself.
            val primaryColor = MaterialTheme.colorScheme.primary
            val secondaryColor = MaterialTheme.colorScheme.secondary
            val onSurfaceColor = MaterialTheme.colorScheme.onSurface

            // Layers are painted in order (background, tiles, coast, roads, landmark dots, route,
            // driver), so each later layer covers the earlier ones.
            Canvas(modifier = Modifier.fillMaxSize()) {
                val w = size.width
                val h = size.height

                val baseBgColor = Color(0xFFEDE7DD)      // Light cream Base Map
                val blockGridColor = Color(0xFFF8F5EF)    // Grid inside map
                val linesAgainstBg = Color(0xFFF3CC86)    // Roads

                // Fill base canvas background
                drawRect(
                    color = baseBgColor,
                    topLeft = Offset(0f, 0f),
                    size = Size(w, h)
                )

                // Draw some abstract block quadrangles to simulate city sectors
                val blocks = listOf(
                    Pair(1, 1), Pair(3, 2)
                )
                // Four rows by five columns of tiles. Column j starts at 0.02 + 0.192 j of the
                // width and row i at 0.25 + 0.185 i of the height; for example j = 4 starts at
                // 0.788.
                for (i in 0..3) {
                    for (j in 0..4) {
                        val offsetX = 0.02f + (j * 0.192f)
                        val offsetY = 0.25f + (i * 0.185f)
                        // Each tile is one grid step minus 0.018, which leaves an 0.018 gap
                        // between neighbours once the 0.009 inset is applied on each side.
                        val bRect = Size(w * (0.192f - 0.018f), h * (0.185f - 0.018f))
                        
                        // The pair is (column, row), so Pair(1, 1) and Pair(3, 2) in blocks mark
                        // the second column of the second row and the fourth column of the third
                        // row.
                        val tilePos = Pair(j, i)
                        // Tiles listed in blocks are filled green; all others use the pale grid
                        // color.
                        val tileColor = if (blocks.contains(tilePos)) Color(0xFFC2DBA6) else blockGridColor
                        
                        drawRoundRect(
                            color = tileColor,
                            topLeft = Offset(w * offsetX + (w * 0.009f), h * offsetY + (h * 0.009f)),
                            size = bRect,
                            cornerRadius = CornerRadius(6f, 6f)
                        )
                    }
                }

                // Coastline on top
                val coastPath = Path().apply {
                    // The polygon runs along the full top edge and down the right edge to 0.17 of
                    // the height. Two cubic curves then bring it to the left edge at 0.23 of the
                    // height, and close() returns it to the origin.
                    moveTo(0f, 0f)
                    lineTo(w, 0f)
                    lineTo(w, h * 0.17f)
                    cubicTo(w * 0.74f, h * 0.25f, w * 0.60f, h * 0.15f, w * 0.44f, h * 0.21f)
                    cubicTo(w * 0.28f, h * 0.27f, w * 0.12f, h * 0.17f, 0f, h * 0.23f)
                    close()
                }
                // The water fill is painted first so that the 7 pixel sand-colored stroke drawn
                // next outlines it on top.
                drawPath(path = coastPath, color = Color(0xFFA6D2E6))
                drawPath(path = coastPath, color = Color(0xFFE9D6AC), style = Stroke(width = 7f))

                // Urban sectors roads
                drawLine(
                    color = linesAgainstBg,
                    start = Offset(0f, h * 0.3f),
                    end = Offset(w, h * 0.24f),
                    strokeWidth = 11f,
                    cap = StrokeCap.Round
                )
                // Vertical road at half the width, starting just below the coast at 0.25 of the
                // height and running to the bottom.
                drawLine(
                    color = linesAgainstBg,
                    start = Offset(w * 0.5f, h * 0.25f),
                    end = Offset(w * 0.5f, h),
                    strokeWidth = 9f,
                    cap = StrokeCap.Round
                )
                // Horizontal road at 0.66 of the height spanning the full width.
                drawLine(
                    color = linesAgainstBg,
                    start = Offset(0f, h * 0.66f),
                    end = Offset(w, h * 0.66f),
                    strokeWidth = 9f,
                    cap = StrokeCap.Round
                )

                // Add localized major junctions nodes
                landmarks.forEach { landmark ->
                    drawCircle(
                        color = onSurfaceColor.copy(alpha = 0.5f),
                        radius = 6f,
                        center = Offset(landmark.x * w, landmark.y * h)
                    )
                }

                // Draw Path connection dashed line between Pickup and Dropoff
                val pickupLm = landmarks.find { it.name == pickupName }
                // find returns the first landmark with a matching name, so duplicate names resolve
                // to the earliest entry in the list.
                val dropoffLm = landmarks.find { it.name == dropoffName }

                // If either name matches no landmark, neither the route nor the A and B pins are
                // drawn. If both names match the same landmark, the red pin is drawn over the
                // green one.
                if (pickupLm != null && dropoffLm != null) {
                    val pX = pickupLm.x * w
                    val pY = pickupLm.y * h
                    val dX = dropoffLm.x * w
                    val dY = dropoffLm.y * h

                    // Dash pattern of 20 pixels drawn and 10 pixels skipped, starting with no
                    // phase offset.
                    drawLine(
                        color = primaryColor,
                        start = Offset(pX, pY),
                        end = Offset(dX, dY),
                        strokeWidth = 8f,
                        pathEffect = PathEffect.dashPathEffect(floatArrayOf(20f, 10f), 0f)
                    )

                    // Start Node (A): Green icon
                    drawCircle(
                        color = Color(0xFF4CAF50).copy(alpha = 0.3f),
                        radius = 20f,
                        center = Offset(pX, pY)
                    )
                    // Solid inner dot over the translucent 20 pixel halo marks the pickup point.
                    drawCircle(
                        color = Color(0xFF4CAF50),
                        radius = 8f,
                        center = Offset(pX, pY)
                    )

                    // Destination Pin (B): Red icon
                    drawCircle(
                        color = Color(0xFFF44336).copy(alpha = 0.3f),
                        radius = 20f,
                        center = Offset(dX, dY)
                    )
                    // The dropoff pin repeats the pickup pattern in red and is painted after it,
                    // so it wins where the two overlap.
                    drawCircle(
                        color = Color(0xFFF44336),
                        radius = 8f,
                        center = Offset(dX, dY)
                    )
                }

                // Draw active riders pulse indicator
                if (showDriver) {
                    // Driver coordinates use the same fraction-to-pixel scaling as the landmarks.
                    val drX = driverX * w
                    val drY = driverY * h
                    
                    // Outer pulsating aura
                    drawCircle(
                        color = secondaryColor.copy(alpha = alphaAnim),
                        radius = scaleAnim * 1.5f,
                        center = Offset(drX, drY)
                    )
                    // Rider core indicator dot
                    drawCircle(
                        color = secondaryColor,
                        radius = 10f,
                        center = Offset(drX, drY)
                    )
                    // Rider glowing styling border
                    drawCircle(
                        color = Color.White,
                        radius = 10f,
                        center = Offset(drX, drY),
                        style = Stroke(width = 3f)
                    )
                }
            }

            // Render floating landmarks markers inside custom boxes for text labeling
            landmarks.forEach { landmark ->
                Box(
                    modifier = Modifier
                        .offset(
                            x = maxWidth * landmark.x,
                            y = maxHeight * landmark.y
                        )
                        .padding(horizontal = 4.dp, vertical = 2.dp)
                        .background(
                            color = MaterialTheme.colorScheme.surface.copy(alpha = 0.8f),
                            shape = RoundedCornerShape(4.dp)
                        )
                        .border(
                            1.dp,
                            MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                            RoundedCornerShape(4.dp)
                        )
                ) {
                    // Each label box is offset by the landmark's fractions of the dp bounds, so
                    // its top-left corner sits at the dot. The padding placed before background
                    // pushes the label slightly right of and below that point.
                    Text(
                        text = landmark.name,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        color = onSurfaceColor,
                        modifier = Modifier.padding(horizontal = 2.dp)
                    )
                }
            }

            // Bottom legend bar
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.85f))
                    .padding(horizontal = 12.dp, vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The left group holds the color keys, whose colors match the canvas pins (green
                // pickup, red dropoff) and the secondary-colored driver dot.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Pickup info indicator
                    Box(modifier = Modifier.size(10.dp).background(Color(0xFF4CAF50), RoundedCornerShape(5.dp)))
                    // Each swatch is a 10 dp box with 5 dp corners, which renders as a circle.
                    Spacer(modifier = Modifier.width(4.dp))
                    Text("Pickup", fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    
                    // Wider 12 dp gap separates one swatch-and-label pair from the next.
                    Spacer(modifier = Modifier.width(12.dp))
                    
                    // Dropoff info indicator
                    Box(modifier = Modifier.size(10.dp).background(Color(0xFFF44336), RoundedCornerShape(5.dp)))
                    Spacer(modifier = Modifier.width(4.dp))
                    Text("Dropoff", fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    
                    // The driver key appears only when the driver marker is drawn, keeping the
                    // legend consistent with the map.
                    if (showDriver) {
                        Spacer(modifier = Modifier.width(12.dp))
                        
                        // Active driver
                        Box(modifier = Modifier.size(10.dp).background(secondaryColor, RoundedCornerShape(5.dp)))
                        Spacer(modifier = Modifier.width(4.dp))
                        // vehicleLabel defaults to "Motorcycle" and is shown only in this legend
                        // entry.
                        Text(vehicleLabel, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                }
                
                // Fixed caption text that does not depend on any parameter, pushed to the right
                // edge by SpaceBetween.
                Text(
                    text = "Algeria Delivery Map",
                    fontSize = 9.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
