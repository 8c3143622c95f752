/*
 * Click action that writes its family into the shared selection, replacing any earlier choice.
 */
package com.example.ui.screens

import androidx.compose.runtime.MutableState

internal class FamilleSelectAction(
    private val fam: String,
    private val selectedFamille: MutableState<String?>
) : () -> Unit {

    override fun invoke() {
        selectedFamille.value = fam
    }
}
