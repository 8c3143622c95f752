package com.example.ui.components

/**
 * Maps meal/product names to a food emoji so product lists are icon-first and easy to
 * scan.
 *
 * Matching is diacritic-insensitive and the first matching rule wins, so e.g.
 * "pizza margherita" → 🍕 while "cheeseburger" → 🍔.
 */
object FoodIcons {

    /**
     * Lowercasing runs first so that capitals like "É" are folded too. Only the listed French
     * accents are mapped; other characters pass through unchanged.
     */
    private fun normalize(raw: String): String = raw.lowercase()
        .replace(Regex("[éèêë]"), "e")
        .replace(Regex("[àâä]"), "a")
        .replace(Regex("[îï]"), "i")
        .replace(Regex("[ôö]"), "o")
        .replace(Regex("[ùûü]"), "u")
        .replace('ç', 'c')

    /**
     * Order matters because keywords match as substrings. Earlier entries must be the more
     * specific ones, so "cheeseburger" reaches burger before the cheese rule. Keywords are
     * compared with normalized text, so they must be lowercase and unaccented. The "ma " keyword
     * only matches when a space follows.
     */
    private val rules: List<Pair<List<String>, String>> = listOf(
        // Fast food / sandwiches
        listOf("pizza") to "🍕",
        listOf("burger", "hamburger", "cheeseburger") to "🍔",
        listOf("tacos", "taco") to "🌮",
        listOf("chawarma", "shawarma", "shwarma", "kebab") to "🌯",
        listOf("panini", "sandwich", "sandwitch", "baguette farcie") to "🥪",
        listOf("frite", "fries", "batata") to "🍟",
        // Poultry / meat / seafood
        listOf("escalope", "poulet", "chicken", "kfc", "cuisse", "nugget", "djedj") to "🍗",
        listOf("viande", "steak", "beef", "boeuf", "brochette", "merguez", "kefta") to "🥩",
        listOf("crevette", "shrimp", "gambas") to "🍤",
        listOf("poisson", "fish", "thon", "calamar") to "🐟",
        // Vegetables / sides / soups
        listOf("salade", "salad", "crudite") to "🥗",
        listOf("chorba", "soupe", "soup", "harira") to "🍲",
        listOf("bowl", "asiatique", "nouille", "noodle", "ramen", "wok") to "🍜",
        listOf("pates", "pasta", "spaghetti", "macaroni", "lasagne") to "🍝",
        listOf("riz", "rice", "couscous") to "🍚",
        listOf("omelette", "oeuf", "egg") to "🍳",
        listOf("fromage", "cheese", "gruyere", "mozzarella") to "🧀",
        listOf("pain", "bread", "khobz", "galette") to "🥖",
        // Sweets / desserts
        listOf("crepe", "pancake", "gaufre", "waffle", "msemen") to "🥞",
        listOf("glace", "ice cream", "sundae", "sorbet") to "🍨",
        listOf("gateau", "cake", "tarte", "patisserie", "dessert", "flan", "tiramisu") to "🍰",
        listOf("chocolat", "chocolate") to "🍫",
        listOf("fruit", "banane", "fraise", "orange", "pomme") to "🍓",
        listOf("plateau") to "🍱",
        // Beverages
        listOf("cafe", "coffee", "cappuccino", "expresso", "espresso", "latte", "qahwa") to "☕",
        listOf("the", "tea", "atay", "infusion") to "🍵",
        listOf("jus", "juice", "smoothie", "cocktail", "mojito") to "🧃",
        listOf("eau", "water", "ma ") to "💧",
        listOf("lait", "milk", "milkshake", "yaourt", "raib", "lben") to "🥛",
        listOf("boisson", "drink", "soda", "coca", "pepsi", "fanta", "sprite", "hamoud", "selecto", "canette") to "🥤",
        // Spice / condiment / misc
        listOf("piquant", "harissa", "spicy", "piment") to "🌶️",
        listOf("sauce", "mayo", "ketchup") to "🥣",
        listOf("champignon", "mushroom") to "🍄",
        listOf("olive") to "🫒",
        listOf("oignon", "onion", "ail", "garlic") to "🧅",
        listOf("box", "menu", "formule", "combo") to "🍱",
    )

    /** Returns a single emoji that best represents [name], or a generic plate for unknowns. */
    fun iconFor(name: String): String {
        // Accents are folded, so "Crêpe" becomes "crepe" and matches the crepe rule.
        val n = normalize(name)
        for ((keywords, icon) in rules) {
            // This is a substring test, so "frites maison" matches "frite". An empty name matches
            // no keyword and falls through to the plate.
            if (keywords.any { n.contains(it) }) return icon
        }
        return "🍽️" // generic food fallback
    }
}
