/*
 * Persists a CourierEarningsLedger in private SharedPreferences as two string sets, "today" and
 * "wallet", holding order ids as decimal strings; load rebuilds the ledger and save replaces both
 * sets in one edit.
 */
package com.example.data.repository

import android.content.Context
import android.content.SharedPreferences

class CourierEarningsLedgerStore(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("delivro_courier_earnings", Context.MODE_PRIVATE)

    /**
     * A missing key yields an empty set, and any stored string that does not parse as a Long is
     * dropped.
     */
    private fun ids(key: String): Set<Long> =
        prefs.getStringSet(key, emptySet()).orEmpty().mapNotNull { it.toLongOrNull() }.toSet()

    fun load(): CourierEarningsLedger = CourierEarningsLedger(today = ids("today"), wallet = ids("wallet"))

    fun save(l: CourierEarningsLedger) {
        prefs.edit()
            .putStringSet("today", l.today.map { it.toString() }.toSet())
            .putStringSet("wallet", l.wallet.map { it.toString() }.toSet())
            .apply()
    }
}
