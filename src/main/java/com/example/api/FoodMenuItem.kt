package com.example.api

/**
 * Un plat du menu d'un restaurant. Un plat [enParts] se vend éclaté en 2 à [parts] parts, chaque
 * part portant un des [parfums] ; son prix vient de [FoodSplit.prix] selon [methodePrix]
 * ("moyenne" ou le plus cher), [prixDes] est le prix « dès » affiché.
 */
data class FoodMenuItem(
    val idProduit: Int,
    val designation: String,
    val description: String = "",
    val famille: String = "",
    val prix: Double,
    val prixDes: Double = prix,
    val disponible: Boolean = true,
    val imageUrl: String? = null,
    val enParts: Boolean = false,
    val parts: Int = 0,
    val methodePrix: String = "",
    val parfums: List<FoodSupItem> = emptyList(),
    val supplements: List<FoodSupItem> = emptyList(),
)
