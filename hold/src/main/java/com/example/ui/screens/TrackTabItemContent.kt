/*
 * Draws one food order row for a lazy list, picked by index, in the given language. Tapping track
 * writes that order's id into shared mutable state, so composables reading it recompose.
 */
package com.example.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.example.api.FoodOrderInfo

private class TrackTabItemContent(
    private val items: List<FoodOrderInfo>,
    private val lang: String,
    private val trackedFoodIdState: MutableState<Long?>,
) : @Composable LazyItemScope.(Int) -> Unit {
    @Composable
    override fun invoke(
        p1: LazyItemScope,
        p2: Int,
    ) {
        val foodOrder = items[p2]

        FoodOrderRow(
            order = foodOrder,
            lang = lang,
            onTrack = { trackedFoodIdState.value = foodOrder.id },
        )
    }
}
