package com.example.ui.viewmodel

import com.example.api.LdRappel

/** Load states of the remise/disponibilité facts. */
sealed class LdRappelState {
    object Idle : LdRappelState()
    object Loading : LdRappelState()
    /**
     * The only state holding a rappel; setAccepted and ack take effect only here.
     */
    data class Ready(val rappel: LdRappel) : LdRappelState()

    /**
     * The plateforme facts could not be obtained; [offline] distinguishes "no network" from
     * "server answered but no ready relation".
     */
    data class Unavailable(val offline: Boolean, val message: String? = null) : LdRappelState()
}
