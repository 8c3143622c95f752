package com.example.api

/** Résultat typé d'une demande de lien de suivi. */
sealed class TrackLinkAnswer {
    /**
     * Only this case carries a URL; callers must handle the others without one.
     */
    data class Link(val url: String) : TrackLinkAnswer()

    /** Pas de lien dans la réponse. */
    object NoAnswer : TrackLinkAnswer()

    /** Refus, avec son code et un détail éventuel. */
    data class Refused(val code: Int, val detail: String?) : TrackLinkAnswer()

    /** Non pris en charge. */
    object Unsupported : TrackLinkAnswer()
}
