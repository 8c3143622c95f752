package com.example.api

/** Panier reconstruit depuis une commande passée, avec le compte-rendu du résultat. */
data class ReorderResult(
    /** Les lignes reprises. */
    val lines: List<FoodCartLine>,
    /** Articles rejetés, prêts à être nommés à l'utilisateur. */
    val unavailable: List<String>,
    /** Le prix d'une ligne a bougé entre-temps. */
    val pricesChanged: Boolean
)
