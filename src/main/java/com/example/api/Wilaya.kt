package com.example.api

/** Une wilaya. Le libellé suit la locale du courier :
 *  nom arabe si disponible et langue `ar`, sinon le français. */
data class Wilaya(val code: Int, val fr: String, val ar: String, val lat: Double? = null, val lng: Double? = null) {
    /** Nom affiché selon la locale courante. */
    fun name(lang: String): String = if (lang == "ar" && ar.isNotBlank()) ar else fr

    /** Libellé complet "NN · Nom". */
    fun label(lang: String): String = "%02d · %s".format(code, name(lang))
}
