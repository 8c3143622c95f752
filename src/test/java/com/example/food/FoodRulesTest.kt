package com.example.food

import com.example.api.FoodCartLine
import com.example.api.FoodHistory
import com.example.api.FoodMenuItem
import com.example.api.FoodReorder
import com.example.api.FoodSplit
import com.example.api.FoodSupGroup
import com.example.api.FoodSupItem
import com.example.api.MenuIndex
import com.example.api.RestoMenu
import com.example.api.SavedLine
import com.example.api.SavedOption
import com.example.api.SavedOrder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the food jobs rest on: the split price, the dish search, the reorder against today's menu, the history. */
@RunWith(RobolectricTestRunner::class)
class FoodRulesTest {
    private val marg = FoodSupItem(1, "Margherita", 9.0)
    private val thon = FoodSupItem(2, "Thon", 10.0)
    private val cheese = FoodSupItem(7, "Fromage", 1.5)
    private val split = FoodMenuItem(10, "Pizza partagée", prix = 8.0, enParts = true, parts = 4, methodePrix = "moyenne",
        parfums = listOf(marg, thon))
    private val crepe = FoodMenuItem(20, "Crêpe Brûlée", "Sucre, crème", famille = "Desserts", prix = 5.0)
    private val coca = FoodMenuItem(30, "Coca", prix = 1.0, famille = "")
    private val kebab = FoodMenuItem(40, "Kebab crème", prix = 6.0, supplements = listOf(cheese))

    @Test
    fun splitDishPricesAndParts() {
        assertEquals(emptyList<Int>(), FoodSplit.options(1))
        assertEquals(listOf(2, 3, 4), FoodSplit.options(4))
        assertEquals(emptyList<Int>(), FoodSplit.options(6))
        // Average rounded half up, else the dearest flavour; nothing usable falls back to the dish price.
        assertEquals(10.0, FoodSplit.prix(listOf(9.0, 10.0), "moyenne", 8.0), 0.0)
        assertEquals(9.0, FoodSplit.prix(listOf(9.0, 9.8), "moyenne", 8.0), 0.0)
        assertEquals(10.0, FoodSplit.prix(listOf(9.0, 10.0), "max", 8.0), 0.0)
        assertEquals(8.0, FoodSplit.prix(emptyList(), "moyenne", 8.0), 0.0)
        assertEquals(8.0, FoodSplit.prix(listOf(0.0, 0.0), "moyenne", 8.0), 0.0)
        // Re-cutting keeps the flavours already chosen, empties the new parts.
        assertEquals(listOf(marg, thon, null, null), FoodSplit.redecouper(listOf(marg, thon), 4))
        assertEquals(listOf(marg), FoodSplit.redecouper(listOf(marg, thon), 1))
        // A cart line: (split price + supplements) × quantity.
        val line = FoodCartLine(split, 2, supplements = listOf(cheese), parfums = listOf(marg, marg, thon, thon))
        assertEquals(4, line.nParts)
        assertEquals((10.0 + 1.5) * 2, line.lineTotal, 0.0)
        assertEquals(5.0 * 3, FoodCartLine(crepe, 3).lineTotal, 0.0)
    }

    @Test
    fun dishSearchIgnoresCaseAndAccentsAndRanksNamesFirst() {
        val index = MenuIndex(listOf(kebab, crepe, coca, FoodMenuItem(50, "Crème brûlée maison", prix = 4.0)))
        assertTrue(index.search("  ").isEmpty())
        // Accents and case do not matter; a name starting with the query comes before one that contains it,
        // and both before a dish that has it only in its description.
        assertEquals(listOf(50, 40, 20), index.search("CREME").map { it.item.idProduit })
        assertEquals(listOf(20, 50), index.search("brulee").map { it.item.idProduit })
        // Every word must be found, in the name or the description.
        assertEquals(listOf(20), index.search("crepe sucre").map { it.item.idProduit })
        assertTrue(index.search("crepe pizza").isEmpty())
        // Each hit carries its family; a dish without one is filed under "…".
        assertEquals("Desserts", index.search("crepe").single().famille)
        assertEquals("…", index.search("coca").single().famille)
        // Arabic letter variants meet: أ and ا, ة and ه.
        val ar = MenuIndex(listOf(FoodMenuItem(60, "أكلة شعبية", prix = 3.0)))
        assertEquals(1, ar.search("اكله").size)
    }

