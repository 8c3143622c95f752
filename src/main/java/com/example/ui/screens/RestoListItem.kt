/*
 * Draws one clickable restaurant card per lazy-list index from a list of (restaurant, nullable km)
 * pairs. A tap calls onOpen with that restaurant.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.api.FoodResto

class RestoListItem(
    private val items: List<Pair<FoodResto, Double?>>,
    private val onOpen: (FoodResto) -> Unit,
    private val lang: String
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        RestoCard(items.get(index), onOpen, lang)
    }
}

@Composable
private fun RestoCard(
    item: Pair<FoodResto, Double?>,
    onOpen: (FoodResto) -> Unit,
    lang: String,
) {
    // km may be null, and it goes to RestoCardContent unchanged.
    val (r, km) = item
    Card(onClick = { onOpen(r) }, modifier = Modifier.fillMaxWidth()) {
        RestoCardContent(r, km, lang)
    }
}
