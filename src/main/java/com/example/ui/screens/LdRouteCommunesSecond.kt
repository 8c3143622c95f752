/*
 * Passes the id straight to ldCommunesOf and returns its commune list.
 */
package com.example.ui.screens

import com.example.api.Commune
import com.example.ui.viewmodel.DeliveryViewModel

private suspend fun DeliveryViewModel.ldRouteCommunesSecond(id: Int): List<Commune> = ldCommunesOf(id)
