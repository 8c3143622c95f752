/*
 * Gathers five job-type switches into one comma-joined string, sends it for this phone, then marks
 * the save done.
 */
package com.example.ui.screens.courier

import androidx.compose.runtime.MutableState
import com.example.api.CourierJobsApi

/** Save the worker's job-type choices.
 *  All five boxes ticked, or none, is stored as null. */
internal suspend fun saveTypePrefs(
    phone: String,
    food: MutableState<Boolean>,
    person: MutableState<Boolean>,
    document: MutableState<Boolean>,
    big: MutableState<Boolean>,
    heavy: MutableState<Boolean>,
    saved: MutableState<Boolean>,
) {
    val all = listOf("food", "person", "document", "big", "heavy")
    val picked = buildList {
        if (food.value) add("food")
        if (person.value) add("person")
        if (document.value) add("document")
        if (big.value) add("big")
        if (heavy.value) add("heavy")
    }
    // Order follows the checks above, not the order of ticking: food and heavy ticked gives
    // "food,heavy".
    val stored = if (picked.size == all.size || picked.isEmpty()) null
    else picked.joinToString(",")
    CourierJobsApi.setTypePrefs(phone, stored)
    // Set only after the call returns, so a thrown error leaves saved untouched.
    saved.value = true
}
