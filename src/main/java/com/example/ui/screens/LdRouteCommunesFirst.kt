/*
 * Looks up the communes for an id by delegating to ldCommunesOf unchanged.
 */
package com.example.ui.screens

import com.example.api.Commune
import com.example.ui.viewmodel.DeliveryViewModel

private suspend fun DeliveryViewModel.ldRouteCommunesFirst(id: Int): List<Commune> = ldCommunesOf(id)