    @Test
    fun reorderKeepsWhatIsStillOfferedAndNamesTheRest() {
        val menu = RestoMenu(
            listOf(split, kebab, crepe.copy(disponible = false), coca.copy(prix = 1.5)),
            listOf(FoodSupGroup("Sup", listOf(FoodSupItem(8, "Olives", 0.5)))),
        )
        val saved = listOf(
            SavedLine(10, "Pizza partagée", 1, "", emptyList(), listOf(SavedOption(1, "Margherita", 9.0), SavedOption(3, "Chorizo", 11.0)), 2, 10.0),
            SavedLine(40, "Kebab crème", 150, "sans oignon", listOf(SavedOption(7, "Fromage", 1.5), SavedOption(9, "Harissa", 0.2)), total = 7.5 * 99),
            SavedLine(20, "Crêpe Brûlée", 1, "", emptyList(), total = 5.0),
            SavedLine(99, "Plat retiré", 1, "", emptyList(), total = 3.0),
            SavedLine(30, "Coca", 2, "", emptyList(), total = 2.0),
        )
        val r = FoodReorder.rebuild(saved, menu)
        // A flavour gone drops the split line; an unavailable or removed dish is named; a supplement gone is named
        // but its dish stays, with the quantity brought back into 1..99 and the note kept.
        assertEquals(listOf("Pizza partagée (Chorizo)", "Harissa (Kebab crème)", "Crêpe Brûlée", "Plat retiré"), r.unavailable)
        assertEquals(listOf(40, 30), r.lines.map { it.item.idProduit })
        assertEquals(99, r.lines[0].quantite)
        assertEquals(listOf(cheese), r.lines[0].supplements)
        assertEquals("sans oignon", r.lines[0].note)
        // The Coca now costs 1.5: the price change is flagged.
        assertTrue(r.pricesChanged)
        // Same prices (within half a unit) and all offered: nothing to tell; a split line keeps its flavours.
        val same = FoodReorder.rebuild(listOf(
            SavedLine(30, "Coca", 2, "", emptyList(), total = 2.8),
            SavedLine(10, "Pizza partagée", 1, "", emptyList(), listOf(SavedOption(1, "M", 9.0), SavedOption(2, "T", 10.0)), 2, 10.0),
        ), menu)
        assertEquals(emptyList<String>(), same.unavailable)
        assertFalse(same.pricesChanged)
        assertEquals(listOf(marg, thon), same.lines[1].parfums)
        // A dish without supplements of its own takes them from the menu-wide groups.
        val pooled = FoodReorder.rebuild(listOf(SavedLine(30, "Coca", 1, "", listOf(SavedOption(8, "Olives", 0.5)))), menu)
        assertEquals(listOf(8), pooled.lines.single().supplements.map { it.idProduit })
    }

    @Test
    fun historyKeepsThePhonesOrdersAndReadsTheServersCopy() {
        val ctx = org.robolectric.RuntimeEnvironment.getApplication()
        fun order(id: Long, resto: String, at: Long) =
            SavedOrder(id, resto, resto, at, 5.0, 6.0, listOf(SavedLine(20, "Crêpe", 1, "", emptyList(), total = 5.0)))
        FoodHistory.record(ctx, "0550 12 34 56", order(1, "a", 100))
        FoodHistory.record(ctx, "+213550123456", order(2, "a", 200))
        FoodHistory.record(ctx, "+213550123456", order(2, "a", 300))
        FoodHistory.record(ctx, "0550123456", order(3, "b", 250))
        // Same number written two ways: one history, newest first, one entry per order id.
        assertEquals(listOf(2L, 3L, 1L), FoodHistory.orders(ctx, "550123456").map { it.orderId })
        assertEquals(listOf(2L, 1L), FoodHistory.forResto(ctx, "0550123456", "a").map { it.orderId })
        assertEquals(3L, FoodHistory.find(ctx, "0550123456", 3)?.orderId)
        // Another number sees nothing, and its first order replaces the old history.
        assertTrue(FoodHistory.orders(ctx, "0661000000").isEmpty())
        FoodHistory.record(ctx, "0661000000", order(4, "a", 400))
        assertTrue(FoodHistory.orders(ctx, "0550123456").isEmpty())
        // At most 10 orders per restaurant.
        assertEquals(FoodHistory.PER_RESTO, (1L..12L).fold(emptyList<SavedOrder>()) { l, i -> FoodHistory.add(l, order(i, "a", i)) }.size)

        // The server's copy: the parts suffix leaves the name, each flavour fills its share of the parts.
        val server = FoodHistory.fromServer(JSONObject("""{"id": 7, "resto_id": "r", "resto_name": "R", "created_at": "bad",
            "items": [{"id_produit": 10, "designation": "Pizza partagée (4 QUARTS)", "quantite": 2, "prix": 10, "parts": 4,
              "parfums": [{"id_produit": 1, "designation": "Margherita", "part": "1/4"}, {"id_produit": 2, "designation": "Thon", "part": "3/4"}],
              "supplements": [{"id": 7, "designation": "Fromage", "prix": 1.5}]}]}"""))!!
        val l = server.lines.single()
        assertEquals("Pizza partagée", l.designation)
        assertEquals(listOf(1, 2, 2, 2), l.parfums.map { it.id })
        assertEquals((10 + 1.5) * 2, l.total, 0.0)
        assertEquals(0L, server.at)
    }
}
