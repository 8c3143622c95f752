package com.example.ui.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.ui.viewmodel.DeliveryViewModel

@androidx.compose.runtime.Composable
fun LdPhotoThumb(viewModel: DeliveryViewModel, backendId: Long, kind: String, label: String) {
    // Фото грузим асинхронно через viewModel и декодируем в превью.
    val bmp = remember(backendId, kind) { mutableStateOf<Bitmap?>(null) }
    // Keyed like the state above, so a new backendId or kind cancels the old load and starts over
    // on a cleared bitmap.
    androidx.compose.runtime.LaunchedEffect(backendId, kind) {
        val bytes = viewModel.ldPhoto(backendId, kind) ?: return@LaunchedEffect
        // Undecodable bytes, or a thrown error, leave the bitmap null instead of crashing the
        // screen.
        bmp.value = runCatching { BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }.getOrNull()
    }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text("📷 $label", style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.Bold)
        // Read the state once so the null check smart-casts.
        val b = bmp.value
        if (b != null) {
            Image(
                bitmap = b.asImageBitmap(),
                contentDescription = label,
                contentScale = ContentScale.Crop,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(170.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .testTag("ld_photo_$kind")
            )
        } else {
            // Shown while loading, and it stays if the fetch returned null or decoding failed.
            Text("…", style = MaterialTheme.typography.bodySmall)
        }
    }
}
