/*
 * Stores a client's name and phone number in private shared preferences, so later reads return the
 * last saved pair.
 */
package com.example.ui.screens

import android.content.Context
import android.content.SharedPreferences

/** Client info remembered between food orders. */
object FoodClient {
    private fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences("delivro_food_client", Context.MODE_PRIVATE)
    /**
     * A missing key yields an empty string, not null.
     */
    fun nom(ctx: Context): String = prefs(ctx).getString("nom", "") ?: ""
    fun telephone(ctx: Context): String = prefs(ctx).getString("telephone", "") ?: ""
    fun retenir(ctx: Context, nom: String, telephone: String) {
        prefs(ctx).edit().putString("nom", nom).putString("telephone", telephone).apply()
    }
}
