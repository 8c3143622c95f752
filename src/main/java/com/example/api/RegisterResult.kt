package com.example.api

/** Résultat typé de l'inscription. */
sealed class RegisterResult {
    /**
     * Success carries no data, so a single shared instance serves.
     */
    object Registered : RegisterResult()
    /** Le serveur a refusé l'inscription — détail typé, prêt pour le dialogue. */
    data class Refused(val refusal: ServerRefusal) : RegisterResult()
    /** L'inscription n'a pas abouti (hors ligne, ou code HTTP éventuel). */
    data class Failed(val offline: Boolean, val httpCode: Int? = null) : RegisterResult()
}
