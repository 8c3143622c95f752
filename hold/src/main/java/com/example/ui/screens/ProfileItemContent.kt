package com.example.ui.screens

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.model.DriverProfile
import com.example.ui.viewmodel.DeliveryViewModel

/** Содержимое элемента списка профилей: карточка профиля по индексу. */
fun ProfileItemContent(
    items: List<DriverProfile>,
    viewModel: DeliveryViewModel,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val profile = items[index]
    Card(
        modifier = Modifier.fillMaxWidth().border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(12.dp)),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        content = { profileCardContent(profile, viewModel) },
    )
}
