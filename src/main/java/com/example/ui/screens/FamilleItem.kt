/*
 * Draws one selectable chip per lazy-list index from a list of family names, with all chips
 * sharing one MutableState that holds the selected family. A tap runs a FamilleSelectAction that
 * writes that chip's family into the state. Every chip compares its own name with the state, so
 * all of them redraw and at most one looks selected. An index outside the list throws
 * IndexOutOfBoundsException.
 */
package com.example.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.components.FoodIcons

class FamilleItem(
    private val items: List<String>,
    private val selectedFamille: MutableState<String?>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val famille = items.get(index)
        // The label is the family's icon, a space, then the name. The accent colour comes from the
        // list position, not from the name.
        FamilleChip(
            FoodIcons.iconFor(famille) + " " + famille,
            familleColor(index),
            selectedFamille.value == famille,
            remember(famille) { FamilleSelectAction(famille, selectedFamille) }
        )
    }
}

/**
 * When selected, the chip has a FoodRed fill, no border, and a white dot and text. Otherwise it
 * has a FoodCard fill with a 1.5 dp border and a dot in the accent colour, and FoodWarm text.
 */
@Composable
private fun FamilleChip(label: String, color: Color, selected: Boolean, onClick: () -> Unit) {
    Surface(onClick = onClick, shape = CircleShape,
        color = if (selected) FoodRed else FoodCard, shadowElevation = 6.dp,
        border = if (selected) null else androidx.compose.foundation.BorderStroke(1.5.dp, color)) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(8.dp).clip(CircleShape)
                .background(if (selected) Color.White else color))
            Spacer(Modifier.width(6.dp))
            Text(label, color = if (selected) Color.White else FoodWarm,
                fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
    }
}
