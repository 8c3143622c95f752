package com.example.util

import java.util.concurrent.ConcurrentHashMap

/**
 * Anti-doublon GLOBAL des notifications système.
 *
 * Ce tracker mémorise une clé STABLE (rôle + type + deliveryId, JAMAIS `atMillis`) des messages déjà
 * affichés, et ignore tout doublon arrivant dans une fenêtre de grâce courte. Le premier canal qui
 * arrive affiche ET enregistre ; le second est ignoré.
 */
object NotificationDedup {

    /** Fenêtre de grâce (ms) : un doublon arrivant plus tard est considéré comme un nouvel événement. */
    const val WINDOW_MS = 30_000L

    /** clé stable → dernier instant (ms) où la notification a été réellement affichée. */
    private val seen = ConcurrentHashMap<String, Long>()

    /**
     * Clé stable d'une notification opérationnelle : rôle + type normalisé + deliveryId.
     * Volontairement SANS `atMillis`. Retourne `null` si l'identité est insuffisante pour dédupliquer
     * de manière sûre (type absent ou vide, deliveryId absent ou non positif) → l'appelant affiche alors toujours.
     */
    private fun key(kind: String?, deliveryId: Long?, courier: Boolean): String? {
        // Without a kind or a positive deliveryId there is no key: note records nothing and
        // recentlyShown answers false.
        if (kind.isNullOrBlank() || deliveryId == null || deliveryId <= 0L) return null
        // The C/S prefix keeps courier and non-courier notices apart; for example courier,
        // "requeued", 42 gives "C|WITHDRAWN|42".
        return (if (courier) "C" else "S") + "|" + canonicalKind(kind) + "|" + deliveryId
    }

    /**
     * Normalise les variantes du même événement métier vers UNE clé commune, pour que
     * REQUEUED/UNASSIGNED/WITHDRAWN soient traités comme le même événement (même deliveryId).
     */
    internal fun canonicalKind(kind: String): String = when (kind.uppercase()) {
        "WITHDRAWN", "REQUEUED", "UNASSIGNED" -> "WITHDRAWN"
        else -> kind.uppercase()
    }

    /** Enregistre l'affichage d'une notification. */
    fun note(kind: String?, deliveryId: Long?, courier: Boolean, nowMs: Long = System.currentTimeMillis()) {
        val k = key(kind, deliveryId, courier) ?: return
        // This overwrites the previous time, so each display restarts the window.
        seen[k] = nowMs
        // Au-delà de 200 clés, purge des entrées sorties de la fenêtre.
        if (seen.size > 200) seen.entries.removeIf { nowMs - it.value > WINDOW_MS }
    }

    /**
     * `true` si une notification équivalente a déjà été affichée il y a au plus [WINDOW_MS]
     * (→ l'appelant doit ignorer ce doublon). Si l'identité est insuffisante, retourne `false`
     * (on affiche).
     */
    fun recentlyShown(kind: String?, deliveryId: Long?, courier: Boolean, nowMs: Long = System.currentTimeMillis()): Boolean {
        val k = key(kind, deliveryId, courier) ?: return false
        val last = seen[k] ?: return false
        val age = nowMs - last
        // Both bounds are inclusive: if noted at 1000, a check at 31000 is a duplicate but one at
        // 31001 is not. A negative age also returns false.
        return age in 0..WINDOW_MS
    }

    /** Vide le tracker. */
    internal fun clear() { seen.clear() }
}
